/*
 * Serializable record for one album: title and label text with their font sizes and colors, cover
 * image, separate date parts, creation time in both text and numeric form, a first flag and a list
 * of linked AppItem entries. Each accessor only stores or returns its field. No value is derived
 * from another, so date, week, day, createTime and createTimestamp can disagree unless the caller
 * keeps them consistent.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.List;

public class AlbumInfo implements Serializable {

    private int id;
    private String albumName;                           // 专辑名称
    private String albumLabel;                          // 专辑标签
    private String albumDigest;                         // 专辑摘要
    private String albumCoverUrl;                       // 专辑封面图
    private String date;                                // 日期
    private String week;                                // 星期
    private String day;                                 // 几号
    private String publishDay;                          // 发布时期
    private String createTime;                          // 创建时间
    /**
     * Font sizes are plain ints with no default beyond 0 and no range check here.
     */
    private int albumNameFontsize;                      // 专辑标题字号
    private String albumNameFontcolor;                  // 专辑标题字体颜色
    private int albumLabelFontsize;                     // 专辑标签字号
    private String albumLabelFontcolor;                 //专辑标签字体颜色
    /**
     * Free-form detail text with no length or format rule here.
     */
    private String albumDetails;

    /**
     * Numeric creation time kept apart from the createTime text; nothing here converts between
     * them.
     */
    private long createTimestamp;
    /**
     * Boolean marker set only through setFirst, false by default.
     */
    private boolean first;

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

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public String getDay() {
        return day;
    }

    public String getPublishDay() {
        return publishDay;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getAlbumNameFontsize() {
        return albumNameFontsize;
    }

    public String getAlbumNameFontcolor() {
        return albumNameFontcolor;
    }

    public int getAlbumLabelFontsize() {
        return albumLabelFontsize;
    }

    public String getAlbumLabelFontcolor() {
        return albumLabelFontcolor;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public boolean isFirst() {
        return first;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumLabel(String albumLabel) {
        this.albumLabel = albumLabel;
    }

    public void setAlbumDigest(String albumDigest) {
        this.albumDigest = albumDigest;
    }

    public void setAlbumCoverUrl(String albumCoverUrl) {
        this.albumCoverUrl = albumCoverUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setPublishDay(String publishDay) {
        this.publishDay = publishDay;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setAlbumNameFontsize(int albumNameFontsize) {
        this.albumNameFontsize = albumNameFontsize;
    }

    public void setAlbumNameFontcolor(String albumNameFontcolor) {
        this.albumNameFontcolor = albumNameFontcolor;
    }

    public void setAlbumLabelFontsize(int albumLabelFontsize) {
        this.albumLabelFontsize = albumLabelFontsize;
    }

    public void setAlbumLabelFontcolor(String albumLabelFontcolor) {
        this.albumLabelFontcolor = albumLabelFontcolor;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getAlbumDetails() {
        return albumDetails;
    }

    public void setAlbumDetails(String albumDetails) {
        this.albumDetails = albumDetails;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show through
     * getAlbumApplicationList, and null is kept as null.
     */
    public void setAlbumApplicationList(List<AppItem> albumApplicationList) {
        this.albumApplicationList = albumApplicationList;
    }

    public List<AppItem> getAlbumApplicationList() {
        return albumApplicationList;
    }

    /**
     * Declared at the end but initialized like any field, so it stays null until the setter runs.
     */
    private List<AppItem> albumApplicationList;

    @Override
    public String toString() {
        // Leaves out albumDetails, createTimestamp and albumApplicationList, so those never appear
        // in this text.
        return "AlbumInfo{" +
                "id=" + id +
                ", albumName='" + albumName + '\'' +
                ", albumLabel='" + albumLabel + '\'' +
                ", albumDigest='" + albumDigest + '\'' +
                ", albumCoverUrl='" + albumCoverUrl + '\'' +
                ", date='" + date + '\'' +
                ", week='" + week + '\'' +
                ", day='" + day + '\'' +
                ", publishDay='" + publishDay + '\'' +
                ", createTime='" + createTime + '\'' +
                ", albumNameFontsize=" + albumNameFontsize +
                ", albumNameFontcolor='" + albumNameFontcolor + '\'' +
                ", albumLabelFontsize=" + albumLabelFontsize +
                ", albumLabelFontcolor='" + albumLabelFontcolor + '\'' +
                ", first=" + first +
                '}';
    }
}
