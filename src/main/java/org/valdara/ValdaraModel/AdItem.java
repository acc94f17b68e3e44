/*
 * Serializable record for one advertisement slot: display text, images, position key, link and
 * content type, plus an optional embedded AppItem for the advertised application. All accessors
 * store or return their fields directly, with no validation and no link kept between the id fields
 * and the embedded application. Its toString reports only the content type.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

/**
 * Serializable, so the embedded AppItem in application must itself be serializable for an instance
 * to serialize.
 */
public class AdItem implements Serializable {

    private int id;
    private String adLogo;                      // 广告Logo
    private String adName;                      // 广告名称
    private String adKernelDesc;                // 广告词
    private String adLabel;                     // 广告标签
    private String storeApplicationId;          // 应用ID(关联应用市场的应用Id)
    private String bannerUrl;                   // 广告图url
    private String positionKey;                 // 广告位标识
    private String createTime;                  // 创建时间
    private String creator;                     // 创建者id
    /**
     * Sort order is kept as a string, so any numeric ordering must be parsed by the caller.
     */
    private String sort;
    private String externalLink;                // 链接类型广告的h5链接
    /**
     * Plain int with no range check here; it reads 0 when never set.
     */
    private int contentType;                    // 广告内容类型
    private String tokenUrl;
    private String kernelIntroduce;

    private String bundleId;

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

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public String getKernelIntroduce() {
        return kernelIntroduce;
    }

    public void setKernelIntroduce(String kernelIntroduce) {
        this.kernelIntroduce = kernelIntroduce;
    }

    /**
     * Declared after the accessors but still an ordinary instance field; storeApplicationId is
     * kept separately and is not checked against this object's contents.
     */
    private AppItem application;                // 应用实体（关联的应用信息）

    public void setId(int id) {
        this.id = id;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdKernelDesc(String adKernelDesc) {
        this.adKernelDesc = adKernelDesc;
    }

    public void setAdLabel(String adLabel) {
        this.adLabel = adLabel;
    }

    public void setStoreApplicationId(String storeApplicationId) {
        this.storeApplicationId = storeApplicationId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setPositionKey(String positionKey) {
        this.positionKey = positionKey;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Stores the given reference itself, so later changes to that AppItem are seen through
     * getApplication.
     */
    public void setApplication(AppItem application) {
        this.application = application;
    }

    public int getId() {
        return id;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdKernelDesc() {
        return adKernelDesc;
    }

    public String getAdLabel() {
        return adLabel;
    }

    public String getStoreApplicationId() {
        return storeApplicationId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPositionKey() {
        return positionKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getSort() {
        return sort;
    }

    public AppItem getApplication() {
        return application;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public String getAdLogo() {
        return adLogo;
    }

    @Override
    public String toString() {
        // Reports only contentType, for example "ad contentType 2", so names, links and ids never
        // appear in logs built from it.
        return "ad contentType " + contentType;
    }
}
