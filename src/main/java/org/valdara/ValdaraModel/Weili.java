/*
 * Data holder for one row of the value ranking. It keeps rank position, user token, nickname,
 * phone number, header picture, a double value, four int flags (vertify, memberStatus,
 * cityPartner, steward) and a JSONObject luckStar. Every field has a getter and a setter, and none
 * has logic.
 */
package org.valdara.ValdaraModel;

import org.json.JSONObject;

/**
 * A row of the value (微力) ranking. The lucky star is attached by the app, not read from the
 * server.
 */
public class Weili {

    /**
     * Set from outside; nothing here checks it against the row's place in a list.
     */
    private int rankIndex;
    private String userToken;
    private String nickName;
    /**
     * A String, so leading zeros and a plus sign survive.
     */
    private String phoneNumber;
    private String headerPic;
    /**
     * Double, so very large or fractional values may show binary rounding when displayed.
     */
    private double value;
    /**
     * An int here, while ConcernCover.ConcernItem keeps a field of the same name as a boolean, so
     * code that copies between the two must convert.
     */
    private int vertify;
    private int memberStatus;
    private int cityPartner;
    private int steward;
    /**
     * Kept as a raw org.json object, so readers use its get or opt methods rather than typed
     * fields; it is null until setLuckStar is called.
     */
    private JSONObject luckStar;

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getHeaderPic() {
        return headerPic;
    }

    public void setHeaderPic(String headerPic) {
        this.headerPic = headerPic;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getVertify() {
        return vertify;
    }

    public void setVertify(int vertify) {
        this.vertify = vertify;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public int getCityPartner() {
        return cityPartner;
    }

    public void setCityPartner(int cityPartner) {
        this.cityPartner = cityPartner;
    }

    public int getSteward() {
        return steward;
    }

    public void setSteward(int steward) {
        this.steward = steward;
    }

    public JSONObject getLuckStar() {
        return luckStar;
    }

    public void setLuckStar(JSONObject luckStar) {
        this.luckStar = luckStar;
    }
}
