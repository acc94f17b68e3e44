/*
 * Plain serializable record for one token's listing data (identity, contract address, supply and
 * pricing figures, links, flags) together with a user-side balance and a display logo. Every
 * member is a plain getter or setter that stores or returns its field with no checks, so null
 * strings and null BigDecimal values pass through untouched. The only shared state is the
 * totalSupply field, which two setter and getter pairs read and write. The last call to either
 * setter decides the value both getters return.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Implements Serializable, so every non-transient field here, including balance and logo, is part
 * of the serialized form, and adding or renaming fields changes that form.
 */
public class AccessToken implements Serializable {

    /**
     * Numeric row identifier, left at 0 until setId is called.
     */
    private int id;
    private String userToken;                   // 用户当前token
    private String tokenSymbol;                 // token原始符号
    private String tokenName;                   // token全名
    private String tokenLogo;                   // token logo链接
    private String tokenDesc;                   // token信息描述
    private String contractAddress;             // 合约地址
    private int decimal;                        // 精度
    private BigDecimal totalSupply;             // 发行总量
    private BigDecimal publishFirst;            // 首次发行数量
    private BigDecimal publishCurrency;         // 实时发行数量
    private BigDecimal publishPrice;            // 发行单价
    private String officialWebsite;             // 官方网址
    private String administratorAddress;        // 管理员地址
    private String whitePaperAddress;           // 白皮书地址
    private String createTime;                  // 创建发行时间
    /**
     * This and the two flags below are plain ints with no accepted range enforced here, and each
     * reads 0 until its setter runs.
     */
    private int isRecommend;                    // 是否推荐币种
    private int status;                         // token冻结状态
    private int isDefault;                      // token是否为默认token

    /**
     * Balance is held as text, not as a BigDecimal, so this class does no arithmetic or scaling
     * with decimal on it.
     */
    private String balance;

    /**
     * The default is this literal text, not a resolved resource id, and it stays in place until
     * setLogo overwrites it.
     */
    private String logo =  "R.drawable.default_token_icon";

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public int getStatus() {
        return status;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Writes totalSupply, the same field setTotalSupply writes, so publishFirst and
     * publishCurrency are left unchanged; for example, setPublishAmounts of 1000 followed by
     * setTotalSupply of 500 leaves 500 in both getters.
     */
    public void setPublishAmounts(BigDecimal publishCurrency) {
        this.totalSupply = publishCurrency;
    }

    public void setPublishFirst(BigDecimal publishFirst) {
        this.publishFirst = publishFirst;
    }

    public void setPublishCurrency(BigDecimal publishCurrency) {
        this.publishCurrency = publishCurrency;
    }

    public void setPublishPrice(BigDecimal publishPrice) {
        this.publishPrice = publishPrice;
    }

    public String getTokenSymbol() {
        return tokenSymbol;
    }

    public String getTokenName() {
        return tokenName;
    }

    public String getTokenLogo() {
        return tokenLogo;
    }

    public String getTokenDesc() {
        return tokenDesc;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    /**
     * Returns totalSupply, the same value getTotalSupply returns.
     */
    public BigDecimal getPublishAmounts() {
        return totalSupply;
    }

    public BigDecimal getPublishFirst() {
        return publishFirst;
    }

    public BigDecimal getPublishCurrency() {
        return publishCurrency;
    }

    public BigDecimal getPublishPrice() {
        return publishPrice;
    }

    public String getOfficialWebsite() {
        return officialWebsite;
    }

    public String getAdministratorAddress() {
        return administratorAddress;
    }

    public String getWhitePaperAddress() {
        return whitePaperAddress;
    }

    public void setTokenSymbol(String tokenSymbol) {
        this.tokenSymbol = tokenSymbol;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setTokenLogo(String tokenLogo) {
        this.tokenLogo = tokenLogo;
    }

    public void setTokenDesc(String tokenDesc) {
        this.tokenDesc = tokenDesc;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public void setOfficialWebsite(String officialWebsite) {
        this.officialWebsite = officialWebsite;
    }

    public void setAdministratorAddress(String administratorAddress) {
        this.administratorAddress = administratorAddress;
    }

    public void setWhitePaperAddress(String whitePaperAddress) {
        this.whitePaperAddress = whitePaperAddress;
    }

    /**
     * Shares the totalSupply field with setPublishAmounts, so whichever of the two runs last wins.
     */
    public void setTotalSupply(BigDecimal totalSupply) {
        this.totalSupply = totalSupply;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public BigDecimal getTotalSupply() {
        return totalSupply;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBalance() {
        return balance;
    }

    public String getLogo() {
        return logo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints totalSupply under its own name only, so a value set through setPublishAmounts
        // appears here as totalSupply; balance and logo are included too.
        return "AccessToken{" +
                "id=" + id +
                ", userToken='" + userToken + '\'' +
                ", tokenSymbol='" + tokenSymbol + '\'' +
                ", tokenName='" + tokenName + '\'' +
                ", tokenLogo='" + tokenLogo + '\'' +
                ", tokenDesc='" + tokenDesc + '\'' +
                ", contractAddress='" + contractAddress + '\'' +
                ", decimal=" + decimal +
                ", totalSupply=" + totalSupply +
                ", publishFirst=" + publishFirst +
                ", publishCurrency=" + publishCurrency +
                ", publishPrice=" + publishPrice +
                ", officialWebsite='" + officialWebsite + '\'' +
                ", administratorAddress='" + administratorAddress + '\'' +
                ", whitePaperAddress='" + whitePaperAddress + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isRecommend=" + isRecommend +
                ", status=" + status +
                ", isDefault=" + isDefault +
                ", balance='" + balance + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }
}
