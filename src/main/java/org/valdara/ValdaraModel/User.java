/*
 * Holds a user profile as a mutable bean, with token balance, money value and contribution figures
 * kept in two nested holder objects rather than in User itself. getValdaraToken, getUserCny and
 * getContributionValue read through valueDto, and getSort reads through contributionDto; each
 * falls back to zero when its holder or value is absent. The matching setters write into valueDto
 * and do nothing when it is null. So setValueDto must be called before the balance or contribution
 * setters have any effect.
 */
package org.valdara.ValdaraModel;

import java.math.BigDecimal;

public class User {

    private String actualName;
    private String companyName;
    private String companyPostion;
    private String createTime;
    private String creator;
    private String headerPic;
    private int id;

    private String invitationCode;  //邀请码
    private BigDecimal valdaraToken;
    private String nickName;
    private String telephone;
    private String userToken;
    private ValueDto valueDto;  //大部分值
    private Contribute contributionDto;  //貢獻值系統
    private String mcEndTimeFmt;  //会员结束时间

    private String userProfile;
    private String userCertification;  //用户类型
    private String address;
    private String partner;//用户合作伙伴类型

    /**
     * Primitive int, so a user whose status was never set reads 0.
     */
    private int memberStatus;

    public void setVertify(boolean vertify) {
        this.vertify = vertify;
    }

    public boolean getVertify() {
        return vertify;
    }

    /**
     * Declared after its accessors. As a primitive boolean it reads false until set.
     */
    private boolean vertify;

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public String getMcEndTimeFmt() {
        return mcEndTimeFmt;
    }

    public void setMcEndTimeFmt(String mcEndTimeFmt) {
        this.mcEndTimeFmt = mcEndTimeFmt;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public ValueDto getValueDto() {
        return valueDto;
    }

    public void setValueDto(ValueDto valueDto) {
        this.valueDto = valueDto;
    }

    public void setContributionDto(Contribute contributionDto) {
        this.contributionDto = contributionDto;
    }

    public void setActualName(String actualName) {
        this.actualName = actualName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPostion(String companyPostion) {
        this.companyPostion = companyPostion;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setHeaderPic(String headerPic) {
        this.headerPic = headerPic;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getActualName() {
        return actualName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPostion() {
        return companyPostion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getHeaderPic() {
        return headerPic;
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUserToken() {
        return userToken;
    }

    //valueDto或veeToken为空时返回0
    public BigDecimal getValdaraToken() {
        if(valueDto!=null){
            BigDecimal value= valueDto.getVeeToken();
            if (value!=null){
                return value;
            }
        }
        // A new zero on each call, so callers can use compareTo or signum on the result without a
        // null check.
        return new BigDecimal(0);
    }

    /**
     * Writes into valueDto only. With no valueDto the value is dropped, and a later getValdaraToken
     * returns 0.
     */
    public void setValdaraToken(BigDecimal valdaraToken) {
        if (valueDto!=null){
            valueDto.setVeeToken(valdaraToken);
        }
    }

    /**
     * Unboxes the Double from valueDto. For example, a stored 12.5 returns 12.5, while a missing
     * valueDto or a null cnyValue returns 0.
     */
    public double getUserCny() {
        if (valueDto!=null){
            Double cny = valueDto.getCnyValue();
            if (cny!=null){
                return cny;
            }
        }
        return 0;
    }

    /**
     * Ignored when valueDto is null, the same as setValdaraToken.
     */
    public void setUserCny(double userCny) {
        if (valueDto!=null){
            valueDto.setCnyValue(userCny);
        }
    }

    public Contribute getContributionDto() {
        return contributionDto;
    }

    /**
     * Reads sort from contributionDto, not valueDto, and returns 0 when contributionDto is absent.
     */
    public long getSort() {
        if(contributionDto!=null){
            return contributionDto.getSort();
        }
        return 0;
    }

    /**
     * Writes the int into valueDto, not into contributionDto, so getContributionValue sees it but
     * the BigDecimal held by Contribute is left unchanged. With no valueDto the call is ignored.
     */
    public void setContributionValue(int contributionValue){
        if (valueDto!=null){
            valueDto.setContributionValue(contributionValue);
        }
    }


    /**
     * Wraps valueDto's int in a BigDecimal, so a stored 42 returns 42 with scale 0. Because the
     * int defaults to 0, a present valueDto with no value set gives 0, the same as an absent
     * valueDto.
     */
    public BigDecimal getContributionValue() {
        if(valueDto!=null){
            return new BigDecimal(valueDto.getContributionValue());
        }
        return new BigDecimal(0);
    }


    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    /**
     * Lists selected fields only. valueDto is left out, and contributionDto prints through the
     * default Object toString of Contribute, a class name and hash rather than its values.
     */
    @Override
    public String toString() {
        return "User{" +
                "actualName='" + actualName + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyPostion='" + companyPostion + '\'' +
                ", createTime='" + createTime + '\'' +
                ", creator='" + creator + '\'' +
                ", headerPic='" + headerPic + '\'' +
                ", id=" + id +
                ", valdaraToken=" + valdaraToken +
                ", nickName='" + nickName + '\'' +
                ", telephone='" + telephone + '\'' +
                ", userToken='" + userToken + '\'' +
                ", contributionDto=" + contributionDto +
                '}';
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing User and must be created
     * from one, for example user.new ValueDto(). It is package-private, so only code in this
     * package can name it.
     */
    class ValueDto {
        private Double cnyValue;

        /**
         * No User method reads or writes weipiao; it is reachable only through this class's own
         * accessors.
         */
        private Double weipiao;

        private BigDecimal veeToken;

        /**
         * Primitive int, so a fresh holder reports 0 until setContributionValue is called.
         */
        private int contributionValue;

        public Double getCnyValue() {
            return cnyValue;
        }

        public void setCnyValue(Double cnyValue) {
            this.cnyValue = cnyValue;
        }

        public Double getWeipiao() {
            return weipiao;
        }

        public void setWeipiao(Double weipiao) {
            this.weipiao = weipiao;
        }

        public BigDecimal getVeeToken() {
            return veeToken;
        }

        public int getContributionValue() {
            return contributionValue;
        }

        public void setVeeToken(BigDecimal veeToken) {
            this.veeToken = veeToken;
        }

        public void setContributionValue(int contributionValue) {
            this.contributionValue = contributionValue;
        }
    }
    /**
     * Non-static inner class like ValueDto. getSort reads its sort field, while its BigDecimal
     * contributionValue is separate from the int kept in ValueDto and is not read by any User
     * method.
     */
    class Contribute{

        public long getSort() {
            return sort;
        }

        public BigDecimal getContributionValue() {
            return contributionValue;
        }

        public void setSort(long sort) {
            this.sort = sort;
        }

        public void setContributionValue(BigDecimal contributionValue) {
            this.contributionValue = contributionValue;
        }

        private long sort;
        private BigDecimal contributionValue;
    }

}
