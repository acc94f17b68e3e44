/*
 * Shows the tracking history of one shipment. The carrier name and tracking number come in as
 * intent extras and are displayed at once; the carrier code and tracking number are then posted to
 * the express detail endpoint. Each entry of the nested data.data array in the reply becomes one
 * string made of its context and ftime joined by "<-->". These strings are appended to the list
 * given to the adapter, and the adapter is then notified once.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModule.ExpressTrackAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ExpressDetailActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "ExpressDetailActivity";

    private Button titleBack;
    private TextView titleMenu;
    private RecyclerView mListView;
    private ExpressTrackAdapter mAdapter;
    /**
     * The same list handed to the adapter at creation; it is only appended to, in the order the
     * server sends entries.
     */
    private List<String> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_detail);

        initView();
    }

    private void initView(){
        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("物流详情");
        titleBack.setOnClickListener(this);

        mListView = (RecyclerView) findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mAdapter = new ExpressTrackAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);

        // getStringExtra gives null for an absent extra, and that null is then shown and sent
        // unchanged.
        String expressCode = getIntent().getStringExtra("expressCode");
        String trackingNumber = getIntent().getStringExtra("trackingNumber");
        String expressCompany = getIntent().getStringExtra("expressCompany");
        TextView companyView = (TextView) findViewById(R.id.express_company);
        TextView trackingNumberView = (TextView) findViewById(R.id.order_detail);
        companyView.setText(expressCompany);
        trackingNumberView.setText(trackingNumber);

        // The request starts only after the adapter is attached, so the response always has a list
        // and adapter to update.
        getExpressDetail(expressCode, trackingNumber);
    }

    private void getExpressDetail(String expressCode, String trackingNumber){
        String url = NetworkUtils.valdaraUrl + "/wallet/express/detail";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("com", expressCode);
        params.put("num", trackingNumber);
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // A reply without a data object leaves the list empty and shows no message.
                if(data == null){
                    return;
                }
                JSONArray array = data.optJSONArray("data");
                // An empty or missing history array likewise ends quietly, with nothing added and
                // no refresh.
                if(array == null || array.length() == 0){
                    return;
                }
                for(int i=0;i<array.length();i++){
                    JSONObject track = array.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can end up shorter
                    // than the array.
                    if(track != null){
                        String context = track.optString("context");
                        String ftime = track.optString("ftime");
                        String time = track.optString("time");
                        // Each row is a single string, so context and ftime must stay joined by
                        // exactly "<-->".
                        mDatas.add(context+"<-->"+ftime);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the back button is registered with this listener, so only title_back is handled.
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }
}
