/*
 * Holds one recommended album as a serializable bean: its app list, text fields, creation and
 * publish strings, calendar labels (week, day, date, first) and an optional AlbumColumn. The app
 * list starts as an empty ArrayList, so its getter returns a non-null list unless a caller sets
 * null. getColumnName reads through albumColumn with a null guard. toString prints the album
 * fields but leaves out the calendar labels and the column.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendItem implements Serializable {

    /**
     * Starts empty rather than null. setAlbumApplicationList replaces the reference without
     * copying.
     */
    private ArrayList<AppItem> albumApplicationList = new ArrayList<>();
    private String albumCoverUrl;
    private String albumDetails;
    private String albumDigest;
    private String albumLabel;

    private String albumName;
    private String createTime;
    private int id;
    private String date;

    /**
     * Non-static and package-private, so each instance is tied to an enclosing RecommendItem. From
     * this package it is built as item.new AlbumColumn(), and serializing it also carries that
     * enclosing item along. Code outside the package cannot name this type, even though
     * getAlbumColumn and setAlbumColumn are public.
     */
    class AlbumColumn implements Serializable {
        String columnKey;
        String columnName;
        String icon;

        @Override
        public String toString() {
            // Here id means AlbumColumn's own field, which shadows RecommendItem.id.
            return "AlbumColumn{" +
                    "columnKey='" + columnKey + '\'' +
                    ", columnName='" + columnName + '\'' +
                    ", icon='" + icon + '\'' +
                    ", id=" + id +
                    '}';
        }

        public String getColumnKey() {
            return columnKey;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Returns the column's id, not the album's; the album's id is reached through getId on
         * RecommendItem.
         */
        public int getId() {
            return id;
        }

        int id;

        public void setColumnKey(String columnKey) {
            this.columnKey = columnKey;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    private String week;
    private String day;
    /**
     * Defaults to false; nothing in this class sets it from the date fields.
     */
    private boolean first;
    private AlbumColumn albumColumn;
    private String creator;

    private String publishDay;

    public AlbumColumn getAlbumColumn() {
        return albumColumn;
    }

    /**
     * Returns null both when no column is set and when the column's name is null, so callers
     * cannot tell the two cases apart.
     */
    public String getColumnName() {
        if (albumColumn != null) {
            return albumColumn.getColumnName();
        } else {
            return null;
        }
    }

    public void setAlbumColumn(AlbumColumn albumColumn) {
        this.albumColumn = albumColumn;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<AppItem> getAlbumApplicationList() {
        return albumApplicationList;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getAlbumDetails() {
        return albumDetails;
    }

    public String getAlbumDigest() {
        return albumDigest;
    }

    public String getAlbumLabel() {
        return albumLabel;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getPublishDay() {
        return publishDay;
    }

    public int getId() {
        return id;
    }

    public void setAlbumApplicationList(ArrayList<AppItem> albumApplicationList) {
        this.albumApplicationList = albumApplicationList;
    }

    public void setAlbumCoverUrl(String albumCoverUrl) {
        this.albumCoverUrl = albumCoverUrl;
    }

    public void setAlbumDetails(String albumDetails) {
        this.albumDetails = albumDetails;
    }

    public void setAlbumDigest(String albumDigest) {
        this.albumDigest = albumDigest;
    }

    public void setAlbumLabel(String albumLabel) {
        this.albumLabel = albumLabel;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setPublishDay(String publishDay) {
        this.publishDay = publishDay;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Prints the app list through each AppItem's own toString. week, day, date, first and
     * albumColumn are omitted.
     */
    @Override
    public String toString() {
        return "RecommendItem{" +
                "albumApplicationList=" + albumApplicationList +
                ", albumCoverUrl='" + albumCoverUrl + '\'' +
                ", albumDetails='" + albumDetails + '\'' +
                ", albumDigest='" + albumDigest + '\'' +
                ", albumLabel='" + albumLabel + '\'' +
                ", albumName='" + albumName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", creator='" + creator + '\'' +
                ", publishDay='" + publishDay + '\'' +
                ", id=" + id +
                '}';
    }
}
