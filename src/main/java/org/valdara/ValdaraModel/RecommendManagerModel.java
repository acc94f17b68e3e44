package org.valdara.ValdaraModel;

import android.content.ContentValues;

/**
 * A row of the recommendation table: a cached feed (content) under its date; id is given by the
 * database.
 */
public class RecommendManagerModel {

    private int id;
    private String url;
    private String content;
    private int date;

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("content", content);
        values.put("date", date);
        return values;
    }
}
