/*
 * Builds a query string such as a=1&b=2 in a StringBuilder, adding & only between pairs. With
 * encoding on, which is the default, names and values pass through URLEncoder, so a value a b
 * becomes a+b. append drops a pair with an empty name or value, a value of null in any case, or
 * -1. appendIgnoreCheck adds pairs without those checks.
 */
package org.valdara.ValdaraUtils;

import android.text.TextUtils;

import java.net.URLEncoder;

public class ParamsSplice {

    private StringBuilder params = new StringBuilder();

    private boolean isEncode = true;

    public ParamsSplice(boolean encode) {
        this.isEncode = encode;
    }

    public ParamsSplice() {
        this(true);
    }

    public ParamsSplice append(String name, String value) {
        if (TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(value) ||
                "null".equalsIgnoreCase(value) ||
                "-1".equals(value)) return this;
        return appendIgnoreCheck(name, value);
    }

    public ParamsSplice append(String name, int value) {
        // An int -1 becomes the string -1 and is dropped by the check above.
        return append(name, String.valueOf(value));
    }

    public ParamsSplice append(String name, long value) {
        if (value == -1) return this;
        return append(name, String.valueOf(value));
    }

    public ParamsSplice appendIgnoreCheck(String name, String value) {
        if (params.length() > 0) {
            params.append("&");
        }
        if (isEncode) {
            params.append(URLEncoder.encode(name) + "=" + URLEncoder.encode(value));
        } else {
            params.append(name + "=" + value);
        }
        return this;
    }

    public ParamsSplice appendIgnoreCheck(String name, int value) {
        return appendIgnoreCheck(name, String.valueOf(value));
    }

    public ParamsSplice appendIgnoreCheck(String name, long value) {
        return appendIgnoreCheck(name, String.valueOf(value));
    }

    @Override
    public String toString() {
        return params.toString();
    }

    /**
     * The copy keeps this instance's encoding setting.
     */
    public ParamsSplice copy() {
        ParamsSplice paramsSplice = new ParamsSplice(isEncode);
        // A fresh builder, so appends to the copy leave this one unchanged.
        paramsSplice.params = new StringBuilder(toString());
        return paramsSplice;
    }

}
