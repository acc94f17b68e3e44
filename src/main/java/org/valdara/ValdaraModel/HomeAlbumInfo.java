/*
 * Describes an album by id, name, label, digest and column id, with an optional nested
 * AlbumColumnInfo giving a column's id, name and position key. Every field is private and reached
 * through plain accessors that perform no checks, so any field left unset stays null or 0.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

/**
 * Serializable album model. albumColumnInfo holds a type that is also Serializable.
 */
public class HomeAlbumInfo implements Serializable {

    public AlbumColumnInfo getAlbumColumnInfo() {
        return albumColumnInfo;
    }

    public void setAlbumColumnInfo(AlbumColumnInfo albumColumnInfo) {
        this.albumColumnInfo = albumColumnInfo;
    }

    /**
     * Null until setAlbumColumnInfo is called; getAlbumColumnInfo then returns null, so callers
     * must check before reading the column name or position key.
     */
    private AlbumColumnInfo albumColumnInfo;

    private int id;

    public int getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumLabel() {
        return albumLabel;
    }

    public String getAlbumDigest() {
        return albumDigest;
    }

    public int getColumnId() {
        return columnId;
    }

    private String albumName;
    private String albumLabel;
    private String albumDigest;
    /**
     * Independent of albumColumnInfo.columnId; nothing here keeps the two equal, so an album can
     * report column 3 while its nested info reports column 5.
     */
    private int columnId;

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumLabel(String albumLabel) {
        this.albumLabel = albumLabel;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumDigest(String albumDigest) {
        this.albumDigest = albumDigest;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Serializable, so a HomeAlbumInfo whose albumColumnInfo is non-null can be written out.
     */
    public static class AlbumColumnInfo implements Serializable {
        /**
         * Only these three values are kept; the column carries no reference back to its albums.
         */
        private int columnId;
        private String columnName;
        private String positionKey;

        public int getColumnId() {
            return columnId;
        }

        public void setColumnId(int columnId) {
            this.columnId = columnId;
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
    }
}
