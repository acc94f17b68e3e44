/*
 * Shows the user's delivery addresses from the server in a RecyclerView. The list loads once when
 * the page is created and again whenever the Integer 10 arrives on EventBus, which AddressActivity
 * posts after a save or delete. Tapping an item returns its fields to the caller with result code
 * 200 and closes the page, unless the page was opened with isFromMain set to true, in which case
 * taps do nothing. The add button opens AddressActivity as a plain start, so new entries appear
 * only through the event-driven reload.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModule.AddressAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

/**
 * 地址列表
 * * */
public class AddressListActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "OrderListActivity";

    private Button titleBack;

    private TextView titleMenu;

    private RecyclerView mRecyclerView;

    private AddressAdapter mAdpter;


    /**
     * The same list instance is handed to the adapter, so refreshes clear and refill it in place
     * and then notify the adapter.
     */
    private ArrayList<AddressItem> mData = new ArrayList<>();


    private SwipeRefreshLayout mRefresh;

    /**
     * True when the "isFromMain" extra is set; the page then only browses addresses and does not
     * return a selection.
     */
    private boolean mIsFromMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_list);

        initView();

    }

    private void initView() {

        mIsFromMain = getIntent().getBooleanExtra("isFromMain",false);

        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("收货地址管理");
        titleBack.setOnClickListener(this);

        mRecyclerView = (RecyclerView)findViewById(R.id.rv_content);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdpter = new AddressAdapter(this,mData);

        mRecyclerView.setAdapter(mAdpter);

        mRecyclerView.setNestedScrollingEnabled(false);

        mRefresh = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);

        // Pull-to-refresh is switched off, so reloads come only from onCreate and the EventBus
        // event.
        mRefresh.setEnabled(false);

        findViewById(R.id.add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AddressListActivity.this,AddressActivity.class);

                // Started without a request code, so any result AddressActivity sets is not
                // delivered here.
                startActivity(intent);
            }
        });


        mAdpter.setListener(new AddressAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {

                if (mIsFromMain){

                    return;

                }

                Intent intent = new Intent();

                // Guards against a position that refers to data since cleared by a reload.
                if (position >= mData.size()){

                    return;
                }
                AddressItem item = mData.get(position);

                if (item == null){

                    return;
                }

                intent.putExtra("name", item.getUserName());

                intent.putExtra("phone", item.getMobile());

                intent.putExtra("address", item.getDetailAddress());

                intent.putExtra("area", item.getAreaAddress());

                // The item's deliveryId is returned, not its id field.
                intent.putExtra("deliveryId",  item.getDeliveryId());


                setResult(200, intent);

                finish();
            }
        });


        getAddressList(1);

        // Registered after the first request is queued and unregistered in onDestroy; without
        // unregistering, EventBus would keep holding the finished activity.
        EventBus.getDefault().register(this);

    }


    /**
     * The body carries only userToken. The reply is expected as {"data":{"list":[...]}}, and if
     * data or list is missing the current items stay as they are.
     */
    private void getAddressList(int page){

        String getList = NetworkUtils.valdaraUrl + "/wallet/delivery/list";

        Map<String,Object> params = new HashMap<>();

        params.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonObject = new JSONObject(params);

        ValdaraApplication.getNetworkUtils().postJson(getList, jsonObject,new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {

                JSONObject jsonObject = result.optJSONObject("data");

                if (jsonObject == null){

                    return;

                }

                JSONArray array = jsonObject.optJSONArray("list");

                if (array == null){

                    return;

                }
                List<AddressItem> list = JSON.parseArray(array.toString(), AddressItem.class);

                // Clearing before adding makes each reload replace the list rather than append to
                // it.
                mData.clear();

                mData.addAll(list);

                mAdpter.notifyDataSetChanged();


            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){


            case R.id.title_back:

                finish();

                break;


        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }


    /**
     * Receives every event posted on the default bus; only an Integer equal to 10 triggers a
     * reload, and any other object is ignored.
     */
    @Subscribe
    public void onCommonEvent(Object object) {


        if (object instanceof Integer){

            if (10 == (int)object){

                getAddressList(0);

            }

        }

    }





    /**
     * Filled by fastjson from the list array, matching JSON keys to these property names; fields
     * missing from the JSON keep their defaults, such as 0 or null.
     */
    public static class AddressItem  {

        private int id;
        private String mobile;
        private String detailAddress;
        private String areaAddress;
        private String userName;
        private int defaultFlag;
        private String userToken;
        private int deliveryId;

        public int getDeliveryId() {
            return deliveryId;
        }

        public void setDeliveryId(int deliveryId) {
            this.deliveryId = deliveryId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getDetailAddress() {
            return detailAddress;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }

        public String getAreaAddress() {
            return areaAddress;
        }

        public void setAreaAddress(String areaAddress) {
            this.areaAddress = areaAddress;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getDefaultFlag() {
            return defaultFlag;
        }

        public void setDefaultFlag(int defaultFlag) {
            this.defaultFlag = defaultFlag;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }


}
