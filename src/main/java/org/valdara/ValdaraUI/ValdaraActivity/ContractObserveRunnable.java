/*
 * Subscribes to the token contract's transfer events, reading the contract from the given
 * EthDetailActivity. It runs on whatever thread executes it, and it logs each event's sender,
 * receiver and value, and any error.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import java.math.BigInteger;

import org.valdara.ValdaraUtils.LogUtils;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.DefaultBlockParameterNumber;

class ContractObserveRunnable implements Runnable {
    final EthDetailActivity activity;

    ContractObserveRunnable(EthDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The range starts at block number 0, so transfers from the chain's start are included.
        activity.contract.transferEventObservable(new DefaultBlockParameterNumber(new BigInteger("0")), DefaultBlockParameterName.LATEST).subscribe(event -> {
            LogUtils.debug("EthDetailActivity", "foAddress = " + event.fromAddress);
            LogUtils.debug("EthDetailActivity", "toAddress = " + event.toAddress);
            LogUtils.debug("EthDetailActivity", "value = " + event.value);
        }, e -> {
            e.printStackTrace();
            LogUtils.error("EthDetailActivity", "e = " + e.toString());
        });
    }
}
