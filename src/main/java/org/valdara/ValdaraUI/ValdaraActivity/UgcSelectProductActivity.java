/*
 * Lets the user pick products from a paged recommended list or from keyword search results, and
 * hands the picks back to the caller through AppCache. Both on-screen lists use MyAdapter: the
 * product list reads mDatas, the selection list reads mSelectDatas, and a change made in one
 * refreshes the other. More pages load when the get_more view scrolls into sight. pageNo, mMode,
 * mCurrentKeyword and mIsFinished tell loadmore what to fetch next. isProcess and mRequestSeq make
 * sure that callbacks from a superseded request do not change the lists.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.cache.AppCache;

public class UgcSelectProductActivity extends AppCompatActivity {

    private Button mTitleback;
    private TextView mPublish;

    /**
     * view
     */
    private TextView titleHead;
    private RecyclerView mSelectListView;
    private RecyclerView mProductListView;
    private MyAdapter mSelectAdapter;
    private MyAdapter mProductAdapter;
    private EditText mEditSearch;
    private TextView mViewGetMore;

    /**
     * data
     */

    private String TAG = "UgcSelectProductActivity";
    private List<AppItem> mDatas = new ArrayList<>();
    /**
     * Picks keyed by product id, each value a ProductItem. Insertion order is kept, so the
     * selection list shows picks in the order they were made, and picking an id twice cannot add a
     * second entry.
     */
    Map<Integer, Object> mSelectDatas = new LinkedHashMap<>();

    /**
     * Tells a MyAdapter which list it serves, and so which layout it inflates and which collection
     * it reads.
     */
    public final int TYPE_SELECT = 1;
    public final int TYPE_PRODUCT = 2;

    private int mMode = 0; // 0 推荐列表 1 搜索列表
    /**
     * One-based index of the last page requested for the current list. loadmore raises it before
     * requesting, and a failed recommend request lowers it again.
     */
    private int pageNo;
    /**
     * Number of products the caller already holds, from the "current" extra. It counts toward the
     * limit of 20 together with the new picks.
     */
    private int mCurrent = 0;
    private String mCurrentKeyword = null;
    private NestedScrollView mScroller;

    /**
     * True while a request is pending. getSearchData refuses to start another while it is set, and
     * loadmore refuses to page.
     */
    private boolean isProcess = false;
    /**
     * Raised by every recommend or search request. Each callback compares it with the value it
     * captured, so only the latest request may touch the lists or the flags.
     */
    private int mRequestSeq = 0;
    /**
     * Set once a page arrives with fewer items than PAGE_SIZE, meaning the list is complete. It
     * stays set until a new recommend or search list starts.
     */
    boolean mIsFinished = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_product);
        init();
    }

    private void init() {
        mCurrent = getIntent().getIntExtra("current", 0);
        getSupportActionBar().hide();
        // Keeps the keyboard closed when the screen opens, so the search field does not grab focus
        // over the lists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mTitleback = findViewById(R.id.title_back);
        mTitleback.setVisibility(View.VISIBLE);
        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPublish = findViewById(R.id.title_save);
        mPublish.setVisibility(View.VISIBLE);
        mPublish.setText("确定");
        // Cleared on entry, so the cache is only filled when the confirm button is pressed.
        // Leaving with the back button leaves it null.
        AppCache.intCache = null;
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCache.intCache = mSelectDatas;
                // Result code 200 is not RESULT_OK, so the caller has to test for 200 to know that
                // AppCache.intCache holds the picks.
                setResult(200);
                finish();
            }
        });

        mSelectListView = findViewById(R.id.product_select_list_view);
        mSelectListView.setLayoutManager(new LinearLayoutManager(UgcSelectProductActivity.this,
                LinearLayoutManager.VERTICAL, false));
        mSelectAdapter = new MyAdapter(TYPE_SELECT);
        mSelectListView.setAdapter(mSelectAdapter);
        // Both lists scroll as part of the outer NestedScrollView. This way the scroller's change
        // listener sees every scroll and can detect when get_more comes into view.
        mSelectListView.setNestedScrollingEnabled(false);

        mProductListView = findViewById(R.id.product_list_view);
        mProductListView.setLayoutManager(new LinearLayoutManager(UgcSelectProductActivity.this,
                LinearLayoutManager.VERTICAL, false));
        mProductAdapter = new MyAdapter(TYPE_PRODUCT);
        mProductListView.setAdapter(mProductAdapter);
        mProductListView.setNestedScrollingEnabled(false);

        titleHead = findViewById(R.id.product_head);

        mEditSearch = findViewById(R.id.search_input);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action or a key-down event, with non-empty text, starts a
                // search. Other editor actions are left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getAction() != KeyEvent.ACTION_DOWN) || TextUtils.isEmpty(mEditSearch.getText().toString())) {
                    return false;
                }
                searchProduct();
                return true;
            }
        });
        mViewGetMore = this.findViewById(R.id.get_more);
        mScroller = this.findViewById(R.id.scroller);
        mScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Rect scrollBounds = new Rect();
                // getLocalVisibleRect is true while any part of get_more is on screen. Every
                // scroll step near the bottom therefore calls loadmore, which depends on its own
                // flags to avoid duplicate requests.
                if (mViewGetMore.getLocalVisibleRect(scrollBounds)) {
                    loadmore();
                }
            }
        });
        getRecommendProducts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadmore(){
        // a search request still running would ignore the next page, so don't advance yet
        if (mIsFinished || isProcess) return;
        // Example: after page 1 is shown, reaching get_more requests page 2. If that recommend
        // request fails, pageNo drops back to 1, so the next scroll asks for page 2 again.
        pageNo ++;
        if (mMode == 0) {
            getRecommendProduct();
        } else {
            getSearchData(mCurrentKeyword, pageNo, NetworkUtils.PAGE_SIZE, "SP");
        }
    }

    /**
     * Starts the recommend list from page 1. The old items are cleared here, before the response
     * arrives, so appending page 1 cannot follow stale entries.
     */
    private void getRecommendProducts() {
        mMode = 0;
        titleHead.setText("推荐商品");
        mIsFinished = false;
        pageNo = 1;
        mDatas.clear();
        getRecommendProduct();
    }

    /**
     * Appends the items of a top-level "data" array to the product list and marks the list
     * finished on a short page. It returns without change when the array is absent.
     * getHotSaleProduct is the caller shown here.
     */
    private void handleData(JSONObject response) {
        JSONArray array = response.optJSONArray("data");
        if (array == null) {
            return;
        }

        List<AppItem> group;
        group = JSON.parseArray(array.toString(), AppItem.class);
        if (group.size() < NetworkUtils.PAGE_SIZE) {
            mIsFinished = true;
        }
        mDatas.addAll(group);
        mProductAdapter.notifyDataSetChanged();
    }

    private void getRecommendProduct() {
        String url =
                NetworkUtils.BASE_URL + "/store/mall/recommend/product";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("categoryId", 77);
        params.put("pageIndex", pageNo);
        isProcess = true;
        // Capturing the new sequence value lets both callbacks tell whether a later request has
        // superseded this one.
        final int seq = ++mRequestSeq;
        ValdaraApplication.getNetworkUtils().postJsonWithFallback(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (seq != mRequestSeq) return;
                isProcess = false;
                if (response == null) {
                    return;
                }
                try {
                    // getJSONObject throws when "data" is missing or not an object. The catch
                    // below then leaves the list as it was, with isProcess already cleared.
                    JSONObject json = response.getJSONObject("data");
                    if(json == null) return;
                    List<AppItem> group;
                    group = JSON.parseArray(json.getJSONArray("list").toString(), AppItem.class);
                    if (group.size() < NetworkUtils.PAGE_SIZE) {
                        mIsFinished = true;
                    }
                    mDatas.addAll(group);
                    mProductAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (seq != mRequestSeq) return;
                isProcess = false;
                // Undoes the increment made by loadmore, so the failed page is requested again on
                // the next scroll.
                pageNo--;
            }
        });
    }

    /**
     * Requests a page of the hot-sale ranking for pageNo and passes the response to handleData. It
     * does not touch isProcess or mRequestSeq.
     */
    private void getHotSaleProduct() {
        String url =
                NetworkUtils.BASE_URL + "/store/mall/hot/sale/rank";
        HashMap<String, Object> params = new HashMap<>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("pageIndex", pageNo);

        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(params), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                handleData(response);
            }

        });
    }

    // 搜索商品
    private void searchProduct() {
        mIsFinished = false;
        titleHead.setText("搜索商品");
        mMode = 1;
        String keyword = mEditSearch.getText().toString();
        pageNo = 1;
        mCurrentKeyword = keyword;
        // Cleared so a new search is not refused while an earlier request is still pending. The
        // request sequence number raised in getSearchData makes that earlier request's callbacks
        // return early.
        isProcess = false;
        getSearchData(keyword, pageNo, NetworkUtils.PAGE_SIZE, "SP");
    }

    /**
     * isProcess allows only one search request at a time. A paging call made while one is pending
     * is dropped; a new search supersedes the pending request. Both callbacks of the current
     * request clear the flag.
     */
    private void getSearchData(final String keyword, final int pageIndex, final int pageSize, final String tab) {
        // An empty keyword, for example after paging with no stored keyword, sends nothing and
        // leaves isProcess unchanged.
        if (TextUtils.isEmpty(keyword)) return;
        if (isProcess) return;
        isProcess = true;
        final int seq = ++mRequestSeq;
        String url =
                NetworkUtils.BASE_URL + "/store/app/category/search?keyWord=" + Uri.encode(keyword) + "&userToken=" + CommonUtils.getUserToken() + "&tab=" + tab + "&pageIndex" + "=" + pageIndex;
        // The keyword was already percent-encoded above. Because '%' is in the allowed set, those
        // escapes are not encoded twice. The characters '?', '&', '=' and ':' and '/' also stay as
        // they are, so the query structure survives while other unsafe characters in the token or
        // tab are escaped.
        url = Uri.encode(url, "-![.:/,%?&=]");
        ValdaraApplication.getNetworkUtils().getJsonWithFallback(url, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (seq != mRequestSeq) return;
                // Cleared before any data check, so a response without data cannot leave searching
                // blocked.
                isProcess = false;
                JSONObject json = response.optJSONObject("data");
                if (json == null) {
                    return;
                }
                JSONArray array = json.optJSONArray("applist");
                // The first page replaces the previous results only when it arrives. Until then
                // the old list, recommended or searched, stays visible.
                if (pageIndex <= 1) {
                    mDatas.clear();
                }
                if (array != null) {
                    List<AppItem> group = JSON.parseArray(array.toString(), AppItem.class);
                    if (group.size() < NetworkUtils.PAGE_SIZE) {
                        mIsFinished = true;
                    }
                    mDatas.addAll(group);
                }
                // Refreshes even when "applist" is missing, so a first page that cleared the list
                // is shown as empty.
                mProductAdapter.notifyDataSetChanged();
            }
        }, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Logged before the sequence check, so errors of superseded requests still appear
                // in the log.
                LogUtils.error(TAG, "getSearchData error " + response.toString());
                if (seq != mRequestSeq) return;
                isProcess = false;
            }
        });
    }

    /**
     * Serves either list, chosen by the type given to the constructor. TYPE_PRODUCT binds mDatas
     * by position, and TYPE_SELECT binds the entries of mSelectDatas in insertion order.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private int mType;

        public MyAdapter(int type) {
            mType = type;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (mType == TYPE_PRODUCT) {
                return new MyViewHolder(LayoutInflater.from(UgcSelectProductActivity.this).inflate(R.layout.item_ugc_product, parent, false));
            } else {
                return new MyViewHolder(LayoutInflater.from(UgcSelectProductActivity.this).inflate(R.layout.item_ugc_product_selected, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            if (mType == TYPE_PRODUCT) {
                final AppItem item = mDatas.get(position);
                if(item == null) return ;
                String url = item.getAppLogo();
                ImageView imageView = holder.container.findViewById(R.id.cover);
                if (imageView != null) CommonUtils.loadRoundedImage(UgcSelectProductActivity.this, imageView, url, 5, R.drawable.icon_product_default);

                TextView titleView = holder.container.findViewById(R.id.product_name);
                if(titleView != null) titleView.setText(item.getAppName());

                TextView descView = holder.container.findViewById(R.id.product_desc);
                if(descView != null) descView.setText(item.getKernelIntroduce());

                TextView priceView = holder.container.findViewById(R.id.product_price);
                if(priceView != null) priceView.setText("¥" + item.getPriceLow());

                TextView plusView = holder.container.findViewById(R.id.plus_deduce);
                if(plusView != null) plusView.setText("PLUS抵" + item.getPlusDeduction() + "元");


                final ImageView checkBox = holder.container.findViewById(R.id.check);
                // The check mark is decided from mSelectDatas on every bind. Recycled rows and
                // rows whose pick was cancelled in the selection list therefore show the current
                // state.
                if (mSelectDatas.get(item.getId()) == null) {
                    checkBox.setBackground(getDrawable(R.drawable.checkbox_empty));
                } else {
                    checkBox.setBackground(getDrawable(R.drawable.checkbox_ok));
                }

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectDatas.get(item.getId()) != null) {
                            mSelectDatas.remove(item.getId());
                            checkBox.setBackground(getDrawable(R.drawable.checkbox_empty));
                        } else {
                            // Example: with mCurrent 15 and 5 picks already made, 15 + 5 >= 20 so
                            // a sixth pick is refused with a toast. Unchecking is always allowed.
                            if (mCurrent + mSelectDatas.size() >= 20) {
                                CommonUtils.showToast("最多只能添加20个商品", UgcSelectProductActivity.this);
                                return;
                            }
                            ProductItem productItem = new ProductItem();
                            productItem.appId = item.getId();
                            productItem.appName = item.getAppName();
                            productItem.appLogo = item.getAppLogo();
                            mSelectDatas.put(item.getId(), productItem);
                            checkBox.setBackground(getDrawable(R.drawable.checkbox_ok));
                        }
                        // Only the selection list needs a full refresh here, because this row's
                        // check mark was updated directly above.
                        mSelectAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (mType != TYPE_SELECT) return;
                // A map has no index, so the entries are walked in insertion order until the one
                // at this position is reached. Each bind therefore costs time proportional to the
                // position.
                int i = 0;
                for(final Map.Entry<Integer, Object> entry : mSelectDatas.entrySet()) {
                    if (i ==  position) {
                        ProductItem item = (ProductItem)entry.getValue();
                        if(item == null) return ;
                        TextView view = holder.container.findViewById(R.id.product_name);
                        if(view != null) view.setText(item.getAppName());
                        TextView viewCancel = holder.container.findViewById(R.id.cancel);
                        if (viewCancel != null) viewCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing by the entry's key and refreshing both lists clears the
                                // check mark of the matching product row too, if it is loaded.
                                mSelectDatas.remove(entry.getKey());
                                mSelectAdapter.notifyDataSetChanged();
                                mProductAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                    i++;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Any type other than TYPE_SELECT counts the product list.
            if (mType == TYPE_SELECT) {
                return mSelectDatas.size();
            } else {
                return mDatas.size();
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView;
            }
        }
    }


    /**
     * Serializable value stored in mSelectDatas for each pick, holding the id, logo and name that
     * the selection list and the caller read.
     */
    public static class ProductItem implements Serializable {
        public int appId;
        public String appLogo;
        public String appName;

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getAppLogo() {
            return appLogo;
        }

        public void setAppLogo(String appLogo) {
            this.appLogo = appLogo;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }
    }
}
