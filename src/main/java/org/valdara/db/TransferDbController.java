/*
 * Keeps token transfers in the "transfer" table, following the same pattern as the transactions
 * table. Transfers are inserted from a TransactionModel and later overwritten from a
 * TokenTransaction by tx. Pending transfers (status "2") can be listed for all addresses or for
 * one address. That address is the column updateTransfer fills with the contract address.
 */
package org.valdara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraUtils.LogUtils;

public class TransferDbController {
    private String tag = "TransferController";
    private final SQLiteDatabase database;

    public TransferDbController() {
        DatabaseHelper helper = new DatabaseHelper(ValdaraApplication.getInstance());
        database = helper.getWritableDatabase();
    }

    public ArrayList<String> getPendingTxHashesByAddress(String address) {
        String status = "2";
        ArrayList<String> list = new ArrayList<String>();
        // Both status and address must match, so the result holds the pending tx values for a
        // single address, in cursor order.
        final Cursor c = database.query("transfer", null, "status=? and address=? ", new String[]{status,address}, null, null, null);
        try {
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(c.getColumnIndex("tx")));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }


        return list;
    }

    public String findTxHash(String tx) {

        String txHash = null;
        // Acts as an existence check: it returns the given tx when a row has it, otherwise null.
        // moveToPrevious from the first row ends the loop after one pass.
        final Cursor c = database.query("transfer", null, "tx=? ", new String[]{tx}, null, null, null);
        try {
            if (c.moveToFirst()) {
                do {
                    txHash = c.getString(c.getColumnIndex("tx"));
                } while (c.moveToPrevious());
            }else{
                return null;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return txHash;
    }


    //获取待确认的交易
    public ArrayList<String> getPendingTxHashes() {
        String status = "2";
        ArrayList<String> list = new ArrayList<String>();
        // Unlike getPendingTxHashesByAddress, this query returns pending tx values for every
        // address.
        final Cursor c = database.query("transfer", null, "status=? ", new String[]{status}, null, null, null);
        try {
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(c.getColumnIndex("tx")));
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }


        return list;
    }

    public void insertTransfer(TransactionModel model) {
        // The insert result is only logged and not returned.
        long result = database.insert("transfer", null, model.toContentValues());
        boolean success = (result != -1);
        LogUtils.debug(tag,"success = "+success);
    }

    /**
     * Writes the same columns as TokenDbController.updateTransaction, but on the transfer table,
     * and updates every row whose tx matches.
     */
    public void updateTransfer(String tx,TokenTransaction tokenTransaction) {
        ContentValues values = new ContentValues();
        values.put("type", tokenTransaction.getType());
        values.put("block", tokenTransaction.getBlock());
        values.put("time", tokenTransaction.getCreateTime());
        values.put("from_", tokenTransaction.getFrom());
        values.put("to_", tokenTransaction.getTo());
        values.put("value", tokenTransaction.getValue());
        values.put("fee", tokenTransaction.getFee());
        values.put("status", Integer.valueOf(tokenTransaction.getStatus()));
        values.put("address", tokenTransaction.getContractAddress());

        database.update("transfer", values,"tx = ?",new String[]{tx});
    }

}
