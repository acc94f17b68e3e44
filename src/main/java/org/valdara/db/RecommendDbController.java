/*
 * Reads and writes rows of the "recommendation" SQLite table, using the integer date timestamp as
 * the lookup key. The constructor opens one writable database through DatabaseHelper and the
 * application instance, and every method reuses it. Reads copy each row's id, url and content
 * columns into RecommendManagerModel objects. Writes build a model and store its
 * toContentValues().
 */
package org.valdara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.RecommendManagerModel;
import org.valdara.ValdaraUtils.LogUtils;

public class RecommendDbController {

    private final SQLiteDatabase database;
    private String tag = "RecommendDBController";
    public RecommendDbController() {
        DatabaseHelper helper = new DatabaseHelper(ValdaraApplication.getInstance());
        database = helper.getWritableDatabase();
    }

    /**
     * beginTimestamp is the inclusive upper bound and endTimestamp the exclusive lower bound; for
     * example begin "200" and end "100" selects dates 101 through 200.
     */
    public ArrayList<RecommendManagerModel> queryRecommendsBetween(String beginTimestamp, String endTimestamp) {
        final Cursor c = database.query("recommendation", null,
                "date <= ?  and date > ?",
                new String[]{beginTimestamp, endTimestamp}, null, null, " date ASC");

        ArrayList<RecommendManagerModel> list = new ArrayList<>();
        RecommendManagerModel recommendModel = null;
        try {
            // The cursor is sorted by date ascending, and walking it from last to first returns
            // the list newest-first; with no matching rows moveToLast is false and the list stays
            // empty.
            if (c.moveToLast()) {
                do {
                    recommendModel = new RecommendManagerModel();
                    recommendModel.setId(c.getInt(c.getColumnIndex("id")));
                    recommendModel.setUrl(c.getString(c.getColumnIndex("url")));
                    recommendModel.setContent(c.getString(c.getColumnIndex("content")));
                    list.add(recommendModel);
                } while (c.moveToPrevious());
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets whatever rows were added
            // before the failure.
            e.printStackTrace();
            LogUtils.debug(tag," E = "+e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Returns only the first row with this date, or null when there is none; exceptions are not
     * caught here and propagate after the cursor is closed.
     */
    public RecommendManagerModel getRecommend(int timestamp) {
        final Cursor c = database.query("recommendation", null,
                "date=?", new String[]{timestamp + ""}, null, null, null);

        RecommendManagerModel recommendModel = null;
        try {
            if (c.moveToFirst()) {
                recommendModel = new RecommendManagerModel();
                recommendModel.setId(c.getInt(c.getColumnIndex("id")));
                recommendModel.setUrl(c.getString(c.getColumnIndex("url")));
                recommendModel.setContent(c.getString(c.getColumnIndex("content")));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return recommendModel;
    }

    public boolean insertRecommend(String url,String content,int timestamp) {
        // A null or empty url or content is rejected before anything is written.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            return false;
        }

        RecommendManagerModel recommendModel = new RecommendManagerModel();
        recommendModel.setUrl(url);
        recommendModel.setContent(content);
        recommendModel.setDate(timestamp);

        long result =  database.insert("recommendation", null, recommendModel.toContentValues());

        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        boolean success = (result != -1);
        LogUtils.debug(tag,"success = "+success);
        return success;
    }

    public boolean hasRecommend(int date) {
        final Cursor c = database.query("recommendation", null,
                "date=?", new String[]{date + ""}, null, null, null);
        // True when at least one row carries this date.
        boolean hasRecommend = c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return hasRecommend;
    }

    // keeps only the newest 100 recommendations
    public void trimRecommends(int dateLimit) {
        // The delete runs only when the table holds more than 100 rows. It removes every row whose
        // date appears after the 100 largest dates. With 130 rows, for example, the 30 oldest
        // dates are deleted. Matching is by date value, so a row that shares a date with one of
        // those older rows is removed as well.
        database.execSQL("delete from recommendation where (select count(date) from recommendation )> 100 and " +
                "date in (select date from recommendation order by date desc limit (select count(date) from recommendation) offset 100 )");

    }

    //update by date(time stamp)
    public void updateRecommend(int date, String content) {
        RecommendManagerModel recommendModel = new RecommendManagerModel();
        // The url is set to an empty string because only the content is supplied. Every row whose
        // date matches receives these values, and the affected-row count is not returned.
        recommendModel.setUrl("");
        recommendModel.setContent(content);
        recommendModel.setDate(date);

        database.update("recommendation", recommendModel.toContentValues(),
                "date=?", new String[]{date + ""});
    }

    public void addRecommend(int date, String content) {
        // Unlike insertRecommend, this method does not check content, and it ignores the insert
        // result, so a failed insert goes unnoticed.
        RecommendManagerModel recommendModel = new RecommendManagerModel();
        recommendModel.setUrl("");
        recommendModel.setContent(content);
        recommendModel.setDate(date);


        database.insert("recommendation", null, recommendModel.toContentValues());
    }
}
