/*
 * Records token transactions in the "transactions" table, with each row found by its tx hash.
 * insertTransaction adds a row from a TransactionModel, and getPendingTransactionList returns the
 * hashes of rows whose status is "2". updateTransaction overwrites a row's chain details from a
 * TokenTransaction, including status, so a row leaves the pending list once it is written with any
 * other status. getTransactionInfo gathers the stored token fields for one hash into a JSON
 * object.
 */
package org.valdara.ValdaraDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.db.DatabaseHelper;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraModel.TransactionModel;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtil;

public class TokenController {

    private final SQLiteDatabase db = new DatabaseHelper(ValdaraApplication.getInstance()).getWritableDatabase();
    private String TAG = "TokenController";

    public void insertTransaction(TransactionModel model) {
        // A failed insert is only logged; the caller gets no result.
        final long result = db.insert("transactions", null, model.toContentValues());
        boolean sucess = result != -1;
        LogUtil.d(TAG,"success = "+sucess);
    }

    public ArrayList<String> getPendingTransactionList() {
        // The text "2" matches STATUS_PENDING in ValdaraConfig.
        String[] selectionArgs = {"2"};
        ArrayList<String> transactions = new ArrayList<>();
        Cursor cursor = db.query("transactions", null,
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
     * Updates every row whose tx equals the hash; if the hash is absent, no rows change and no
     * error is reported. The contract address is written into the "address" column.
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
        db.update("transactions", values, "tx = ?", new String[]{txHash});
    }

    public void deleteTransaction(String txHash) {
        db.delete("transactions", "tx = ?", new String[]{txHash});
    }

    /**
     * Returns null when no row has this hash.
     */
    public JSONObject getTransactionInfo(String txHash) {
        HashMap<String, Object> txInfo = new HashMap<>();
        Cursor cursor = db.query("transactions", null, "tx = ?", new String[]{txHash}, null, null, null);
        try {
            // The rows are read from last to first, and each pass overwrites the same keys, so if
            // the hash matches several rows, the first row in query order supplies the result.
            if (!cursor.moveToLast()) {
                return null;
            }
            do {
                // The user token comes from CommonUtils, not from the database, and is the same
                // for every row.
                txInfo.put("userToken", CommonUtils.getUserToken());
                txInfo.put("decimal", cursor.getString(cursor.getColumnIndex("decimal")));
                txInfo.put("tokenSymbol", cursor.getString(cursor.getColumnIndex("symbol")));
                txInfo.put("tokenName", cursor.getString(cursor.getColumnIndex("name")));
                txInfo.put("contractAddress", cursor.getString(cursor.getColumnIndex("address")));
                txInfo.put("administratorAddress", cursor.getString(cursor.getColumnIndex("from_")));
                // The supply text is parsed into a BigInteger, so a null or non-numeric value
                // throws here; the finally block still closes the cursor.
                txInfo.put("totalSupply", new BigInteger(cursor.getString(cursor.getColumnIndex("supply"))));
                txInfo.put("whitePaperAddress", cursor.getString(cursor.getColumnIndex("paper")));
                txInfo.put("officialWebsite", cursor.getString(cursor.getColumnIndex("website")));
                txInfo.put("publishPrice", cursor.getString(cursor.getColumnIndex("price")));
            } while (cursor.moveToPrevious());
        } finally {
            if(null != cursor)
                cursor.close();
        }

        return new JSONObject(txInfo);
    }


    /**
     * The do-while body returns on its first pass, so only the first matching row is read, and the
     * value returned is that row's tx, which is the hash passed in. The method returns null when
     * no row matches.
     */
    public String getToByHash(String hash) {
        String[] selectionArgs = {hash};
        Cursor cursor = db.query("transactions", null,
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
}
