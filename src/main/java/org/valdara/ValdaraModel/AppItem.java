/*
 * Holds one store application's listing as a plain Serializable bean: descriptive text, counts,
 * price strings, group-buy and flash-sale stock, and nested category, picture, video, motivation
 * and version records. Apart from getAppSize and the toString methods, members are plain accessors
 * that store and return references as given, with no validation or copying. The one derived value
 * is getAppSize, which reads the size from newVersionInfo and falls back to 0. AppMotivation and
 * VersionInfo are inner classes tied to an enclosing AppItem instance, while the other nested
 * types are static and stand alone.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping members changes it, and previously serialized copies then fail to load with
 * InvalidClassException.
 */
public class AppItem implements Serializable {

    public PriceSystem getPriceSystem() {
        return priceSystem;
    }

    public void setPriceSystem(PriceSystem priceSystem) {
        this.priceSystem = priceSystem;
    }

    /**
     * Null until setPtInfo is called; nothing in this class fills it or checks it before use.
     */
    private PtInfo ptInfo;

    public PtInfo getPtInfo() {
        return ptInfo;
    }

    public void setPtInfo(PtInfo ptInfo) {
        this.ptInfo = ptInfo;
    }

    private SecKillInfo secKillInfo;

    public SecKillInfo getSecKillInfo() {
        return secKillInfo;
    }

    public void setSecKillInfo(SecKillInfo secKillInfo) {
        this.secKillInfo = secKillInfo;
    }

    /**
     * Declared after its accessors but an ordinary private field; it starts null and
     * getPriceSystem returns null until it is set.
     */
    private PriceSystem priceSystem;


    /**
     * Typed as ArrayList rather than List, so callers must pass an ArrayList, not another List
     * implementation.
     */
    private ArrayList<AppVideos> appVideos;


