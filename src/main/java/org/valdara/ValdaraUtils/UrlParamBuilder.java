/*
 * Builds a query string of the form key=value&key=value, without a leading "?", URL-encoding both
 * sides unless told not to.
 */
package org.valdara.ValdaraUtils;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlParamBuilder {
    private StringBuilder buffer = new StringBuilder();

    private boolean encode = true;

    public UrlParamBuilder(boolean encode) {
        this.encode = encode;
    }

    public UrlParamBuilder() {
        this(true);
    }

    /**
     * Skips an empty key or value, "null" in any case and "-1", so appendInt("page", -1) adds
     * nothing.
     */
    public UrlParamBuilder appendValid(String key, String value) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)|| "-1".equals(value)){
            return this;
        }
        return appendParam(key, value);
    }

    public UrlParamBuilder appendInt(String key, int value) {
        return appendValid(key,String.valueOf(value));
    }

    public  UrlParamBuilder appendParam(String key ,String value){
        // The "&" separator goes before every pair except the first.
        if(buffer.length() > 0){
            buffer.append("&");
        }
        if(encode){
            // URLEncoder.encode(String) uses the platform default charset; "a b" becomes "a+b".
            buffer.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));
        } else {
            buffer.append(key + "=" + value);
        }
        return  this;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * The copy gets its own buffer and encode flag, so later appends to either builder leave the
     * other unchanged.
     */
    public UrlParamBuilder copy(){
        UrlParamBuilder builder = new UrlParamBuilder(this.encode);
        builder.buffer = new StringBuilder(this.toString());
        return  builder;
    }
}
