/*
 * Shows a rotating bar of short messages with an avatar, fetched page by page from the wallet
 * scrollbar endpoint, and opens a screen matching the shown item's type when tapped. A Timer fires
 * every 5 seconds and posts a message to scrollHandler. The handler alternates between showing the
 * next item and hiding the bar, so each item is visible for one tick and hidden for the next. When
 * the index runs past the loaded page, the handler requests the next page through getData, which
 * clears the list until the response arrives. An ad record fetched once at construction backs type
 * 3 taps.
 */
package org.valdara.ValdaraWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class InfoBarView extends RelativeLayout {
    private String logTag = "InfoBarView";
    private View rootView;
    /**
     * Null while detached; onAttachedToWindow treats null as the signal to restart.
     */
    Timer scrollTimer;
    /**
     * Sent as a query filter only when positive.
     */
    private int type = 0;
    private String productCode;
    private JSONArray scrollItems = null;
    /**
     * Starts at -1 so the first show tick, which increments before reading, displays index 0.
     */
    private int currentIndex = -1;
    /**
     * Tracks the show/hide phase of the cycle. It is separate from the view's actual visibility,
     * which getData's empty response also changes directly.
     */
    private int visibilityState = View.INVISIBLE;
    /**
     * Stays null until the ad request returns; type 3 taps do nothing before then.
     */
    private JSONObject adInfo = null;

    /**
     * A Handler built without an explicit Looper binds to the thread that constructs the view, so
     * handleMessage runs there while the Timer thread only sends messages.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(visibilityState == View.INVISIBLE && scrollItems != null) {
                visibilityState = View.VISIBLE;
                currentIndex++;

                // The index has already advanced, so a destroyed activity skips this item and
                // leaves the phase VISIBLE; the next tick then takes the hide branch.
                if(((Activity)getContext()).isDestroyed()) {
                    return;
                }

                // Example: with a page of 20 items, indexes 0 through 19 appear on alternating
                // ticks. The next show tick reaches 20, fails this check and falls through to
                // loading more.
                if (scrollItems != null && scrollItems.length() > currentIndex && currentIndex >=0) {
                    JSONObject item = scrollItems.optJSONObject(currentIndex);
                    if(item != null) {
                        String content = item.optString("scrollText");
                        TextView view = (TextView) findViewById(R.id.content);
                        view.setText(content);
                        setVisibility(visibilityState);

                        String headUrl = item.optString("pic");
                        ImageView icon = (ImageView) findViewById(R.id.head_icon);
                        CommonUtils.loadCircleImage(getContext(), icon, headUrl);
                    }
                } else {
                    // getData clears scrollItems at once, so every tick until the response arrives
                    // takes the hide branch.
                    if(scrollItems != null && scrollItems.length() >0) {
                        //load more
                        getData();
                    }
                }

            } else {
                visibilityState = View.INVISIBLE;
                setVisibility(visibilityState);
            }
        }
    };

    public InfoBarView(Context context) {
        super(context);
        initView(context);
    }

    public InfoBarView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InfoBarView(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public InfoBarView(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The timer and the ad request start as soon as the view is constructed, before it is
     * attached. The message list itself loads only when a caller invokes refresh or getData.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_infobar_view, this);
        setVisibility(View.INVISIBLE);

        startScrollTimer();

        getAdData();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex can be -1 right after getData; optJSONObject returns null for an
                // out-of-range index, so the null check below covers that case.
                if(scrollItems == null || currentIndex >= scrollItems.length()) {
                    return;
                }
                JSONObject item = scrollItems.optJSONObject(currentIndex);
                if(item == null) {
                    return;
                }
                // This local type shadows the field. 0 opens goods detail by appId, 1 and 2 open
                // fixed screens, 3 opens the fetched ad in the browser, and 6 and 7 open goods
                // detail with productPriceId as configId. Types 4, 5 and unknown types do nothing.
                int type = item.optInt("type");
                int appId = item.optInt("appId");
                int productPriceId = item.optInt("productPriceId");
                if(type == 0) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", appId);
                    getContext().startActivity(intent);
                } else if(type == 1) {
                    Intent intent = new Intent (getContext(), PlusMemberActivity.class);
                    getContext().startActivity(intent);
                } else if(type == 2) {
                    Intent intent = new Intent(getContext(), RechangeActivity.class);
                    getContext().startActivity(intent);
                } else if(type == 3) {
                    if(adInfo == null) {
                        return;
                    }
                    // Uses the ad from getAdData, not the item's own fields. The ad's kernel
                    // description fills both the kernel and desc extras, and tokenUrl is added
                    // only when non-empty.
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("id", adInfo.optInt("id"));
                    intent.putExtra("url", adInfo.optString("externalLink"));
                    intent.putExtra("title", adInfo.optString("adName"));
                    intent.putExtra("icon", adInfo.optString("adLogo"));
                    intent.putExtra("type", "WEB_APP");
                    intent.putExtra("packageName", adInfo.optString("bundleId"));
                    intent.putExtra("kernel", adInfo.optString("adKernelDesc"));
                    intent.putExtra("desc", adInfo.optString("adKernelDesc"));
                    intent.putExtra("contentType", adInfo.optInt("contentType"));
                    String tokenUrl = adInfo.optString("tokenUrl");
                    if (!TextUtils.isEmpty(tokenUrl)) {
                        intent.putExtra("tokenUrl", tokenUrl);
                    }
                    getContext().startActivity(intent);
                } else if(type == 4) {
                } else if(type == 5) {
                } else if(type == 6) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", appId);
                    intent.putExtra("configId", productPriceId);
                    getContext().startActivity(intent);
                } else if(type == 7) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", appId);
                    intent.putExtra("configId", productPriceId);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private void startScrollTimer() {
        scrollTimer = new Timer();
        // The first run happens at once, then every 5000 ms; the task runs on the Timer's
        // background thread, so it only posts a message.
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                scrollHandler.sendMessage(message);
            }
        }, 0, 5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already started a timer, so the first attach finds it non-null and
        // starts no second one; only re-attaching after a detach restarts it.
        if (scrollTimer == null) {
            startScrollTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the timer and then dropping queued messages stops the cycle while detached;
        // nulling the field lets onAttachedToWindow restart it.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void getAdData() {
        String url = NetworkUtils.storeUrl + "/store/lottery/ad";
        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                // optJSONObject gives null when the response has no data object, so adInfo can be
                // null even after the response.
                adInfo = jsonObject.optJSONObject("data");
            }
        });
    }

    public void setProductCode(String code) {
        this.productCode = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void refresh() {
        getData();
    }

    /**
     * Builds the query from the optional type and productCode filters, adds lastId from the last
     * loaded item for paging, and always asks for 20 items. Example: type 2, productCode "A1" and
     * a last item id of 57 give "type=2&productCode=A1&lastId=57&pageSize=20" after the question
     * mark.
     */
    public void getData() {
        String url = NetworkUtils.valdaraUrl + "/wallet/scrollbar/pageList?";
        String params = "";
        if(type > 0) {
            params = "type="+type+"&";
        }

        if(productCode != null) {
            params += "productCode="+productCode+"&";
        }

        if(scrollItems != null) {
            // scrollItems is only ever stored when non-empty, so length() - 1 is a valid index
            // here.
            int lastId = scrollItems.optJSONObject(scrollItems.length()-1).optInt("id");
            params += "lastId="+lastId+"&";
        }

        params += "pageSize=20";

        // Once the response arrives, the next show tick starts again from index 0.
        currentIndex = -1;

        scrollItems = null;

        url = url + params;

        ValdaraApplication.getNetworkUtils().getJson(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                JSONArray data = jsonObject.optJSONArray("data");
                // An empty page hides the bar and leaves scrollItems null, so the cycle stays
                // hidden and paging stops until getData is called again.
                if(data == null || data.length()==0) {
                    setVisibility(View.INVISIBLE);
                } else {
                    scrollItems = data;
                }
            }
        });
    }
}
