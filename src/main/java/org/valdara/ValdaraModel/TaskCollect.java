/*
 * Describes one task as a serializable bean: scene and token labels, an allocation amount, status
 * and type codes, an app id, a web page string, an attached StoreApplication and an album typed as
 * InformationCover.AlbumInfo. getAppSize reaches through storeApplication to its newVersionInfo,
 * so both must be set before it is called. StoreApplication and its VersionInfo are non-static
 * inner classes, so each needs an enclosing instance: a VersionInfo belongs to a StoreApplication,
 * which belongs to a TaskCollect. toString returns a fixed text rather than the field values.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class TaskCollect implements Serializable {


    private String sceneKey;
    private String sceneDesc;
    private int taskId;
    private String tokenName;
    private String tokenSymbol;
    /**
     * A float keeps about seven significant digits, so 16777217 set here reads back as 16777216.
     * Amounts that need exact decimals lose precision.
     */
    private float allocationAmount;
    /**
     * status and type are raw ints with no named values here; both read 0 when unset.
     */
    private int status;

    private StoreApplication storeApplication;

    /**
     * Typed as InformationCover.AlbumInfo, not as the StoreAlbumDto class declared below; the two
     * types are unrelated.
     */
    private InformationCover.AlbumInfo storeAlbumDto;

    public InformationCover.AlbumInfo getStoreAlbumDto() {
        return storeAlbumDto;
    }

    public void setStoreAlbumDto(InformationCover.AlbumInfo storeAlbumDto) {
        this.storeAlbumDto = storeAlbumDto;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declared after the accessors that use them, which Java allows. appId is independent of
     * storeApplication's id.
     */
    private int appId;
    private int type;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }

    private String webPage;
    /**
     * Non-static inner class, so creating one needs a TaskCollect instance, as in task.new
     * StoreAlbumDto(), and serializing it brings that TaskCollect along.
     */
    public class StoreAlbumDto implements Serializable {
        private int id;
        private String albumCoverUrl;
        private String albumDetails;
        private String albumName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAlbumDetails() {
            return albumDetails;
        }

        public void setAlbumDetails(String albumDetails) {
            this.albumDetails = albumDetails;
        }

        public String getAlbumCoverUrl() {
            return albumCoverUrl;
        }

        public void setAlbumCoverUrl(String albumCoverUrl) {
            this.albumCoverUrl = albumCoverUrl;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }
    }

    public StoreApplication getStoreApplication() {
        return storeApplication;
    }

    public void setStoreApplication(StoreApplication storeApplication) {
        this.storeApplication = storeApplication;
    }

    /**
     * Throws NullPointerException when storeApplication or its newVersionInfo is null. With a
     * VersionInfo whose applicationSize is 2048, it returns 2048 unchanged.
     */
    public int getAppSize() {
        return storeApplication.getNewVersionInfo().getApplicationSize();
    }

    public String getSceneDesc() {

        return sceneDesc;
    }

    public void setSceneDesc(String sceneDesc) {
        this.sceneDesc = sceneDesc;
    }

    public String getTokenName() {

        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getSceneKey() {
        return sceneKey;
    }

    public void setSceneKey(String sceneKey) {
        this.sceneKey = sceneKey;
    }

    public String getTokenSymbol() {
        return tokenSymbol;
    }

    public void setTokenSymbol(String tokenSymbol) {
        this.tokenSymbol = tokenSymbol;
    }

    public float getAllocationAmount() {
        return allocationAmount;
    }

    public void setAllocationAmount(float allocationAmount) {
        this.allocationAmount = allocationAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Always returns the same text, so logs show no field values for any task.
        return "TaskItem{}";
    }

    /**
     * Inner class bound to a TaskCollect. Build it with task.new StoreApplication(), then attach
     * it with setStoreApplication so that getAppSize can work.
     */
    public class StoreApplication implements Serializable {
        private int id;
        private String appLogo;
        private VersionInfo newVersionInfo;
        private String appName;
        private String bundleId;
        private String appDesc;
        private String productCode;

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAppLogo(String appLogo) {
            this.appLogo = appLogo;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppLogo() {
            return appLogo;
        }

        public String getAppName() {

            return appName;
        }

        public VersionInfo getNewVersionInfo() {
            return newVersionInfo;
        }

        public void setNewVersionInfo(VersionInfo newVersionInfo) {
            this.newVersionInfo = newVersionInfo;
        }

        public String getBundleId() {
            return bundleId;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public String getAppDesc() {
            return appDesc;
        }

        public void setAppDesc(String appDesc) {
            this.appDesc = appDesc;
        }


        /**
         * Nested inside the inner StoreApplication, so it needs a StoreApplication instance, as in
         * app.new VersionInfo().
         */
        public class VersionInfo implements Serializable{
            private int applicationSize;
            private String applicationUrl;
            private int versionCode;

            public int getApplicationSize() {
                return applicationSize;
            }

            public void setApplicationSize(int applicationSize) {
                this.applicationSize = applicationSize;
            }

            public String getApplicationUrl() {
                return applicationUrl;
            }

            public void setApplicationUrl(String applicationUrl) {
                this.applicationUrl = applicationUrl;
            }

            public int getVersionCode() {
                return versionCode;
            }

            public void setVersionCode(int versionCode) {
                this.versionCode = versionCode;
            }
        }
    }
}
