/*
 * Holds one page of album entries and its paging counters as plain serializable value objects with
 * no logic beyond field access and a partial toString. InformationCover carries the page position,
 * page size, total count and a list of AlbumInfo entries. Each AlbumInfo may in turn reference
 * nested AlbumColumnInfo and AlbumVideo objects as well as AppItem and AdItem objects. All state
 * goes in through setters and comes back unchanged, so the code that fills these objects must keep
 * the counters and the list consistent. Every nested class here is static and Serializable, so
 * Java serialization of an InformationCover succeeds only if the lists and the AppItem and AdItem
 * objects it reaches are serializable as well.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.List;

/**
 * Page wrapper whose accessors pass values straight through without validation. Its ints default
 * to 0 and its list to null until the setters are called.
 */
public class InformationCover implements Serializable {
    /**
     * Page position as supplied by whoever fills the object; nothing here decides whether counting
     * starts at 0 or 1.
     */
    private int current;
    /**
     * Stored independently of list.size(). For example, a page holding 10 entries can report a
     * total of 57 without any check.
     */
    private int total;
    /**
     * Stored as given; nothing compares it with the list length or uses it to compute page
     * numbers.
     */
    private int pageSize;
    /**
     * Entries for this page; null until setList is called, so callers must handle null as well as
     * an empty list. setList keeps the caller's reference, so later changes the caller makes to
     * that list show through getList.
     */
    private List<AlbumInfo> list;

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setList(List<AlbumInfo> list) {
        this.list = list;
    }

