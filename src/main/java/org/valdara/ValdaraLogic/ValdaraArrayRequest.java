package org.valdara.ValdaraLogic;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.ValdaraUtils.CommonUtils;

public class ValdaraArrayRequest extends JsonArrayRequest {

    public ValdaraArrayRequest(int method, String url, String requestBody, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    public ValdaraArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public ValdaraArrayRequest(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public ValdaraArrayRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
    /**
     * Builds a fresh map on every call, so no base-class headers are sent. The version lookup
     * needs ValdaraApplication.getInstance() to be set, which happens in initServices. platform is
     * always "0". channel is "1" for old versions, otherwise "0".
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("version", ""+ CommonUtils.getVersionCode(ValdaraApplication.getInstance()));
        headers.put("platform", ""+0);
        if(CommonUtils.isOldVersion()){
            headers.put("channel", ""+1);
        }else{
            headers.put("channel", ""+0);
        }

        return headers;
    }

}
