/*
 * Volley string request whose getHeaders returns a fresh map holding only version, platform and
 * channel; unlike the object request, it sends no brand or sensor headers.
 */
package org.valdara.ValdaraLogic;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.valdara.ValdaraUtils.CommonUtils;

public class ValdaraStringRequest extends StringRequest {
    public ValdaraStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public ValdaraStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", ""+ CommonUtils.getVersionCode(ValdaraApplication.getInstance()));
        headers.put("platform", ""+0);

        // channel is "1" when CommonUtils.isOldVersion() is true and "0" otherwise.
        if(CommonUtils.isOldVersion()){
            headers.put("channel", ""+1);
        }else{
            headers.put("channel", ""+0);
        }

        return headers;
    }
}
