/*
 * Stores transactions in the "transactions" table, found by the tx column. insertTransaction
 * writes a TransactionModel. getPendingTxHashes lists the tx values whose status is "2".
 * updateTransaction overwrites a row's chain details from a TokenTransaction once they are known.
 * getTokenInfo and findTxHash look rows up by tx; one database opened in the constructor is shared
 * by all of them.
 */
package org.valdara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class TokenDbController {
    private String tag = "TokenController";
    private final SQLiteDatabase database;

    public TokenDbController() {
        DatabaseHelper helper = new DatabaseHelper(ValdaraApplication.getInstance());
        database = helper.getWritableDatabase();
    }

    //保存数据
    public void insertTransaction(TransactionModel model) {
        // The insert result is only logged; callers get no signal when the insert fails.
        long result = database.insert("transactions", null, model.toContentValues());
        boolean success = (result != -1);
        LogUtils.debug(tag,"success = "+success);
    }

    //获取待确认的交易
    public ArrayList<String> getPendingTxHashes() {
        String status = "2";
        ArrayList<String> list = new ArrayList<String>();
        // Collects tx values in cursor order; the list is empty when no row is pending.
        final Cursor c = database.query("transactions", null, "status=? ", new String[]{status}, null, null, null);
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

    public void updateTransaction(String tx,TokenTransaction tokenTransaction) {
        ContentValues values = new ContentValues();
        values.put("type", tokenTransaction.getType());
        values.put("block", tokenTransaction.getBlock());
        values.put("time", tokenTransaction.getCreateTime());
        values.put("from_", tokenTransaction.getFrom());
        values.put("to_", tokenTransaction.getTo());
        values.put("value", tokenTransaction.getValue());
        values.put("fee", tokenTransaction.getFee());
        // The status is written as an Integer, while getPendingTxHashes queries it with the string
        // "2".
        values.put("status", Integer.valueOf(tokenTransaction.getStatus()));
        // The contract address is stored in the "address" column.
        values.put("address", tokenTransaction.getContractAddress());

        // Every row with this tx is updated; if none matches, nothing is written.
        database.update("transactions", values,"tx = ?",new String[]{tx});
    }



    //get token info by tx
    public JSONObject getTokenInfo(String tx) {
        final Cursor c = database.query("transactions", null,
                "tx = ?",
                new String[]{tx}, null, null, null);

        // The map becomes the JSON payload, and its keys rename the table columns, for example
        // from_ to administratorAddress.
        HashMap<String ,Object> result = new HashMap<String ,Object>();
        try {
            // If several rows share the tx, the loop runs from last to first and each pass
            // overwrites the keys, so the first row's values are the ones kept.
            if (c.moveToLast()) {
                do {
                    result.put("userToken", CommonUtils.getUserToken());

                    result.put("decimal", c.getString(c.getColumnIndex("decimal")));
                    result.put("tokenSymbol", c.getString(c.getColumnIndex("symbol")));
                    result.put("tokenName", c.getString(c.getColumnIndex("name")));
                    result.put("contractAddress", c.getString(c.getColumnIndex("address")));
                    result.put("administratorAddress", c.getString(c.getColumnIndex("from_")));

                    // new BigInteger throws NumberFormatException on non-numeric text and
                    // NullPointerException on a null column; the exception propagates after the
                    // cursor closes.
                    result.put("totalSupply", new BigInteger(c.getString(c.getColumnIndex("supply"))));

                    result.put("whitePaperAddress", c.getString(c.getColumnIndex("paper")));
                    result.put("officialWebsite", c.getString(c.getColumnIndex("website")));
                    result.put("publishPrice", c.getString(c.getColumnIndex("price")));
                } while (c.moveToPrevious());
            } else {
                // Returns null when no row has this tx, so callers can tell "unknown" apart from
                // an empty object.
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new JSONObject(result);
    }

    public String findTxHash(String tx) {
        String txHash = null;
        final Cursor c = database.query("transactions", null, "tx=? ", new String[]{tx}, null, null, null);
        try {
            // moveToPrevious from the first row fails at once, so only one row is read. The result
            // is the given tx when a row exists, otherwise null.
            if (c.moveToFirst()) {
                do {
                    txHash = c.getString(c.getColumnIndex("tx"));
                } while (c.moveToPrevious());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return txHash;
    }

}
