/*
 * Shows a product's customer comments in a paged list, with a header of up to eight filter tags
 * and a toggle that narrows results to the product's current color and configuration. init reads
 * the product identifiers from the launching intent, wires the title, toggle and load-more events,
 * and requests page 1. getData posts the filters to the comment list endpoint; its callback fills
 * the rating text, tag list, selected tag index and accumulated comments, then refreshes
 * MyAdapter. Tag clicks and the toggle share one reset sequence: clear allDatas and
 * isCurrentLoadComplete, then reload page 1. mLoadGeneration lets callbacks from superseded
 * requests be dropped.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.CommentView;

public class GoodsAllCommentActivity extends Activity {

    private String TAG = "GoodsAllCommentActivity";

    private RecyclerView mListView;
    /**
     * Comments accumulated across pages; null before the first response, after a filter reset, or
     * when a response has no data object.
     */
    JSONArray allDatas;
    private String mProductCode;
    private String mProductColor;
    private String mProductConfig;
    private EasyRefreshLayout mRefresher;
    /**
     * When true, getData adds productColor and productConfig to the request so only the current
     * variant's comments come back.
     */
    private boolean mIsShowCurrent = false;
    /**
     * Tag code sent as tagCode on every request; starts from the intent's "code" extra, defaulting
     * to 0.
     */
    private int mCurrentTag = 0;
    private MyAdapter mAdapter;
    /**
     * Index in tagList of the highlighted tag; it keeps its previous value when no tag in a
     * response matches mCurrentTag.
     */
    private int tagIndex = 0;
    /**
     * Non-null once a response carries a tagList, and from then on the header takes adapter
     * position 0.
     */
    JSONArray tagList = null;
    /**
     * Set once a page returns fewer than 10 comments, which stops further load-more requests until
     * a filter reset clears it.
     */
    private boolean isCurrentLoadComplete = false;
    /**
     * Bumped on every page 1 request so responses from an earlier filter or tag are ignored.
     */
    private int mLoadGeneration = 0;
    /**
     * Returned by getItemViewType; onCreateViewHolder tests for 0 directly, so these values must
     * stay as they are.
     */
    public final int TYPE_TAG = 0;
    public final int TYPE_DATA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_all_comment);
        init();
    }

    private void init() {
        // Missing extras leave these fields null, and they are sent that way in the request map.
        mProductCode = getIntent().getStringExtra("productCode");
        mProductColor = getIntent().getStringExtra("productColor");
        mProductConfig = getIntent().getStringExtra("productConfig");
        mCurrentTag = getIntent().getIntExtra("code", 0);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.top_menu_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("全部评价");

        // Captured by the click listener below, which keeps the checkbox drawable in step with
        // mIsShowCurrent.
        View viewCurrent = findViewById(R.id.show_current);
        if (mIsShowCurrent) {
            viewCurrent.setBackground(getDrawable(R.drawable.check_red));
        } else {
            viewCurrent.setBackground(getDrawable(R.drawable.checkbox_empty));
        }
        findViewById(R.id.current_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsShowCurrent = !mIsShowCurrent;
                if (mIsShowCurrent) {
                    viewCurrent.setBackground(getDrawable(R.drawable.check_red));
                } else {
                    viewCurrent.setBackground(getDrawable(R.drawable.checkbox_empty));
                }
                // Clearing the list before reloading means the adapter shows only the header until
                // page 1 arrives.
                allDatas = null;
                isCurrentLoadComplete = false;
                getData(1);
            }
        });


        mRefresher = findViewById(R.id.refresher);
        // Only loading more is used; if a refresh event does arrive, it is completed at once.
        mRefresher.setEnablePullToRefresh(false);
        mRefresher.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // The indicator is dismissed straight away because getData runs asynchronously and
                // the adapter refresh shows the result.
                mRefresher.loadMoreComplete();
                if (isCurrentLoadComplete) {
                    return;
                }
                // pages hold 10 comments each
                int pageIndex = 1;
                if (allDatas != null) {
                    pageIndex += allDatas.length() / 10;
                }
                getData(pageIndex);
            }

            @Override
            public void onRefreshing() {
                mRefresher.refreshComplete();
            }
        });
        mListView = findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(GoodsAllCommentActivity.this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        //刷新数据 加载数据
        getData(1);

    }

    private void getData(int pageIndex) {
        // Only page 1 starts a new generation, so later pages of the same filter share it.
        // Example: the first load takes generation 1 and a tag click takes 2, after which any late
        // page from generation 1 is ignored.
        if (pageIndex == 1) {
            mLoadGeneration++;
        }
        final int generation = mLoadGeneration;
        String url = NetworkUtils.BASE_URL + "/store/app/comment/list";
        Map<String, Object> map = new HashMap<>();
        // The body carries the token, page, product, optional variant fields and the tag code as
        // one JSON object.
        map.put("userToken", CommonUtils.getUserToken());
        map.put("pageIndex", pageIndex);
        map.put("productCode", mProductCode);
        if (mIsShowCurrent) {
            map.put("productColor", mProductColor);
            map.put("productConfig", mProductConfig);
        }
        map.put("tagCode", mCurrentTag);
        ValdaraApplication.getNetworkUtils().postJson(url, new JSONObject(map), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops responses whose request was issued before the most recent page 1 request.
                if (generation != mLoadGeneration) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                // A response without data empties the comment list but leaves tagList, and with it
                // the header, unchanged.
                if (data == null) {
                    allDatas = null;
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                TextView textView = findViewById(R.id.good_rate);
                int goodRate = data.optInt("goodRate");
                textView.setText("好评度" + goodRate + "%");

                tagList = data.optJSONArray("tagList");
                // The loop does not stop at a match, so if several tags share mCurrentTag's code,
                // the last one becomes tagIndex.
                for (int i = 0; tagList != null && i < tagList.length(); i++) {
                    JSONObject tag = tagList.optJSONObject(i);
                    if (tag == null) {
                        continue;
                    }
                    if (tag.optInt("code") == mCurrentTag) {
                        tagIndex = i;
                    }
                }

                JSONArray ja = data.optJSONArray("commentList");
                // A short page marks the end of the list; a missing commentList leaves the flag
                // unchanged.
                if (ja != null && ja.length() < 10) {
                    isCurrentLoadComplete = true;
                }
                // Page 1 replaces the list and later pages are merged onto it, so allDatas grows
                // in page order.
                if (pageIndex == 1) {
                    allDatas = ja;
                } else {
                    allDatas = CommonUtils.mergeJsonArrays(allDatas, ja);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only defer to the superclass; no loading is tied to resume or pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 is the tag header inflated from layout; every other type is a
            // CommentView built in code.
            if (viewType == 0) {
                return new MyViewHolder(LayoutInflater.from(GoodsAllCommentActivity.this)
                        .inflate(R.layout.item_comment_tag_view, parent, false));
            } else {
                CommentView commentView = new CommentView(GoodsAllCommentActivity.this);
                // The id lets onBindViewHolder find the CommentView through findViewById on the
                // holder's root view, which here is the CommentView itself.
                commentView.setId(R.id.comment);
                return new MyViewHolder(commentView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Must agree with getItemViewType, so that only the header holder takes this branch.
            if (position == 0 && tagList != null) {
                View line1 = holder.container.findViewById(R.id.line1);
                View line2 = holder.container.findViewById(R.id.line2);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                // The tag slots form two rows of four: the first row shows when there is at least
                // one tag, the second when there are more than four.
                if (tagList.length() > 0) {
                    line1.setVisibility(View.VISIBLE);
                }
                if (tagList.length() > 4) {
                    line2.setVisibility(View.VISIBLE);
                }

                // There are eight fixed slots, so any tags past the eighth are never displayed.
                TextView[] textViews = new TextView[8];
                textViews[0] = holder.container.findViewById(R.id.text1);
                textViews[1] = holder.container.findViewById(R.id.text2);
                textViews[2] = holder.container.findViewById(R.id.text3);
                textViews[3] = holder.container.findViewById(R.id.text4);
                textViews[4] = holder.container.findViewById(R.id.text5);
                textViews[5] = holder.container.findViewById(R.id.text6);
                textViews[6] = holder.container.findViewById(R.id.text7);
                textViews[7] = holder.container.findViewById(R.id.text8);

                View[] checkViews = new View[8];
                checkViews[0] = holder.container.findViewById(R.id.check_1);
                checkViews[1] = holder.container.findViewById(R.id.check_2);
                checkViews[2] = holder.container.findViewById(R.id.check_3);
                checkViews[3] = holder.container.findViewById(R.id.check_4);
                checkViews[4] = holder.container.findViewById(R.id.check_5);
                checkViews[5] = holder.container.findViewById(R.id.check_6);
                checkViews[6] = holder.container.findViewById(R.id.check_7);
                checkViews[7] = holder.container.findViewById(R.id.check_8);

                View[] tLys = new View[8];
                tLys[0] = holder.container.findViewById(R.id.ly_1);
                tLys[1] = holder.container.findViewById(R.id.ly_2);
                tLys[2] = holder.container.findViewById(R.id.ly_3);
                tLys[3] = holder.container.findViewById(R.id.ly_4);
                tLys[4] = holder.container.findViewById(R.id.ly_5);
                tLys[5] = holder.container.findViewById(R.id.ly_6);
                tLys[6] = holder.container.findViewById(R.id.ly_7);
                tLys[7] = holder.container.findViewById(R.id.ly_8);

                // Every slot is first reset to hidden and unselected, because a recycled header
                // may still show the state of an earlier bind.
                for (int i = 0; i < textViews.length; i++) {
                    tLys[i].setVisibility(View.INVISIBLE);
                    tLys[i].setBackground(getDrawable(R.drawable.comment_tag_unselect));
                    checkViews[i].setVisibility(View.GONE);
                }

                for (int i = 0; i < textViews.length; i++) {
                    // Slots beyond the tag count stay invisible from the reset loop above.
                    if (i >= tagList.length()) {
                        break;
                    }

                    JSONObject obj = tagList.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    tLys[i].setVisibility(View.VISIBLE);
                    int code = obj.optInt("code");
                    String name = obj.optString("name");

                    textViews[i].setText(name);
                    if (tagIndex == i) {
                        tLys[i].setBackground(getDrawable(R.drawable.comment_tag_select));
                        checkViews[i].setVisibility(View.VISIBLE);
                    }
                    // finalI and code are captured so that each listener knows which tag it
                    // belongs to.
                    int finalI = i;
                    textViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the tag that is already selected does nothing, which avoids
                            // a needless reload.
                            if (finalI == tagIndex) {
                                return;
                            }
                            tagIndex = finalI;
                            mCurrentTag = code;
                            allDatas = null;
                            isCurrentLoadComplete = false;
                            getData(1);
                        }
                    });
                }
            } else {
                // the tag header occupies position 0 when present
                if (tagList != null) {
                    position--;
                }
                // Skips positions beyond the loaded comments instead of binding stale data.
                if (position >= allDatas.length()) {
                    return;
                }
                // Either a missing CommentView or a non-object entry leaves the row unbound.
                CommentView commentView = holder.container.findViewById(R.id.comment);
                JSONObject obj = allDatas.optJSONObject(position);
                if (commentView == null || obj == null) {
                    return;
                }
                commentView.setListData(obj);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header only once tagList exists; before that every row is a
            // comment.
            if (position == 0 && tagList != null) {
                return TYPE_TAG;
            }
            return TYPE_DATA;
        }

        @Override
        public int getItemCount() {
            // Example: with a tag list and 3 comments the count is 1 + 3 = 4, and position 2 binds
            // comment index 1.
            int len1 = 0;
            if (tagList != null) {
                len1 = 1;
            }
            if (allDatas != null) {
                return len1 + allDatas.length();
            } else {
                return len1;
            }
        }

        /**
         * Keeps the inflated root so binding can look up child views by id.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View item) {
                super(item);
                container = item;
            }
        }
    }
}
