/*
 * Lists the user's collected apps for one category, loaded page by page from a POST endpoint into
 * a list shared with the adapter. The type passed to setType before the view is created picks both
 * the category ids sent and the adapter: type 3 uses a plain pair adapter, and the other types use
 * a swipe-to-delete adapter with load-more on scroll. Network callbacks append items and post a
 * message to a handler, which clears the loading flag and refreshes the empty image and adapters.
 * An EventBus integer event resets paging and reloads from page one, and a generation counter
 * drops responses that belong to the load it replaced.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraLogic.ValdaraStringRequest;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModule.AppCollectionAdapter;
import org.valdara.ValdaraModule.ProductPairAdapter;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraWidget.SwipeItemLayout;

public class CollectFragment extends BaseFragment{
    private View rootView;
    private Activity activity;
    private RecyclerView collectionRecycler;
    private LinearLayoutManager layoutManager;
    private AppCollectionAdapter collectionAdapter;
    private ProductPairAdapter pairAdapter;
    private Handler handler;
    /**
     * True while a page request started by scrolling is outstanding; cleared by either handler
     * message or by a failed request.
     */
    private boolean loading;
    /**
     * lastVisiblePosition is refreshed on every scroll; total is the server's count from the
     * latest response, compared with items.size() to decide whether more pages exist.
     */
    private int lastVisiblePosition, total;
    private ImageView emptyImage;
    private String tag = "CollectFragment";
    private List<AppItem> items = new ArrayList<>();
    /**
     * Becomes false once items holds at least total entries and is set back to true by
     * onCommonEvent; while false, scrolling requests no further pages.
     */
    private boolean hasMore = true;
    /**
     * page is the next page to request and advances only when a response is appended; type
     * defaults to 2, which sends category id "1".
     */
    private int page = 1, type = 2;
    /**
     * Incremented on each reset; every request keeps the value current when it was made, and its
     * response is ignored if the value has since moved on.
     */
    private int loadGeneration = 0;
    private boolean userVisible = false;
    /**
     * Must be called before onCreateView, because initViews reads type once to choose the adapter
     * and loadCollection reads it for every request.
     */
    public void setType(int type) {
        this.type = type;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, setup and the first page load happen only for the first view; later calls
        // return the cached view.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.activity_app_collect, container, false);
            initViews(rootView);
            loadCollection();
        }
        // 缓存的rootView需要判断是否已经被加过parent,如果有则需要从parent中删除
        ViewGroup parent =  (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    private void initViews(View rootView){
        rootView.findViewById(R.id.layout_title).setVisibility(View.GONE);
        View greyLine = rootView.findViewById(R.id.grey_line);
        emptyImage = (ImageView) rootView.findViewById(R.id.no_content);
        collectionRecycler = (RecyclerView)rootView.findViewById(R.id.rv_collection);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        collectionRecycler.setLayoutManager(layoutManager);

        // Type 3 uses ProductPairAdapter with no swipe handling and no delete listener; every
        // other type gets swipeable rows whose delete action goes through deleteItem.
        if (type == 3) {
            pairAdapter = new ProductPairAdapter(activity,items);
            collectionRecycler.setAdapter(pairAdapter);
        } else {
            collectionRecycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(activity));
        collectionAdapter = new AppCollectionAdapter(activity,items);
        collectionRecycler.setAdapter(collectionAdapter);
        collectionRecycler.setItemAnimator(new DefaultItemAnimator());
        collectionAdapter.setDeleteListener(new AppCollectionAdapter.DeleteListener() {
            @Override
            public void onClick(int position) {
                deleteItem(position);
            }
        });}

        // Load-more works only with collectionAdapter: with the pair adapter the listener returns
        // at once, so type 3 shows only the pages requested on creation or reset.
        collectionRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //更新加载状态
                if (collectionAdapter == null){
                    return;
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            //正在加载的时候，不去触发下一次操作
                            && lastVisiblePosition + 1 == collectionAdapter.getItemCount()
                            && !loading && hasMore){
                        // loading is set before the request is queued, so repeated idle events do
                        // not start duplicate requests. It is cleared by the handler messages below
                        // or by a failed request.
                        loading = true;
                        loadCollection();
                        // Footer state 2 is applied once the request is queued; message 2 later
                        // switches it to 3 when the last page has arrived.
                        if (collectionAdapter != null) {
                            collectionAdapter.setFooterState(2);
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Handler() binds to the looper of the thread running initViews, the main thread, so the
        // view updates in handleMessage run there. Message 1 means more pages remain and refreshes
        // the adapters; message 2 means the last page has arrived.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        updateEmptyState();
                        loading = false;
                        CommonUtils.hideLoading(activity);
                        if (collectionAdapter != null) {
                            collectionAdapter.notifyDataSetChanged();
                        }
                        if (pairAdapter != null) {
                            pairAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        updateEmptyState();
                        loading = false;
                        CommonUtils.hideLoading(activity);
                        if (collectionAdapter != null) {
                            collectionAdapter.setFooterState(3);
                        }
                        if (pairAdapter != null) {
                            pairAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        // Registration happens once, with the first view, and is undone in onDestroy;
        // onCommonEvent receives events only while registered.
        EventBus.getDefault().register(this);
    }
    /**
     * Shows the empty image in place of the list whenever items is empty, for example after the
     * last delete or after a reset that returns nothing.
     */
    private void updateEmptyState() {
        if (items.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            collectionRecycler.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.GONE);
            collectionRecycler.setVisibility(View.VISIBLE);
        }
    }
    private void loadCollection(){
        // Category ids by type: 1 sends "2", 3 sends "46,77", and any other type, including the
        // default 2, sends "1".
        String categoryId = "1";
        if (type == 1) {
            categoryId = "2";
        }else if (type == 3) {
            categoryId = "46,77";
        }
        final HashMap<String,Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("current", page);
        params.put("pageSize", NetworkUtils.defaultPageSize);
        params.put("categoryId", categoryId);
        JSONObject jsonObject = new JSONObject(params);
        // Snapshot of loadGeneration for the staleness check in handleCollection.
        final int generation = loadGeneration;

        ValdaraObjectRequest collectionRequest = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.collectionListUrl, jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                handleCollection(jsonObject);
            }
            private void handleCollection(JSONObject jsonObject) {
                // The loading indicator is hidden before the generation check, so a stale response
                // still hides it.
                CommonUtils.hideLoading(activity);
                if (generation != loadGeneration) {
                    return;
                }
                // A response without a "list" array returns early, with no handler message sent
                // and paging left unchanged.
                if (jsonObject.optJSONArray("list") == null) {
                    return;
                }
                List<AppItem> appInfoList = JSON.parseArray(jsonObject.optJSONArray("list").toString(), AppItem.class);
                total = jsonObject.optInt("total");
                for (AppItem item : appInfoList) {
                    item.setAppCollection(1);
                }
                // Items are appended only while fewer than total are held, and page advances with
                // them. Example: with total 25 and 20 held, the next page is appended and page
                // moves on; if that brings items to 25 or more, hasMore becomes false and message
                // 2 is sent. A total of 0 appends nothing and sends message 2, so the empty image
                // shows.
                if (items.size() < total) {
                    items.addAll(appInfoList);
                    page++;
                }
                // 判断是否有更多数据
                Message message = Message.obtain();
                if (items.size() >= total) {
                    hasMore = false;
                    message.what = 2;
                } else {
                    message.what = 1;
                }
                handler.sendMessage(message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure page and items stay as they were, and clearing loading lets the next
                // idle scroll at the end of the list request the same page again.
                CommonUtils.hideLoading(activity);
                loading = false;
                LogUtils.error(tag, error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(collectionRequest);
    }
    private void deleteItem(final int position) {
        // The item at position is captured when the request is made, and that same item is removed
        // when the request succeeds.
        final AppItem target = items.get(position);
        // The store application id comes from the item's new-version info and, together with the
        // user token and the item's client type, builds the DELETE URL.
        int appId = items.get(position).getNewVersionInfo().getStoreApplicationId();
        LogUtils.debug(tag,"appID = " + appId);
        String url = ValdaraApplication.getNetworkUtils().buildDeleteUrl(CommonUtils.getUserToken(), appId,items.get(position).getClientType());
        LogUtils.debug(tag, url);

        final ValdaraStringRequest request = new ValdaraStringRequest(Request.Method.DELETE, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleDelete((String)response);
            }
            private void handleDelete(String response) {
                // The list changes only after the server confirms the delete; a failed delete is
                // logged and the row stays.
                items.remove(target);
                if (collectionAdapter != null) {
                    collectionAdapter.notifyDataSetChanged();
                }
                if (pairAdapter != null){
                    pairAdapter.notifyDataSetChanged();
                }
                updateEmptyState();
                LogUtils.debug(tag, response.toString());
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Any Integer from 0 to 3 triggers a reset and reload; other Integer values and non-Integer
     * events are ignored.
     */
    @Subscribe
    public void onCommonEvent(Object object){
        if (object instanceof Integer){
            LogUtils.error(tag,"onCommonEvent init data "+type );
            int eventCode = (int) object;
            if (eventCode == 0 || 1 == eventCode || 2 == eventCode || 3 == eventCode) {
                page = 1;
                hasMore = true;
                // Paging state and items are reset before reloading from the first page. A page
                // still in flight is dropped when it answers.
                items.clear();
                loadGeneration++;
                if (collectionAdapter != null) {
                    collectionAdapter.notifyDataSetChanged();
                }
                if (pairAdapter != null) {
                    pairAdapter.notifyDataSetChanged();
                }
                loadCollection();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
