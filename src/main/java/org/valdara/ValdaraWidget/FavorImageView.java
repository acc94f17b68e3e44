/*
 * Image view that shows and toggles whether an app item is in the user's collection. A static map
 * from app id to a 0/1 flag is shared by every instance; setAppItem seeds it from the item, and a
 * click sends a PUT to collect or a DELETE to remove depending on the flag. A successful response
 * updates the map and posts a CollectionEvent, which every registered instance receives through
 * EventBus, recording the flag and redrawing its background when the id matches its item.
 */
package org.valdara.ValdaraWidget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class FavorImageView extends AppCompatImageView {

    private Context context = null;
    private AppItem appItem = null;
    private String tag = "FavorImageView";
    /**
     * Static so the flag outlives view recycling and is shared by all instances; entries are never
     * removed.
     */
    private static HashMap<Integer, Integer> collectionStates = new HashMap<Integer, Integer>();

    public FavorImageView(Context context) {
        super(context);
        this.context = context;
    }
    public FavorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public FavorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setAppItem(AppItem appItem) {
        // A null item is ignored and the previous one stays.
        if (appItem == null) return;

        this.appItem = appItem;

        setOnClickListener(clickListener);

        int appID = this.appItem.getId();
        int isCollected = this.appItem.getAppCollection();

        if (FavorImageView
                .collectionStates == null) {
            FavorImageView.collectionStates = new HashMap<Integer, Integer>();
        }
        // Only the first item seen for an id seeds the map, so a flag changed later by a response
        // or event wins over the item's own value.
        if (!FavorImageView.collectionStates.containsKey(appID)) {
            FavorImageView.collectionStates.put(appID, isCollected);
        }

        // Unregister first because EventBus throws when a registered subscriber registers again,
        // and setAppItem can run many times on one view.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        updateBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is restored on reattach only once an item is set, since updateBackground
        // reads it.
        if (appItem != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            updateBackground();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The drawable comes from the shared map, not the item, so it reflects the latest response.
     */
    private void updateBackground() {

        if (FavorImageView.collectionStates.get(appItem.getId()) == 1) { // 已收藏
            setBackground(this.context.getDrawable(R.drawable.product_collected));
        } else { // 未收藏
            setBackground(this.context.getDrawable(R.drawable.product_uncollect));
        }
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (appItem == null || FavorImageView.collectionStates == null) return;

            // Clicks for an id not yet seeded in the map do nothing.
            if (!FavorImageView.collectionStates.containsKey(appItem.getId())) return;

            int isCollect = FavorImageView.collectionStates.get(appItem.getId());
            // 0 means not collected, so the click collects; any other value removes it.
            if (isCollect == 0) {
                requestCollect();
            } else {
                requestCancelCollect();
            }

        }
    };

    @Subscribe
    public void onCommonEvent(Object event) {
        if (event instanceof CollectionEvent) {
            CollectionEvent collectionEvent = (CollectionEvent) event;

            if (collectionEvent == null) return;

            // Every instance stores the flag, even for other ids, keeping the map current for
            // views bound later.
            FavorImageView.collectionStates.put(collectionEvent.appId, collectionEvent.collected);

            if (appItem != null && appItem.getId() == collectionEvent.appId) {
                updateBackground();
            }

        }
    }

    /**
     * Created by the request callbacks below; holds the app id and its new 0/1 flag.
     */
    public class CollectionEvent {
        int appId;
        int collected;
    }

    /**
     * add the app into collection list
     */
    private void requestCollect() {
        if (appItem == null) return;
        final AppItem item = appItem;

        String body = ValdaraApplication.getNetworkUtils().buildStoreApplicationBody(appItem.getId(), CommonUtils.getUserToken(), appItem.getClientType());
        // The map changes only after the server answers; errors are logged and leave flag and
        // drawable unchanged.
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.PUT, NetworkUtils.collectUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(tag, response.toString());
                Toast.makeText(context, R.string.to_collect, Toast.LENGTH_SHORT).show();

                FavorImageView.collectionStates.put(item.getId(), 1);

                CollectionEvent event = new CollectionEvent();
                event.appId = item.getId();
                event.collected = 1;
                EventBus.getDefault().post(event);
                // Reports the collect action; a positive result shows the reward amount when the
                // context is an Activity and refreshes token and contribution.
                CommonUtils.submitAction(item.getBundleId(), "Collect_App", new CommonUtils.OnResultListener() {
                    @Override
                    public void onResult(int val) {
                        LogUtils.error(tag, "reward onResult " + val);
                        if (val > 0) {
                            if(context instanceof Activity){
                                CommonUtils.showRewardView((Activity)context, null, "+" + val + " "
                                        + context.getResources().getString(R.string.zone_valdara_value));
                            }
                            CommonUtils.refreshTokenAndContribution();
                        }
                    }
                });
                // Posts a bare Integer 0 to all subscribers; onCommonEvent here ignores it because
                // it is not a CollectionEvent.
                EventBus.getDefault().post(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(tag, error.toString());

            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void requestCancelCollect() {
        final int appID = appItem.getId();
        LogUtils.debug(tag, "appID = " + appID);
        // Removal is a DELETE to a URL built from token, app id and client type, with no body.
        String url = ValdaraApplication.getNetworkUtils().buildDeleteUrl(CommonUtils.getUserToken(), appID, appItem.getClientType());

        LogUtils.debug(tag, url);

        ValdaraStringRequest request = new ValdaraStringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.error(tag, response.toString());
                Toast.makeText(context, R.string.cancel_to_collect, Toast.LENGTH_SHORT).show();

                FavorImageView.collectionStates.put(appID, 0);

                CollectionEvent event = new CollectionEvent();
                event.appId = appID;
                event.collected = 0;
                EventBus.getDefault().post(event);

                EventBus.getDefault().post(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                LogUtils.error(tag, " e = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }


}
