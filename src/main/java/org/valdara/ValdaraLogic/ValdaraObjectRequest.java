/*
 * Volley JSON-object request that sends the app's own headers. getHeaders builds a new map on
 * every call, so base-class headers are not included. The map holds the version code
 * (ValdaraApplication.getInstance() must already be set), a fixed platform "0", the device brand
 * and model, the shared sensor string, and a channel flag.
 */
package org.valdara.ValdaraLogic;

import android.os.Build;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valdara.ValdaraUtils.CommonUtils;

public class ValdaraObjectRequest extends JsonObjectRequest {
    /**
     * Static and shared by every request, and read each time headers are built, so changing it
     * affects all later requests.
     */
    public static String sensor = "0,0,0";

    public ValdaraObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    public ValdaraObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public ValdaraObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", ""+ CommonUtils.getVersionCode(ValdaraApplication.getInstance()));
        headers.put("platform", ""+0);
        // BRAND and MODEL joined by a single comma with no space.
        headers.put("brand", Build.BRAND+","+Build.MODEL);
        headers.put("sensor", sensor);

        if(CommonUtils.isOldVersion()){
            headers.put("channel", ""+1);
        }else{
            headers.put("channel", ""+0);
        }

        return headers;
    }
}
