/*
 * Lets the user arrange subscribed and recommended channels. init sets up the title bar and
 * fetches the user's subscription data. The response is split into subscribed and unsubscribed
 * column names, recorded in nameToId and handed to initData, which fills ChannelView and registers
 * this activity as its listener. A tap on a channel posts a ChannelEvent and closes the screen.
 * channelFinish maps the final names back to ids through nameToId, posts them to the server, and
 * posts 6 on the default EventBus when the reply arrives.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.ChannelEvent;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;
import org.valdara.ValdaraWidget.ChannelView;

public class ChannelViewActivity extends AppCompatActivity implements ChannelView.ChannelClickListener {

    private String TAG = getClass().getSimpleName();
    private ChannelView channelView;
    /**
     * Starts at -1 and rises by one for each subscribed item whose editable is 0. Two such items
     * give 1; none leaves -1, and then setFixedChannel is not called. It is never reset, and init
     * runs once from onCreate.
     */
    private int fixChannelCount = -1;
    private TextView titleBack;
    private TextView titleMenu;
    /**
     * Maps column name to server id across both lists. A name found in both arrays keeps the id
     * from the unsubscribe array, because that array is read second. channelFinish needs this map
     * to turn the names it receives back into ids.
     */
    Map<String, Integer> nameToId = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_view);
        getSupportActionBar().hide();
        channelView = (ChannelView) findViewById(R.id.channelView);
        init();
    }

    /**
     * Returns without touching the view if either list is null. The response callback always
     * passes non-null lists, so a failed or empty response still builds the view with empty
     * groups. The LinkedHashMap keeps "我的频道" before "推荐频道".
     */
    private void initData(List<String> myChannelList, List<String> moreChannelList) {
        if (myChannelList == null || moreChannelList == null) {
            return;
        }
        String[] myList = new String[myChannelList.size()];
        myChannelList.toArray(myList);
        String[] moreList = new String[moreChannelList.size()];
        moreChannelList.toArray(moreList);

        Map<String, String[]> channels = new LinkedHashMap<String, String[]>();

        channels.put("我的频道", myList);
        channels.put("推荐频道", moreList);
        channelView.setChannels(channels);

        channelView.setItemState(1, 2);
        channelView.setItemState(1, 3);
        channelView.setItemState(5, 4);
        channelView.setItemState(7, 3);
        channelView.setItemState(0, 2);

        channelView.setChannelNormalBackground(R.drawable.bg_channel_normal);
        channelView.setChannelSelectedBackground(R.drawable.bg_channel_selected);
        channelView.setChannelFocusedBackground(R.drawable.bg_channel_focused);

        channelView.setOnChannelItemClickListener(this);
    }


    private void init() {
        titleBack = (TextView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("全部频道");

        // The base URL ends with '?', so the builder's query string is appended directly after it.
        String url = NetworkUtils.storeUrl + "/store/album/column/subscribe?";
        UrlParamBuilder paramBuilder = new UrlParamBuilder();
        paramBuilder.appendValid("userToken", CommonUtils.getUserToken());
        url += paramBuilder.toString();

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                List<String> myChannelList = new ArrayList<>();
                List<String> moreChannelList = new ArrayList<>();
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    JSONArray subscribeArray = data.getJSONArray("subscribe");
                    JSONArray unsubscribeArray = data.getJSONArray("unsubscribe");
                    if (subscribeArray != null) {
                        if (subscribeArray.length() > 0) {
                            for (int i = 0; i < subscribeArray.length(); i++) {
                                JSONObject subscribeItem = subscribeArray.getJSONObject(i);
                                if (subscribeItem == null) {
                                    continue;
                                }
                                int cId = subscribeItem.getInt("id");
                                String cName = subscribeItem.getString("columnName");
                                int editableVal = subscribeItem.getInt("editable");
                                // Items with editable 0 are counted as fixed channels. They are
                                // still added to the subscribed list like any other item.
                                if (editableVal == 0) {
                                    fixChannelCount++;
                                }
                                myChannelList.add(cName);
                                nameToId.put(cName, cId);
                            }
                        }
                        // Called only if at least one non-editable item was seen. It receives the
                        // count computed above, for example 1 for two such items.
                        if (fixChannelCount >= 0) {
                            channelView.setFixedChannel(fixChannelCount);
                        }
                    }
                    if (unsubscribeArray != null) {
                        if (unsubscribeArray.length() > 0) {
                            for (int i = 0; i < unsubscribeArray.length(); i++) {
                                JSONObject unsubscribeItem = unsubscribeArray.getJSONObject(i);
                                if (unsubscribeItem == null) {
                                    continue;
                                }
                                int cId = unsubscribeItem.getInt("id");
                                String cName = unsubscribeItem.getString("columnName");
                                moreChannelList.add(cName);
                                nameToId.put(cName, cId);
                            }
                        }
                    }
                } catch (JSONException e) {
                } finally {
                    // The finally block runs after the early return for null data and after a
                    // JSONException. initData therefore always receives whatever names were
                    // collected up to that point.
                    initData(myChannelList, moreChannelList);
                }
            }
        });
    }


    @Override
    public void channelItemClick(int channelId, String channelName) {
        Log.e(TAG, channelId + ".." + channelName);
        ChannelEvent event = new ChannelEvent();
        event.channelId = channelId;
        event.channelName = channelName;
        // The event goes to the default EventBus before finish(), so subscribers get the chosen id
        // and name even though the screen then closes.
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void channelFinish(List<String> values) {
        Log.e(TAG, values.toString());
        List<Integer> ids = new ArrayList<>();
        JSONObject params = new JSONObject();
        JSONArray subtypeArray = new JSONArray();
        for (String name : values) {
            Integer cId = nameToId.get(name);
            ids.add(cId);
            subtypeArray.put((int)cId);
        }
        try {
            params.put("userToken", CommonUtils.getUserToken());
            params.put("channels", subtypeArray);
        } catch (Exception e) {
        }
        String url = NetworkUtils.storeUrl + "/store/album/column/subscribe";
        ValdaraApplication.getNetworkUtils().postJson(url, params, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Posted only when the server replies through this listener.
                EventBus.getDefault().post(6);
            }
        });
    }

}
