/*
 * Reads and writes the "recommendation" table through one writable database handle, which is
 * opened from DatabaseHelper when the object is created. Each row holds an id, a url, content and
 * an integer date, and the date drives the range query, the existence check and the pruning
 * delete. Each method opens and closes its own cursor, so the methods can be called in any order.
 */
package org.valdara.ValdaraDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.db.DatabaseHelper;
import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.ValdaraUtils.LogUtil;

public class RecommendDBController {

    /**
     * The handle is opened when the field is initialised, so the application instance must already
     * exist before this class is constructed.
     */
    private final SQLiteDatabase db = new DatabaseHelper(ValdaraApplication.getInstance()).getWritableDatabase();
    private String TAG = "RecommendDBController";

    public ArrayList<RecommendManagerModel> getAllRecommend(String time,String endTime) {
        // This selects dates in the half-open range (endTime, time]. For example, time "200" and
        // endTime "100" match dates 101 through 200. The rows are sorted oldest first, then read
        // backwards.
        Cursor c = db.query("recommendation", null, "date <= ?  and date > ?", new String[]{time,endTime} , null, null, " date ASC");
        ArrayList<RecommendManagerModel> list = new ArrayList<>();
        //按照时间降序
        try {
            // When there are no rows, moveToLast fails and the method returns an empty list; the
            // finally block still closes the cursor.
            if (!c.moveToLast()) {
                return list;
            }
            do {
                RecommendManagerModel model = new RecommendManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setContent(c.getString(c.getColumnIndex("content")));
                list.add(model);
            } while (c.moveToPrevious());
        }
        catch (Exception e){
            e.printStackTrace();
            LogUtil.d(TAG," E = "+e.toString());
        }
        finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    public long getRecommendItemCount() {
        String sql = "select count(*) from recommendation";
        Cursor c = db.rawQuery(sql, null);
        // count(*) always yields exactly one row, which holds 0 for an empty table, so moveToFirst
        // needs no check here.
        c.moveToFirst();
        long count = c.getLong(0);
        c.close();
        return count;
    }

    /**
     * Returns null when no row has this id. Only id, url and content are copied into the model.
     */
    public RecommendManagerModel getRecommendById(int id) {
        RecommendManagerModel model;
        Cursor c = db.query("recommendation", null, "id=?", new String[]{"" + id}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            model = new RecommendManagerModel();
            model.setId(c.getInt(c.getColumnIndex("id")));
            model.setUrl(c.getString(c.getColumnIndex("url")));
            model.setContent(c.getString(c.getColumnIndex("content")));
        } finally {
            if (c != null)
                c.close();
        }
        return model;
    }

    public boolean addRecommendItem(String url, String content,int date) {
        // Returns false without writing when url or content is null or empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            return false;
        }
        RecommendManagerModel model = new RecommendManagerModel();
        model.setUrl(url);
        model.setContent(content);
        model.setDate(date);
        long result = db.insert("recommendation", null, model.toContentValues());
        // SQLiteDatabase.insert returns -1 on failure, so only that value counts as a failed
        // insert.
        boolean sucess = result != -1;
        LogUtil.d(TAG,"success = "+sucess);
        return sucess;
    }

    /**
     * Returns true when at least one row has exactly this date.
     */
    public boolean itemExist(int date) {
        Cursor c = db.query("recommendation", null, "date=?", new String[]{"" + date}, null, null, null);
        boolean exists = c.getCount() > 0;
        if (c != null)
            c.close();
        return exists;
    }

    public int getMaxId() {
        // The orderBy text is placed into the SQL as written, so the appended "limit 1" keeps only
        // the row with the highest id. An empty table returns 0.
        Cursor c = db.query("recommendation", null, null, null, null, null, " id DESC limit 1");
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            return c.getInt(c.getColumnIndex("id"));
        } finally {
            if (c != null)
                c.close();
        }
    }

    public int getMinId() {
        // Returns the lowest id, or 0 when the table is empty.
        Cursor c = db.query("recommendation", null, null, null, null, null, " id ASC limit 1");
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            return c.getInt(c.getColumnIndex("id"));
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Deletes all items except the 100 newest by date.
     */
    public void deleteItem(int date){
        // This runs only while the table holds more than 100 rows. It selects every date after the
        // first 100 in newest-first order; for example, with 130 rows the 30 oldest dates are
        // selected. Rows are matched by date value, so every row that carries a selected date is
        // removed.
        db.execSQL("delete from recommendation where (select count(date) from recommendation )> 100 and date in (select date from recommendation order by date desc limit (select count(date) from recommendation) offset 100 )");
    }

    /**
     * Removes every row of the named table, not only recommendations; the table itself remains.
     */
    public void deleteTable(String tableName) {
        db.delete(tableName, null, null);
    }



}
