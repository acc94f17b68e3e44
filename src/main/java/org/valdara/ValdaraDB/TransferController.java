/*
 * Keeps transfer records in the "transfer" table, with each row found by its tx hash, in the same
 * way the transactions table is handled. Rows are inserted from a TransactionModel and listed
 * while their status is "2", either by address or across all rows. updateTransaction rewrites a
 * row from a TokenTransaction, which can move it out of the pending lists.
 */
package org.valdara.ValdaraDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.db.DatabaseHelper;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraUtils.LogUtil;

public class TransferController {

    private final SQLiteDatabase db = new DatabaseHelper(ValdaraApplication.getInstance()).getWritableDatabase();
    private String TAG = "TransferController";

    public TransferController() {
    }

    public void insertTransaction(TransactionModel model) {
        // A failed insert returns -1, which is only logged.
        final long result = db.insert("transfer", null, model.toContentValues());
        boolean sucess = result != -1;
        LogUtil.d(TAG,"success = "+sucess);
    }

    public ArrayList<String> getPendingTransferList(String address) {
        // Matches rows whose status is "2" and whose address column equals the argument.
        // updateTransaction writes the contract address into that same column, so the filter uses
        // the address that was last written.
        String[] selectionArgs = {"2",address};
        ArrayList<String> transactions = new ArrayList<>();
        Cursor cursor = db.query("transfer", null,
                "status=? and address=? ", selectionArgs, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return transactions;
            }
            do {
                transactions.add(cursor.getString(cursor.getColumnIndex("tx")));
            } while (cursor.moveToNext());
        } finally {
            if(null != cursor)
                cursor.close();
        }
        return transactions;
    }

    /**
     * Returns the tx of the first matching row, which is the hash itself, or null when there is
     * none; the loop body returns on its first pass.
     */
    public String getToByHash(String hash) {
        String[] selectionArgs = {hash};
        Cursor cursor = db.query("transfer", null,
                "tx=? ", selectionArgs, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            do {
                return cursor.getString(cursor.getColumnIndex("tx"));
            } while (cursor.moveToPrevious());
        } finally {
            if(null != cursor)
                cursor.close();
        }
    }

    /**
     * This returns every pending hash, with no filter on address.
     */
    public ArrayList<String> getPendingTransferList() {
        String[] selectionArgs = {"2"};
        ArrayList<String> transactions = new ArrayList<>();
        Cursor cursor = db.query("transfer", null,
                "status=? ", selectionArgs, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return transactions;
            }
            do {
                transactions.add(cursor.getString(cursor.getColumnIndex("tx")));
            } while (cursor.moveToNext());
        } finally {
            if(null != cursor)
                cursor.close();
        }
        return transactions;
    }

    /**
     * Overwrites every row with this hash; if the hash is absent, nothing changes and no error is
     * raised.
     */
    public void updateTransaction(String txHash, TokenTransaction txBean) {
        ContentValues values = new ContentValues();
        values.put("type", txBean.getType());
        values.put("block", txBean.getBlock());
        values.put("time", txBean.getCreateTime());
        values.put("from_", txBean.getFrom());
        values.put("to_", txBean.getTo());
        values.put("value", txBean.getValue());
        values.put("fee", txBean.getFee());
        values.put("status", txBean.getStatus());
        values.put("address", txBean.getContractAddress());
        db.update("transfer", values, "tx = ?", new String[]{txHash});
    }

    /**
     * Removes every row of the named table; the table itself remains.
     */
    public void deleteTable(String name){
        db.delete(name,null,null);
    }
}
