package org.valdara.ValdaraModel;

import java.math.BigDecimal;

/**
 * A wallet of this device, known by its address (the key of CommonUtils.getWalletFiles()). The
 * balance stays null until it has been fetched.
 */
public class Wallet {

    private String address;
    private String name;
    private BigDecimal balance;

    public Wallet(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
