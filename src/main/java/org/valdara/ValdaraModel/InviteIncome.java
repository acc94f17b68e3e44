/*
 * Holds invitation earnings figures: a channel income block, income amounts and head counts for
 * first-level and second-level invitees, matching blue amounts, and a nested Parent profile.
 * Values are only stored and returned. The totals are set on their own and are never computed here
 * from the first-level and second-level figures. Parent is an inner, non-static class, so each
 * Parent is tied to an enclosing InviteIncome, and serializing a Parent also serializes that
 * enclosing object.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class InviteIncome implements Serializable {
    private int channelIncomeProductId;
    private String channelIncomeProductCode;
    /**
     * channelIncome, channelIncomeRate and channelIncomeDesc are stored side by side. Nothing here
     * applies the rate to the income or checks one against the other.
     */
    private double channelIncome;
    private double channelIncomeRate;
    private String channelIncomeDesc;
    /**
     * First-level figures. The income is not derived from the count, so a count of 3 can sit
     * beside any amount, and the same holds for the second-level pair.
     */
    private double firstInviteesIncome;
    private int firstInviteesNum;
    private double secondInviteesIncome;
    private int secondInviteesNum;
    /**
     * Set directly and not checked against the first-level and second-level values. For example,
     * 5.0 and 2.5 need not give a total of 7.5, and the blue totals below behave the same way.
     */
    private double totalInviteesIncome;
    private double firstInviteesBlueIncome;    //蓝票奖励
    private double secondInviteesBlueIncome;
    private double totalInviteesBlueIncome;
    /**
     * null until setParent is called. Because Parent is an inner class, a new one must be created
     * through an existing InviteIncome, as in income.new Parent().
     */
    private Parent parent;
    /**
     * Kept as a string with no parsing or format check.
     */
    private String updateTime;

    public int getChannelIncomeProductId() {
        return channelIncomeProductId;
    }

    public void setChannelIncomeProductId(int channelIncomeProductId) {
        this.channelIncomeProductId = channelIncomeProductId;
    }

    public String getChannelIncomeProductCode() {
        return channelIncomeProductCode;
    }

    public void setChannelIncomeProductCode(String channelIncomeProductCode) {
        this.channelIncomeProductCode = channelIncomeProductCode;
    }

    public double getChannelIncome() {
        return channelIncome;
    }

    public void setChannelIncome(double channelIncome) {
        this.channelIncome = channelIncome;
    }

    public double getChannelIncomeRate() {
        return channelIncomeRate;
    }

    public void setChannelIncomeRate(double channelIncomeRate) {
        this.channelIncomeRate = channelIncomeRate;
    }

    public String getChannelIncomeDesc() {
        return channelIncomeDesc;
    }

    public void setChannelIncomeDesc(String channelIncomeDesc) {
        this.channelIncomeDesc = channelIncomeDesc;
    }

    public double getFirstInviteesBlueIncome() {
        return firstInviteesBlueIncome;
    }

    public void setFirstInviteesBlueIncome(double firstInviteesBlueIncome) {
        this.firstInviteesBlueIncome = firstInviteesBlueIncome;
    }

    public double getSecondInviteesBlueIncome() {
        return secondInviteesBlueIncome;
    }

    public void setSecondInviteesBlueIncome(double secondInviteesBlueIncome) {
        this.secondInviteesBlueIncome = secondInviteesBlueIncome;
    }

    public double getTotalInviteesBlueIncome() {
        return totalInviteesBlueIncome;
    }

    public void setTotalInviteesBlueIncome(double totalInviteesBlueIncome) {
        this.totalInviteesBlueIncome = totalInviteesBlueIncome;
    }

    public Parent getParent() {
        return parent;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getFirstInviteesNum() {
        return firstInviteesNum;
    }

    public int getSecondInviteesNum() {
        return secondInviteesNum;
    }

    public double getFirstInviteesIncome() {
        return firstInviteesIncome;
    }

    public double getSecondInviteesIncome() {
        return secondInviteesIncome;
    }

    public double getTotalInviteesIncome() {
        return totalInviteesIncome;
    }

    public void setFirstInviteesIncome(double firstInviteesIncome) {
        this.firstInviteesIncome = firstInviteesIncome;
    }

    public void setFirstInviteesNum(int firstInviteesNum) {
        this.firstInviteesNum = firstInviteesNum;
    }

    public void setSecondInviteesIncome(double secondInviteesIncome) {
        this.secondInviteesIncome = secondInviteesIncome;
    }

    public void setSecondInviteesNum(int secondInviteesNum) {
        this.secondInviteesNum = secondInviteesNum;
    }

    public void setTotalInviteesIncome(double totalInviteesIncome) {
        this.totalInviteesIncome = totalInviteesIncome;
    }

    /**
     * Declared without static, so each instance holds a hidden reference to its InviteIncome.
     * memberStatus defaults to 0 and vertify to false.
     */
    public class Parent implements Serializable {
        private String telephone;
        private boolean vertify;
        private String nickName;
        private String headerPic;
        private int memberStatus;

        public int getMemberStatus() {
            return memberStatus;
        }

        public void setMemberStatus(int memberStatus) {
            this.memberStatus = memberStatus;
        }

        public void setVertify(boolean vertify) {
            this.vertify = vertify;
        }

        /**
         * Exposed as getVertify rather than isVertify. Bean tools that look only for is-prefixed
         * boolean getters will not pick it up under that name.
         */
        public boolean getVertify() {
            return vertify;
        }

        public String getHeaderPic() {
            return headerPic;
        }

        public String getNickName() {
            return nickName;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setHeaderPic(String headerPic) {
            this.headerPic = headerPic;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }
    }


}
