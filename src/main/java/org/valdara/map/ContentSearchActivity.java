/*
 * A search screen that sends a keyword to the store server, lists the apps or albums that come
 * back, and returns the tapped result to the caller as an activity result. A search from the
 * keyboard's search key or from the right-hand text button clears both lists, resets paging and
 * calls searchApps. A pull-up for more advances pageIndex and calls searchApps again. searchApps
 * appends each page to the shared lists and sets noMoreData when a page comes back short. The
 * adapter shows apps whenever there are any and albums otherwise.
 */
package org.valdara.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraUI.ValdaraActivity.AppSearchActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ContentSearchActivity extends AppCompatActivity {

    /**
     * Log tag used by the failure listener in searchApps.
     */
    private final String TAG = "ContentSearchActivity";

    private EasyRefreshLayout refreshLayout;

    private RecyclerView		listView;

    private MyAdapter resultAdapter;

    /**
     * Results from every page loaded so far are held here. The adapter shows appItems when it is
     * non-empty and albumItems only otherwise, never both at once.
     */
    private List<AppItem> appItems;
    private List<AppSearchActivity.AlbumItem> albumItems;
    /**
     * Read from the launching intent in initViews and sent as the tab parameter on every request.
     */
    private String requestType = null;

    private EditText searchInput;
    /**
     * The last keyword submitted; load-more reuses it for later pages.
     */
    private String keyword;

    /**
     * Set once a short page arrives, and cleared only by a new search, so onLoadMore does nothing
     * in between.
     */
    private boolean noMoreData = false;
    /**
     * One-based number of the page most recently requested.
     */
    private int pageIndex = 1;

    /**
     * The lists are created once here and afterwards only cleared or appended to, because the
     * adapter reads these same instances.
     */
    public ContentSearchActivity() {
        appItems = new ArrayList<>();
        albumItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_search);
        getSupportActionBar().hide();

        initViews();
    }

    private void initViews() {

        // Null when the launching intent carries no such extra.
        requestType = getIntent().getStringExtra("requestType");

        findViewById(R.id.search_title_head).setVisibility(View.INVISIBLE);

        findViewById(R.id.search_title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.search_download).setVisibility(View.GONE);

        findViewById(R.id.search_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (EasyRefreshLayout)findViewById(R.id.swiper);
        // Only load-more at the bottom is used, and onRefreshing just closes the indicator.
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    return;
                }
                // pageIndex is advanced before the request, and the failure listener in searchApps
                // can roll it back.
                pageIndex++;
                searchApps(keyword, pageIndex, 10, requestType);
                // The indicator closes right away, without waiting for the response; new rows
                // appear when the success listener notifies the adapter.
                refreshLayout.loadMoreComplete();
            }
        });


        searchInput = (EditText) findViewById(R.id.search_input);
        TextView rightTextView = (TextView) findViewById(R.id.right_text_view);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("搜索");
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action starts a search, and returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The lists are emptied before the keyword is checked, so an empty keyword
                    // still clears the results on screen.
                    albumItems.clear();
                    appItems.clear();
                    resultAdapter.notifyDataSetChanged();

                    keyword = searchInput.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        CommonUtils.showToast("请输入要搜索的内容", ContentSearchActivity.this);
                        return false;
                    }

                    // A new search restarts at page 1 and clears noMoreData so load-more works
                    // again.
                    pageIndex = 1;
                    noMoreData = false;
                    searchApps(keyword, pageIndex, 10, requestType);
                    hideKeyboard();
                }
                return false;
            }
        });
        listView = (RecyclerView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        resultAdapter = new MyAdapter();
        listView.setAdapter(resultAdapter);

        // Runs the same steps as the keyboard search action.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumItems.clear();
                appItems.clear();
                resultAdapter.notifyDataSetChanged();

                keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    CommonUtils.showToast("请输入要搜索的内容", ContentSearchActivity.this);
                    return;
                }

                pageIndex = 1;
                noMoreData = false;
                searchApps(keyword, pageIndex, 10, requestType);
                hideKeyboard();
            }
        });
    }
    /**
     * Requests one page and handles the reply in callbacks, appending to the lists; the caller
     * must clear them first for page 1. requestCount is not sent to the server; it is only the
     * size a page must reach for paging to go on. Example: requestCount 10 and a page of 7 apps
     * sets noMoreData, so later onLoadMore calls return early.
     */
    private void searchApps(String keyword, final int page, final int requestCount, final String requestType) {

        // An empty keyword sends no request.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // The keyword is encoded; token and tab are joined as raw text, so a null requestType is
        // sent as the text "null".
        String url = NetworkUtils.storeUrl + "/store/app/category/search?keyWord=" + Uri.encode(keyword) + "&userToken=" + CommonUtils.getUserToken() + "&tab=" + requestType + "&pageIndex=" + page;
        // The allowed-character set keeps the URL's own ':', '/', '?', '&', '=' and '%' as they
        // are, so only other characters, such as spaces or non-ASCII text, are
        // percent-encoded.
        ValdaraApplication.getNetworkUtils().getJsonWithFallback(Uri.encode(url, "-![.:/,%?&=]"),
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject json) {

                        JSONObject data = json.optJSONObject("data");
                        // A reply without data appends nothing, leaves noMoreData as it was, and
                        // does not notify the adapter.
                        if (data == null) {
                            return;
                        }

                        JSONArray applist = data.optJSONArray("applist");
                        JSONArray albumList = data.optJSONArray("albumList");

                        if (applist != null) {
                            List pageApps = JSON.parseArray(applist.toString(), AppItem.class);
                            // Fewer items than requested means this was the last page.
                            if (pageApps == null || pageApps.size() < requestCount) {
                                noMoreData = true;
                            }
                            appItems.addAll(pageApps);
                        }
                        if (albumList != null) {
                            List pageAlbums = JSON.parseArray(albumList.toString(), AppSearchActivity.AlbumItem.class);
                            // Albums end paging only while no apps are held, because albums are
                            // shown only then.
                            if (appItems.isEmpty() && (pageAlbums == null || pageAlbums.size() < requestCount)) {
                                noMoreData = true;
                            }
                            albumItems.addAll(pageAlbums);
                        }
                        resultAdapter.notifyDataSetChanged();
                    }
                }, new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Failures are logged. pageIndex has already been advanced by
                        // onLoadMore and is rolled back so the failed page is asked for again.
                        LogUtils.error(TAG, "getSearchData error " + json.toString());
                        // The rollback runs only for a load-more page, and only if no later
                        // request has moved pageIndex. Example: page 3 fails while pageIndex is 3,
                        // so pageIndex becomes 2 and the next onLoadMore asks for page 3 again.
                        if (page > 1 && pageIndex == page) {
                            pageIndex = page - 1;
                        }
                    }
                });
    }
    /**
     * Uses a single row layout. Each position indexes appItems when it has entries, and albumItems
     * otherwise.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        private int itemOffset = 0;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createItemViewHolder, so the cast holds.
            bindItemView((ItemViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @NonNull
        public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(ContentSearchActivity.this).inflate(R.layout.item_content_search, parent, false));
        }

        /**
         * Fills one row from the app or album at pos and sets the click that returns it. If pos
         * matches neither list, the text and image are null and both ids stay 0.
         */
        public void bindItemView(@NonNull ItemViewHolder holder, final int pos) {
            ImageView appIcon = (ImageView) holder.rootView.findViewById(R.id.app_icon);
            TextView name = (TextView) holder.rootView.findViewById(R.id.name);
            TextView desc = (TextView) holder.rootView.findViewById(R.id.desc);
            String pic = null;
            String title = null;
            String content = null;

            int appId = 0;
            int albumId = 0;

            // The app branch wins whenever apps exist, in step with getItemCount.
            if (appItems.size() > 0 && pos < appItems.size()) {
                AppItem info = appItems.get(pos);
                pic = info.getAppLogo();
                title = info.getAppName();
                content = info.getKernelIntroduce();
                desc.setVisibility(View.VISIBLE);
                holder.rootView.findViewById(R.id.user_info).setVisibility(View.GONE);

                // Only one of appId and albumId is set; the result intent carries 0 for the other.
                appId = info.getId();
            } else if (albumItems.size() > 0 && pos < albumItems.size()) {
                AppSearchActivity.AlbumItem info = albumItems.get(pos);
                pic = info.albumCoverUrl;
                title = info.albumName;
                content = null;

                albumId = info.id;

                long time = info.createTimestamp;
                String nickname = info.nickName;

                // Album rows turn on the user-info block; app rows hide it.
                holder.rootView.findViewById(R.id.user_info).setVisibility(View.VISIBLE);
                ((TextView) holder.rootView.findViewById(R.id.nick_name)).setText(nickname);

                ((TextView) holder.rootView.findViewById(R.id.create_time)).setText(CommonUtils.formatTimeAgo(time));
            }

            // pic can be null, and the default product icon is passed for that case.
            CommonUtils.loadImage(ContentSearchActivity.this, appIcon, pic, R.drawable.icon_product_default);

            name.setText(title);
            // The description is cleared when there is no text, so album rows with null content
            // show none.
            if (!TextUtils.isEmpty(content)) {
                desc.setText(content);
            } else {
                desc.setText("");
            }

            // Copied to final locals so the anonymous click listener can capture them.
            final int appIdValue = appId;
            final int albumIdValue = albumId;
            final String cover = pic;
            final String titleValue = title;
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.putExtra("name", titleValue);
                    intent.putExtra("appId", appIdValue);
                    intent.putExtra("albumId", albumIdValue);
                    intent.putExtra("cover", cover);

                    // Returns result code 200 with the row's name, ids and cover, then closes this
                    // screen.
                    setResult(200, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {

            // Counts the same list that bindItemView reads: apps first, then albums, else 0.
            if (appItems.size() > 0) {
                return appItems.size();
            } else if (albumItems.size() > 0) {
                return albumItems.size();
            }
            return 0;
        }

        /**
         * Keeps only the row's root view; child views are looked up on every bind.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS asks not to close a keyboard the user opened explicitly.
     */
    private void hideKeyboard() {

        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden from searchInput's window only while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