    public ArrayList<AppVideos> getAppVideos() {
        return appVideos;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getAppVideos; null is accepted and returned as is.
     */
    public void setAppVideos(ArrayList<AppVideos> appVideos) {
        this.appVideos = appVideos;
    }

    private int appCollection;
    private String productShowImage;
    private String productCode;
    /**
     * Prices are kept as text exactly as received; any comparison or arithmetic must parse them
     * first.
     */
    private String priceLow;
    private String priceHigh;
    /**
     * The three deductions are independent ints with no relation enforced between them.
     */
    private int plusDeduction;
    private int partnerDeduction;
    private int normalDeduction;
    /**
     * Shop time window bounds are stored as unparsed strings; nothing here checks that the begin
     * value precedes the end value.
     */
    private String shopBeginFmt;
    private String shopEndFmt;
    private String officialWebsite;
    /**
     * Separate from VersionInfo's own clientType; setting one does not update the other.
     */
    private int clientType;
    /**
     * Declared as List, unlike the ArrayList-typed picture and video fields, so any List
     * implementation is accepted.
     */
    private List<MetaAppCategoryListBean> metaAppCategoryList;

    public int getAppCollection() {
        return appCollection;
    }

    public void setAppCollection(int appCollection) {
        this.appCollection = appCollection;
    }

    public String getProductShowImage() {
        return productShowImage;
    }

    public void setProductShowImage(String productShowImage) {
        this.productShowImage = productShowImage;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getPriceLow() {
        return priceLow;
    }

    public void setPriceLow(String priceLow) {
        this.priceLow = priceLow;
    }

    public String getPriceHigh() {
        return priceHigh;
    }

    public void setPriceHigh(String priceHigh) {
        this.priceHigh = priceHigh;
    }

    public int getPlusDeduction() {
        return plusDeduction;
    }

    public void setPlusDeduction(int plusDeduction) {
        this.plusDeduction = plusDeduction;
    }

    public int getPartnerDeduction() {
        return partnerDeduction;
    }

    public void setPartnerDeduction(int partnerDeduction) {
        this.partnerDeduction = partnerDeduction;
    }

    public int getNormalDeduction() {
        return normalDeduction;
    }

    public void setNormalDeduction(int normalDeduction) {
        this.normalDeduction = normalDeduction;
    }

    public String getShopBeginFmt() {
        return shopBeginFmt;
    }

    public void setShopBeginFmt(String shopBeginFmt) {
        this.shopBeginFmt = shopBeginFmt;
    }

    public String getShopEndFmt() {
        return shopEndFmt;
    }

    public void setShopEndFmt(String shopEndFmt) {
        this.shopEndFmt = shopEndFmt;
    }

    public String getOfficialWebsite() {
        return officialWebsite;
    }

    public void setOfficialWebsite(String officialWebsite) {
        this.officialWebsite = officialWebsite;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public List<MetaAppCategoryListBean> getMetaAppCategoryList() {
        return metaAppCategoryList;
    }

    public void setMetaAppCategoryList(List<MetaAppCategoryListBean> metaAppCategoryList) {
        this.metaAppCategoryList = metaAppCategoryList;
    }

    public String getDevelopers() {
        return developers;
    }

    public void setDevelopers(String developers) {
        this.developers = developers;
    }

    private String developers;
    private String appDesc;

    private String appDigest;

    private String appLogo;

    /**
     * Static nested, so instances carry no reference to an AppItem and can be created on their
     * own.
     */
    public static class MetaAppCategoryListBean implements Serializable {

        private int id;
        private String classifyName;
        private String classifyKey;
        private String iconUrl;
        private int parentId;
        /**
         * The parent is typed one level up only; the parent's own parent and children are plain
         * Object.
         */
        private ParentAppCategoryBean parentAppCategory;
        /**
         * Typed Object, so serializing an AppItem that reaches this bean throws
         * NotSerializableException if the runtime value here is not Serializable.
         */
        private Object children;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public void setClassifyName(String classifyName) {
            this.classifyName = classifyName;
        }

        public String getClassifyKey() {
            return classifyKey;
        }

        public void setClassifyKey(String classifyKey) {
            this.classifyKey = classifyKey;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public ParentAppCategoryBean getParentAppCategory() {
            return parentAppCategory;
        }

        public void setParentAppCategory(ParentAppCategoryBean parentAppCategory) {
            this.parentAppCategory = parentAppCategory;
        }

        public Object getChildren() {
            return children;
        }

        public void setChildren(Object children) {
            this.children = children;
        }

        /**
         * Ends the typed category chain: its parentAppCategory and children are Object, so deeper
         * levels are not given a concrete type.
         */
        public static class ParentAppCategoryBean implements Serializable {

            private int id;
            private String classifyName;
            private String classifyKey;
            private String iconUrl;
            private int parentId;
            /**
             * Same serialization rule as children: whatever object is stored here must itself be
             * Serializable.
             */
            private Object parentAppCategory;
            private Object children;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getClassifyName() {
                return classifyName;
            }

            public void setClassifyName(String classifyName) {
                this.classifyName = classifyName;
            }

            public String getClassifyKey() {
                return classifyKey;
            }

            public void setClassifyKey(String classifyKey) {
                this.classifyKey = classifyKey;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public int getParentId() {
                return parentId;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public Object getParentAppCategory() {
                return parentAppCategory;
            }

            public void setParentAppCategory(Object parentAppCategory) {
                this.parentAppCategory = parentAppCategory;
            }

            public Object getChildren() {
                return children;
            }

            public void setChildren(Object children) {
                this.children = children;
            }
        }
    }


    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setAppDigest(String appDigest) {
        this.appDigest = appDigest;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }


    /**
     * Writes only the appSize field, which getAppSize ignores; toString is the only reader.
     * Example: after setAppSize(100) with a version info of size 5000, toString shows appSize=100
     * while getAppSize returns 5000.
     */
    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    /**
     * Stores the list reference directly; the sort field of each picture is kept but the list is
     * not reordered here.
     */
    public void setApplicationDetailPictures(ArrayList<AppDetailPictures> applicationDetailPictures) {
        this.applicationDetailPictures = applicationDetailPictures;
    }

    /**
     * AppMotivation is an inner class, so the value passed in carries a link to whichever AppItem
     * created it, which need not be this one.
     */
    public void setApplicationMotivation(AppMotivation applicationMotivation) {
        this.applicationMotivation = applicationMotivation;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setKernelIntroduce(String kernelIntroduce) {
        this.kernelIntroduce = kernelIntroduce;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * This object drives getAppSize; replacing it or setting null changes the reported size
     * immediately.
     */
    public void setNewVersionInfo(VersionInfo newVersionInfo) {
        this.newVersionInfo = newVersionInfo;
    }


    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setWhitePaper(String whitePaper) {
        this.whitePaper = whitePaper;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppDigest() {
        return appDigest;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    // The size is taken from the latest version info, not from the appSize field.
    public int getAppSize() {
        // With no version info the size is 0 rather than an exception; with one whose
        // applicationSize is 2048 the result is 2048. The field is read directly because
        // VersionInfo's fields are package-private.
        if (newVersionInfo != null) {
            return newVersionInfo.applicationSize;
        } else {
            return 0;
        }

    }

    public ArrayList<AppDetailPictures> getApplicationDetailPictures() {
        return applicationDetailPictures;
    }

    public AppMotivation getApplicationMotivation() {
        return applicationMotivation;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getId() {
        return id;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public String getKernelIntroduce() {
        return kernelIntroduce;
    }

    public String getMail() {
        return mail;
    }

    public VersionInfo getNewVersionInfo() {
        return newVersionInfo;
    }

    public String getTokenName() {
        return tokenName;
    }

    public String getWhitePaper() {
        return whitePaper;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getUserId() {
        return userId;
    }


    private String appName;
    private int appSize;

    /**
     * Not included in toString, so logged AppItems do not show the bundle id.
     */
    private String bundleId;

    private ArrayList<AppDetailPictures> applicationDetailPictures;

    private AppMotivation applicationMotivation;
    private String createTime;

    private String creator;
    private int downloadCount;
    private int id;
    private int isRecommend;

    private String kernelIntroduce;

    private String mail;
    private VersionInfo newVersionInfo;
    private String tokenName;
    private String whitePaper;
    private int totalScore;

    private int userId;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }


    /**
     * Static nested, so a picture can be built without an AppItem instance.
     */
    public static class AppDetailPictures implements Serializable {
        /**
         * Fields are package-private, so other classes in this package can read or write them
         * without the accessors.
         */
        String pictureUrl;
        int sort;
        int storeApplicationId;

        public String getPictureUrl() {
            return pictureUrl;
        }

        public int getSort() {
            return sort;
        }

        public int getStoreApplicationId() {
            return storeApplicationId;
        }


        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStoreApplicationId(int storeApplicationId) {
            this.storeApplicationId = storeApplicationId;
        }

        @Override
        public String toString() {
            // AppItem.toString reaches this through the list's own toString, giving output such as
            // [AppDetailPictures{...}, AppDetailPictures{...}].
            return "AppDetailPictures{" +
                    "pictureUrl='" + pictureUrl + '\'' +
                    ", sort=" + sort +
                    ", storeApplicationId=" + storeApplicationId +
                    '}';
        }
    }

    /**
     * Non-static inner class: a new instance needs an enclosing AppItem, written as item.new
     * AppMotivation(), and serializing it also writes that enclosing AppItem.
     */
    public class AppMotivation implements Serializable {
        String createTime;
        String creator;
        int id;
        int motivationAmount;
        int motivationType;
        int storeApplicationId;

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMotivationAmount(int motivationAmount) {
            this.motivationAmount = motivationAmount;
        }

        public void setMotivationType(int motivationType) {
            this.motivationType = motivationType;
        }

        public void setStoreApplicationId(int storeApplicationId) {
            this.storeApplicationId = storeApplicationId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreator() {
            return creator;
        }

        public int getId() {
            return id;
        }

        public int getMotivationAmount() {
            return motivationAmount;
        }

        public int getMotivationType() {
            return motivationType;
        }

        public int getStoreApplicationId() {
            return storeApplicationId;
        }

        @Override
        public String toString() {
            return "AppMotivation{" +
                    "createTime='" + createTime + '\'' +
                    ", creator='" + creator + '\'' +
                    ", id=" + id +
                    ", motivationAmount=" + motivationAmount +
                    ", motivationType=" + motivationType +
                    ", storeApplicationId=" + storeApplicationId +
                    '}';
        }
    }

    /**
     * Non-static inner class like AppMotivation: creation needs an enclosing AppItem and
     * serialization writes that enclosing object too.
     */
    public class VersionInfo implements Serializable {
        /**
         * Package-private and read directly by AppItem.getAppSize; this value is the size callers
         * of getAppSize see.
         */
        int applicationSize;
        String applicationUrl;

        /**
         * Private with accessors, unlike the package-private fields around it, so only the getter
         * and setter reach it from outside this class.
         */
        private int clientType;
        String createTime;
        String creator;
        int id;
        String newFeatures;
        int storeApplicationId;
        private String tokenUrl;


        public String getTokenUrl() {
            return tokenUrl;
        }

        public void setTokenUrl(String tokenUrl) {
            this.tokenUrl = tokenUrl;
        }

        int versionCode;
        String versionName;
        String webUrl;

        public int getClientType() {
            return clientType;
        }

        public void setClientType(int clientType) {
            this.clientType = clientType;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public void setApplicationUrl(String applicationUrl) {
            this.applicationUrl = applicationUrl;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNewFeatures(String newFeatures) {
            this.newFeatures = newFeatures;
        }

        public void setStoreApplicationId(int storeApplicationId) {
            this.storeApplicationId = storeApplicationId;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getApplicationUrl() {
            return applicationUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreator() {
            return creator;
        }

        public int getId() {
            return id;
        }

        public String getNewFeatures() {
            return newFeatures;
        }

        public int getStoreApplicationId() {
            return storeApplicationId;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        @Override
        public String toString() {
            // Leaves out applicationSize, clientType, tokenUrl and webUrl, so the logged form does
            // not show the size getAppSize reports.
            return "VersionInfo{" +
                    "applicationUrl='" + applicationUrl + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", creator='" + creator + '\'' +
                    ", id=" + id +
                    ", newFeatures='" + newFeatures + '\'' +
                    ", storeApplicationId=" + storeApplicationId +
                    ", versionCode='" + versionCode + '\'' +
                    ", versionName='" + versionName + '\'' +
                    '}';
        }

        /**
         * Changing this changes the result of getAppSize on the AppItem that holds this version
         * info.
         */
        public void setApplicationSize(int applicationSize) {
            this.applicationSize = applicationSize;
        }

        public int getApplicationSize() {
            return applicationSize;
        }
    }

    @Override
    public String toString() {
        // Prints the appSize field, not getAppSize, and leaves out bundleId, prices, deductions,
        // shop times, categories, videos and the group-buy and flash-sale records; null nested
        // values appear as the text null.
        return "AppItem{" +
                "appDesc='" + appDesc + '\'' +
                ", appDigest='" + appDigest + '\'' +
                ", appLogo='" + appLogo + '\'' +
                ", appName='" + appName + '\'' +
                ", appSize=" + appSize +
                ", applicationDetailPictures=" + applicationDetailPictures +
                ", applicationMotivation=" + applicationMotivation +
                ", createTime='" + createTime + '\'' +
                ", creator='" + creator + '\'' +
                ", downloadCount=" + downloadCount +
                ", id=" + id +
                ", isRecommend=" + isRecommend +
                ", kernelIntroduce='" + kernelIntroduce + '\'' +
                ", mail='" + mail + '\'' +
                ", newVersionInfo=" + newVersionInfo +
                ", tokenName='" + tokenName + '\'' +
                ", whitePaper='" + whitePaper + '\'' +
                ", totalScore=" + totalScore +
                ", userId=" + userId +
                '}';
    }

    /**
     * Static nested with package-private fields; only id and videoUrl are kept per video.
     */
    public static class AppVideos implements Serializable {
        int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        String videoUrl;
    }

    /**
     * Both prices are held as strings and nothing here ties them to priceLow or priceHigh on the
     * outer item.
     */
    public static class PriceSystem implements Serializable {
        private String officialPrice;
        private String plusPrice;

        public String getOfficialPrice() {
            return officialPrice;
        }

        public void setOfficialPrice(String officialPrice) {
            this.officialPrice = officialPrice;
        }

        public String getPlusPrice() {
            return plusPrice;
        }

        public void setPlusPrice(String plusPrice) {
            this.plusPrice = plusPrice;
        }
    }

    /**
     * Static nested; stock and leftStock are independent ints, and nothing here keeps leftStock
     * within stock or above zero.
     */
    public static class PtInfo implements Serializable {

        private int number3;
        private String price3Show;
        private int stock;
        private int leftStock;
        private String productModel;
        private int number1;
        private String officialPriceShow;
        private int ptProductId;
        private String price1Show;

        public int getNumber3() {
            return number3;
        }

        public void setNumber3(int number3) {
            this.number3 = number3;
        }

        public String getPrice3Show() {
            return price3Show;
        }

        public void setPrice3Show(String price3Show) {
            this.price3Show = price3Show;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public int getLeftStock() {
            return leftStock;
        }

        public void setLeftStock(int leftStock) {
            this.leftStock = leftStock;
        }

        public String getProductModel() {
            return productModel;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public int getNumber1() {
            return number1;
        }

        public void setNumber1(int number1) {
            this.number1 = number1;
        }

        public String getOfficialPriceShow() {
            return officialPriceShow;
        }

        public void setOfficialPriceShow(String officialPriceShow) {
            this.officialPriceShow = officialPriceShow;
        }

        public int getPtProductId() {
            return ptProductId;
        }

        public void setPtProductId(int ptProductId) {
            this.ptProductId = ptProductId;
        }

        public String getPrice1Show() {
            return price1Show;
        }

        public void setPrice1Show(String price1Show) {
            this.price1Show = price1Show;
        }
    }

    /**
     * Static nested; as in PtInfo, leftStock and stock are set separately and no relation between
     * them is checked.
     */
    public static class SecKillInfo implements Serializable {

        private int leftStock;
        private int skSessionId;
        private int productPriceId;
        private String productModel;
        private int stock;
        private String officialPriceShow;
        private String secKillPriceShow;

        public int getLeftStock() {
            return leftStock;
        }

        public void setLeftStock(int leftStock) {
            this.leftStock = leftStock;
        }

        public int getSkSessionId() {
            return skSessionId;
        }

        public void setSkSessionId(int skSessionId) {
            this.skSessionId = skSessionId;
        }

        public int getProductPriceId() {
            return productPriceId;
        }

        public void setProductPriceId(int productPriceId) {
            this.productPriceId = productPriceId;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public String getOfficialPriceShow() {
            return officialPriceShow;
        }

        public void setOfficialPriceShow(String officialPriceShow) {
            this.officialPriceShow = officialPriceShow;
        }

        public String getProductModel() {
            return productModel;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public String getSecKillPriceShow() {
            return secKillPriceShow;
        }

        public void setSecKillPriceShow(String secKillPriceShow) {
            this.secKillPriceShow = secKillPriceShow;
        }
    }
}
