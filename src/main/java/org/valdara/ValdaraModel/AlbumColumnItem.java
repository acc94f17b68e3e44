/*
 * Plain data holder for a home-page column with four fields: an int id, a column name, a position
 * key and bg. Each field has a getter and a setter, and none of them has logic or validation.
 */
package org.valdara.ValdaraModel;

/**
 * A column (tab) of the home page.
 */
public class AlbumColumnItem {

    private int id;
    private String columnName;
    private String positionKey;
    private String bg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getPositionKey() {
        return positionKey;
    }

    public void setPositionKey(String positionKey) {
        this.positionKey = positionKey;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }
}
