/*
 * Holds one row of invitee earnings: the invitee's contact and profile fields, a count, several
 * amounts and status flags. Most accessors pass values through unchanged. The telephone is the
 * exception: on both set and get it is forced to exactly 11 characters, with longer values cut and
 * shorter ones padded on the right with zeros.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;

public class InviteIncomeItem implements Serializable {
    private String telephone;
    private String nickName;
    private String headerPic;    // 头像
    /**
     * num, amount, type, blueAmount and channelAmount are boxed types, so they stay null when
     * unset, while memberStatus and vertify default to 0 and false. Unboxing one of the null
     * values into a primitive throws NullPointerException.
     */
    private Integer num;
    private Double amount;
    private Integer type;
    private String userToken;
    private int memberStatus;
    private boolean vertify;
    private Double blueAmount;     //蓝票奖励
    private Double channelAmount;

    public Double getChannelAmount() {
        return channelAmount;
    }

    public void setChannelAmount(Double channelAmount) {
        this.channelAmount = channelAmount;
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

    public Double getBlueAmount() {
        return blueAmount;
    }

    public void setBlueAmount(Double blueAmount) {
        this.blueAmount = blueAmount;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setVertify(boolean vertify) {
        this.vertify = vertify;
    }

    public boolean getVertify() {
        return vertify;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Repeats the setter's rule, so the result is always 11 characters. null gives eleven zeros,
     * "123456789012" gives "12345678901" and "1234" gives "12340000000".
     */
    public String getTelephone() {
        if (null == telephone) {
            return "00000000000";
        }
        if (telephone.length() > 11) {
            return telephone.substring(0, 11);
        }
        if (telephone.length() < 11) {
            // Appending eleven zeros ensures at least 11 characters before the cut, whatever the
            // shorter length is.
            return (telephone + "00000000000").substring(0, 11);
        }
        return telephone;
    }

    public Integer getNum() {
        return num;
    }

    public Integer getType() {
        return type;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    /**
     * null is stored as is, and getTelephone later turns it into the zero string. Non-null input
     * is normalized here, so an 11-character value passes through both methods untouched.
     */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
        if (null != telephone) {
            if (telephone.length() > 11) {
                this.telephone = telephone.substring(0, 11);
            } else if (telephone.length() < 11) {
                this.telephone = (telephone + "00000000000").substring(0, 11);
            }
        }
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
