package org.valdara.model;

/**
 * The WeChat SDK's authorisation answer (SendAuth.Resp) as JSON: the code to trade for a token.
 */
public class WxAuthResponse {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