    public int getCurrent() {
        return current;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<AlbumInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested holder for one album entry, so it can be created and serialized without an
     * InformationCover. It combines album text and styling, time strings, user profile fields,
     * linked applications, advertisement fields and media in one object. Each accessor reads or
     * writes a single field unchanged.
     */
    public static class AlbumInfo implements Serializable{
        private int id;
        private String albumName;
        private String albumLabel;
        private String albumDigest;
        private String albumCoverUrl;
        private String albumDetails;
        /**
         * date, week, day, publishDay and createTime are kept as strings with no parsing or format
         * check. Nothing here derives one of them from another or from createTimestamp.
         */
        private String date;
        private String week;
        private String day;
        private String publishDay;
        private String createTime;
        /**
         * Font size and colour pairs for the name and the label are stored raw. The ints default
         * to 0 and the colour strings to null when unset.
         */
        private int albumNameFontsize;
        private String albumNameFontcolor;
        private int albumLabelFontsize;
        private String albumLabelFontcolor;
        /**
         * Defaults to false. It is read through isFirst rather than a get method, following the
         * bean naming rule for primitive booleans.
         */
        private boolean first;
        /**
         * A long, so values outside the int range fit. It is set separately and is not kept in
         * step with the createTime string.
         */
        private long createTimestamp;
        /**
         * Applications attached to the album; null until setAlbumApplicationList is called.
         */
        private List<AppItem> albumApplicationList;
        /**
         * userToken through telephone describe a user attached to the entry. They are set
         * independently of the album fields, and none of them is checked or formatted here.
         */
        private String userToken;
        private String headerPic;    // 头像
        private String nickName;    //昵称
        private String userProfile; //个人简介
        private String userCertification; //认证信息
        private String telephone;
        /**
         * type, contentType and displayMode are plain ints with no constants or range checks here.
         * Each defaults to 0 when unset, so an explicit 0 cannot be told apart from a missing
         * value.
         */
        private int type;
        /**
         * Advertisement entries. This list and the adName, adLabel and adLogo fields sit on the
         * same object as the album fields, so one AlbumInfo can carry album data and advertisement
         * data at once.
         */
        private List<AdItem> advertisementList;
        private String externalLink;//外链
        private String adKernelDesc;
        /**
         * A single linked application, held apart from albumApplicationList; both can be set on
         * the same entry.
         */
        private AppItem application;
        /**
         * Column placement of the entry; null unless setAlbumColumnInfo is called.
         */
        private AlbumColumnInfo albumColumnInfo;
        private String adName;
        private String adLabel;
        private String adLogo;
        private String bundleId;
        private String tokenUrl;
        private int contentType;
        private String bannerUrl;
        private String storeApplicationId;   // 链接小铺端 ApplicationId
        /**
         * Video entries, each wrapping one string in an AlbumVideo; null until set.
         */
        private List<AlbumVideo> albumVideos;
        private int displayMode;  //显示模式

        public AlbumColumnInfo getAlbumColumnInfo() {
            return albumColumnInfo;
        }

        public void setAlbumColumnInfo(AlbumColumnInfo albumColumnInfo) {
            this.albumColumnInfo = albumColumnInfo;
        }

        public int getDisplayMode() {
            return displayMode;
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }

        public List<AlbumVideo> getAlbumVideos() {
            return albumVideos;
        }

        public void setAlbumVideos(List<AlbumVideo> albumVideos) {
            this.albumVideos = albumVideos;
        }

        public String getStoreApplicationId() {
            return storeApplicationId;
        }

        public void setStoreApplicationId(String storeApplicationId) {
            this.storeApplicationId = storeApplicationId;
        }

        public AppItem getApplication() {
            return application;
        }

        public void setApplication(AppItem application) {
            this.application = application;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getTokenUrl() {
            return tokenUrl;
        }

        public void setTokenUrl(String tokenUrl) {
            this.tokenUrl = tokenUrl;
        }

        public String getBundleId() {
            return bundleId;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public String getAdLogo() {
            return adLogo;
        }

        public void setAdLogo(String adLogo) {
            this.adLogo = adLogo;
        }

        public String getAdName() {
            return adName;
        }

        public void setAdName(String adName) {
            this.adName = adName;
        }

        public String getAdLabel() {
            return adLabel;
        }

        public void setAdLabel(String adLabel) {
            this.adLabel = adLabel;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<AdItem> getAdvertisementList() {
            return advertisementList;
        }

        public void setAdvertisementList(List<AdItem> advertisementList) {
            this.advertisementList = advertisementList;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public String getAdKernelDesc() {
            return adKernelDesc;
        }

        public void setAdKernelDesc(String adKernelDesc) {
            this.adKernelDesc = adKernelDesc;
        }

        public String getExternalLink() {
            return externalLink;
        }

        public void setExternalLink(String externalLink) {
            this.externalLink = externalLink;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getHeaderPic() {
            return headerPic;
        }

        public void setHeaderPic(String headerPic) {
            this.headerPic = headerPic;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUserProfile() {
            return userProfile;
        }

        public void setUserProfile(String userProfile) {
            this.userProfile = userProfile;
        }

        public String getUserCertification() {
            return userCertification;
        }

        public void setUserCertification(String userCertification) {
            this.userCertification = userCertification;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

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

        public long getCreateTimestamp() { return createTimestamp; }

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

        public void setCreateTimestamp(long createTimestamp) { this.createTimestamp = createTimestamp; }

        public String getAlbumDetails() {
            return albumDetails;
        }

        public void setAlbumDetails(String albumDetails) {
            this.albumDetails = albumDetails;
        }

        public void setAlbumApplicationList(List<AppItem> albumApplicationList) {
            this.albumApplicationList = albumApplicationList;
        }

        public List<AppItem> getAlbumApplicationList() {
            return albumApplicationList;
        }

        /**
         * The output covers only id, the name, label, digest and cover URL, the five time strings,
         * the font fields and first. albumDetails, createTimestamp and all user, advertisement,
         * application, column and video fields are left out, so log lines built from it never show
         * them.
         */
        @Override
        public String toString() {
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
    /**
     * Static nested holder for the column an album entry belongs to. columnId defaults to 0 and
     * the two strings to null until set.
     */
    public static class AlbumColumnInfo implements Serializable{
        private int columnId;   //栏目id
        private String columnName; //栏目名称
        private String positionKey;  //栏目位置key

        public int getColumnId() {
            return columnId;
        }

        public void setColumnId(int columnId) {
            this.columnId = columnId;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setPositionKey(String positionKey) {
            this.positionKey = positionKey;
        }

        public String getPositionKey() {
            return positionKey;
        }
    }

    /**
     * Wraps one string per video; AlbumInfo keeps a list of these objects rather than a list of
     * plain strings.
     */
    public static class AlbumVideo implements Serializable {
        private String albumVideo;

        public void setAlbumVideo(String albumVideo) {
            this.albumVideo = albumVideo;
        }

        public String getAlbumVideo() {
            return albumVideo;
        }
    }
}
