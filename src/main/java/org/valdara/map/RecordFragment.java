/*
 * Shows the signed-in user's reward records as a paged list, either records received or records
 * published, depending on the type set through setType before the view is built. The first
 * onCreateView calls initData, which requests page 1. After that, the scroll listener asks for the
 * next page whenever the list comes to rest at the bottom. Each response is merged into the
 * records array for the active type, and the adapter redraws a header row of totals followed by
 * one row per record. Integer events posted on EventBus clear the matching array and reload from
 * page 1.
 */
package org.valdara.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class RecordFragment extends Fragment {

    private String TAG = "RecordFragment";
    private View rootView;
    private Activity activity;

    private RecyclerView collectListView;
    private RecyclerView publishListView;

    /**
     * Set only from the "totalNum" field of published responses; shown as the header's second
     * value for the published type.
     */
    int totalNum;
    private double collectTotalValue;
    private double publishTotalValue;
    private double collectMaxValue;
    /**
     * Appended to every header amount; both loaders overwrite it from their responses.
     */
    private String currencyDesc;
    private MyAdapter adapter;
    /**
     * bindItem, getItemCount and the loaders compare these against type; RecordRootFragment passes
     * the literals 0 and 1 to setType.
     */
    public final int TYPE_RECEIVED = 0;
    public final int TYPE_PUBLISHED = 1;

    /**
     * Accumulates received records page by page, and its length gives the next page number. A
     * refresh replaces it with a new array, and the identity check in the response callback relies
     * on that replacement.
     */
    private JSONArray collectRecords = new JSONArray();
    private JSONArray publishRecords = new JSONArray();
    /**
     * Set when a page comes back with fewer than 10 records or none. It stops scroll-triggered
     * loads until onCommonEvent resets it.
     */
    private boolean reachedEnd = false;
    /**
     * Must be set before onCreateView, because initData and the adapter read it to pick the
     * endpoint, the array and the header texts.
     */
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, wired and loaded only once per fragment instance. Later calls
        // reuse rootView, so page data survives the view being recreated and no new request is
        // made.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_record_info, container, false);
            initViews(rootView);
            initData();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Android refuses to add a view that still has a parent, so the cached view is detached
        // from its previous container before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        // Registration happens inside the rootView == null branch, so it runs once per instance
        // and pairs with the unregister in onDestroy. Registering the same subscriber twice makes
        // EventBus throw.
        EventBus.getDefault().register(this);
        ((TextView) rootView.findViewById(R.id.title)).setText("我领取的");

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        collectListView = (RecyclerView) rootView.findViewById(R.id.list_view_get);
        publishListView = (RecyclerView) rootView.findViewById(R.id.list_view_publish);
        collectListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        publishListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // This single adapter renders either type because bindItem and getItemCount branch on the
        // fragment's type field.
        adapter = new MyAdapter(0);
        collectListView.setAdapter(adapter);

        collectListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bottom check runs only when scrolling settles, so a fling to the end
                // triggers at most one page request instead of one per scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isScrolledToBottom(collectListView)) {
                        // Once reachedEnd is set after a short page, scrolling requests no more
                        // until a refresh from onCommonEvent resets it.
                        if (reachedEnd) return;
                        if (type == TYPE_RECEIVED) {
                            // Pages hold 10 records, so the next page is the count divided by 10,
                            // plus one. For example, 20 loaded records give 20 / 10 + 1 = 3. A
                            // shorter final page has already set reachedEnd, so the rounding down
                            // never re-requests it.
                            int pageNum = collectRecords.length() / 10 + 1;
                            loadCollectRecords(pageNum);
                        } else {
                            int pageNum = publishRecords.length() / 10 + 1;
                            loadPublishRecords(pageNum);
                        }
                    }
                }
            }
        });
    }

    private void initData() {
        if (type == TYPE_RECEIVED) {
            loadCollectRecords(1);
        } else {
            loadPublishRecords(1);
        }
    }

    /**
     * Shared by loadPublishRecords and loadCollectRecords. It is set before the request and
     * cleared when a response for the current array arrives.
     */
    boolean loading = false;
    private void loadPublishRecords(int pageNum) {
        // One flag guards both loaders. While any request is in flight, further load calls are
        // dropped; a refresh from onCommonEvent clears the flag first.
        if (loading) return;
        loading = true;
        // Captures the array in use when the request starts. If onCommonEvent swaps in a new array
        // before the reply comes back, the check in onResponse drops the late page instead of
        // merging it into the fresh list.
        final JSONArray target = publishRecords;
        String url = NetworkUtils.BASE_URL + "/user-task/user-publish-records";
        HashMap param = new HashMap();
        // The server receives the user token, the 1-based page number and a fixed page size of 10,
        // which must match the 10 used for paging and end detection.
        param.put("userToken", CommonUtils.getUserToken());
        param.put("pageNum", pageNum);
        param.put("pageSize", 10);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(param), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (target != publishRecords) return;
                loading = false;
                // loading is cleared before the null check, so a failed request still lets the
                // next scroll to the bottom try again.
                if (response == null)  return ;
                int total = response.optInt("total");
                totalNum = response.optInt("totalNum");
                publishTotalValue = response.optDouble("totalValue");
                currencyDesc = response.optString("currencyDesc");
                JSONArray list = response.optJSONArray("list");
                // Fewer than 10 items, for example 7, or no list at all, means this was the last
                // page.
                if (list == null || list.length() < 10) {
                    reachedEnd = true;
                }
                // The merged result replaces publishRecords. Its new length feeds the next page
                // number and getItemCount, and notifyDataSetChanged redraws the header totals as
                // well.
                publishRecords = CommonUtils.mergeJsonArrays(publishRecords, list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadCollectRecords(int pageNum) {
        if (loading) return;
        loading = true;
        final JSONArray target = collectRecords;
        String url = NetworkUtils.BASE_URL + "/user-task/user-collect-records-security";
        HashMap param = new HashMap();
        param.put("userToken", CommonUtils.getUserToken());
        param.put("pageNum", pageNum);
        param.put("pageSize", 10);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(param), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject rawResponse) {
                if (target != collectRecords) return;
                loading = false;
                JSONObject response = rawResponse;
                // This endpoint's payload may be wrapped in a "data" object. When that key is
                // present the inner object is used; otherwise the top-level object is read
                // directly.
                if (rawResponse != null && rawResponse.has("data")) {
                    response = rawResponse.optJSONObject("data");
                }
                // A missing response, or a "data" key that is not an object, ends the callback
                // before any totals or records change.
                if (response == null) return;
                collectTotalValue = response.optDouble("totalValue");
                collectMaxValue = response.optDouble("maxValue");
                currencyDesc = response.optString("currencyDesc");
                JSONArray list = response.optJSONArray("list");
                if (list == null || list.length() < 10) {
                    reachedEnd = true;
                }
                // Same merge as the published path: the returned array replaces collectRecords and
                // decides both the item count and the next page number.
                collectRecords = CommonUtils.mergeJsonArrays(collectRecords, list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter position 0 is the header, and positions 1 to n map to record index position - 1 in
     * the active type's array.
     */
    public class MyAdapter extends RecyclerView.Adapter {



        private int viewType = 0;
        public MyAdapter(int type) {
            this.viewType =type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        @NonNull
        public ItemHolder createItemHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // viewType comes from getItemViewType: 0 gives the header layout and 1 gives the
            // record row layout.
            if (viewType == 0) {
                return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_reward_header_view, viewGroup, false));
            }
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_reward_content_view, viewGroup, false));
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder)holder, position);
        }

        public void bindItem(@NonNull ItemHolder holder, int position) {
            if (position == 0) {
                TextView totalValueView = (TextView) holder.view.findViewById(R.id.total_value);
                TextView maxValueView = (TextView) holder.view.findViewById(R.id.max_value);
                if (totalValueView != null) {
                    // Header amounts are plain double-to-string concatenations followed by
                    // currencyDesc, with no number formatting applied.
                    if (type == TYPE_RECEIVED) {
                        totalValueView.setText(collectTotalValue + currencyDesc);
                    } else {
                        totalValueView.setText(publishTotalValue + currencyDesc);
                    }
                }
                if (maxValueView != null) {

                    if (type == TYPE_RECEIVED) {
                        maxValueView.setText(collectMaxValue + currencyDesc);
                    } else {
                        // For published records the second header slot shows the participant count
                        // as a bare integer, without currency text.
                        maxValueView.setText(totalNum + "");
                    }
                }
                final TextView totalValueTitleView = (TextView) holder.view.findViewById(R.id.total_value_title);
                TextView maxValueTitleView = (TextView) holder.view.findViewById(R.id.max_value_title);

                // Both title views are set without null checks, so the header layout must contain
                // total_value_title and max_value_title.
                if (type == TYPE_RECEIVED) {
                    totalValueTitleView.setText("收到总金额");
                    maxValueTitleView.setText("手气最佳");
                } else {
                    totalValueTitleView.setText("发布总金额");
                    maxValueTitleView.setText("累计参与人数");
                }
            } else {
                if (type == TYPE_RECEIVED) {
                    // Removes the header offset. The bounds check covers positions the
                    // RecyclerView asks for before it learns about a shorter array, for example
                    // right after a refresh swapped in an empty one.
                    position = position - 1;
                    if (position >= collectRecords.length()) return;
                    final JSONObject item = collectRecords.optJSONObject(position);
                    if (item == null) return;
                    long collectTimeStamp = 0;
                    String headPic = item.optString("headPic");
                    collectTimeStamp = item.optLong("collectTimeStamp");
                    ImageView icon = (ImageView) holder.view.findViewById(R.id.head_icon);
                    if (icon != null) {
                        CommonUtils.loadCircleImage(activity, icon, headPic);
                    }
                    holder.view.findViewById(R.id.head_icon).setVisibility(View.VISIBLE);
                    holder.view.findViewById(R.id.check_report).setVisibility(View.INVISIBLE);
                    // DateFormat.format accepts a Number and treats it as milliseconds since the
                    // epoch, shown as month.day. A record without collectTimeStamp reads as 0.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
                    String date = simpleDateFormat.format(collectTimeStamp);
                    ((TextView) holder.view.findViewById(R.id.time)).setText(date);

                    String albumCoverPic = item.optString("albumCoverPic");
                    ImageView cover = (ImageView) holder.view.findViewById(R.id.cover);

                    String taskName = item.optString("taskName");
                    String taskContent = item.optString("taskContent");
                    // When the record has an "album" object, that object's cover replaces the
                    // top-level albumCoverPic.
                    JSONObject albumInfo = item.optJSONObject("album");
                    if (albumInfo != null) {
                        albumCoverPic = albumInfo.optString("albumCoverPic");
                    }

                    CommonUtils.loadImage(activity, cover, albumCoverPic, R.drawable.icon_product_default);
                    TextView title = (TextView) holder.view.findViewById(R.id.title);
                    TextView content = (TextView) holder.view.findViewById(R.id.content);
                    title.setText(taskName);
                    String summary = Html.fromHtml(CommonUtils.removeImgTags(taskContent)).toString().trim();
                    if (summary != null) {
                        summary = summary.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "");
                    }
                    content.setText(summary);
                    // The whole record is passed to the detail screen as a JSON string under
                    // "data", so that screen parses the same fields read here.
                    holder.view.findViewById(R.id.ly_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, RedPackageDetailActivity.class);
                            intent.putExtra("data", item.toString());
                            startActivity(intent);
                        }
                    });
                } else {
                    position = position - 1;
                    if (position >= publishRecords.length()) return;
                    final JSONObject item = publishRecords.optJSONObject(position);
                    if (item == null) return;
                    item.toString();

                    String headPic = item.optString("headPic");
                    // Published rows hide the avatar and show the report button, the reverse of
                    // received rows. The visibility is set on every bind because row views are
                    // reused between records.
                    holder.view.findViewById(R.id.head_icon).setVisibility(View.INVISIBLE);
                    holder.view.findViewById(R.id.check_report).setVisibility(View.VISIBLE);

                    // optInt returns 0 when taskId is missing, so the report screen then receives
                    // 0.
                    final int taskId = item.optInt("taskId");
                    holder.view.findViewById(R.id.check_report).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), ReportFormActivity.class);
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("item", item.toString());
                            startActivity(intent);
                        }
                    });
                    holder.view.findViewById(R.id.ly_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(activity, RedPackageDetailActivity.class);
                            intent.putExtra("data", item.toString());
                            startActivity(intent);
                        }
                    });

                    JSONObject albumInfo = item.optJSONObject("album");
                    JSONObject appInfo = item.optJSONObject("app");
                    long createTimeStamp = item.optLong("createTimeStamp");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
                    String date = simpleDateFormat.format(createTimeStamp);
                    ((TextView) holder.view.findViewById(R.id.time)).setText(date);
                    ImageView cover = (ImageView) holder.view.findViewById(R.id.cover);
                    TextView title = (TextView) holder.view.findViewById(R.id.title);
                    TextView content = (TextView) holder.view.findViewById(R.id.content);

                    // Title, content and cover may be written by up to three blocks in the order
                    // app, album, task, and each later block overwrites the earlier ones. The task
                    // name and task summary are always applied last. The cover ends up as the
                    // album cover when an album exists, otherwise the app logo, otherwise whatever
                    // the reused row held.
                    String summary = null;
                    if (appInfo != null) {
                        String appDetails = appInfo.optString("appDetails");
                        int appId = appInfo.optInt("appId");
                        String appLogo = appInfo.optString("appLogo");
                        String appName = appInfo.optString("appName");
                        CommonUtils.loadImage(getContext(), cover, appLogo, R.drawable.icon_product_default);
                        title.setText(appName);
                        summary = Html.fromHtml(CommonUtils.removeImgTags(appDetails)).toString().trim();
                        if (summary != null) {
                            summary = summary.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "");
                        }
                        content.setText(summary);
                    }
                    if (albumInfo != null) {
                        String albumCoverPic = albumInfo.optString("albumCoverPic");
                        CommonUtils.loadImage(getContext(), cover, albumCoverPic, R.drawable.icon_product_default);
                        String albumName = albumInfo.optString("albumName");
                        int albumId = albumInfo.optInt("albumId");
                        String albumDetails = albumInfo.optString("albumDetails");
                        summary = Html.fromHtml(CommonUtils.removeImgTags(albumDetails)).toString().trim();
                        title.setText(albumName);
                        content.setText(summary);
                    }
                    String taskName = item.optString("taskName");
                    String taskContent = item.optString("taskContent");
                    // The task summary gets the same HTML stripping and character filter as the
                    // received rows, so both tabs show comparable text.
                    summary = Html.fromHtml(CommonUtils.removeImgTags(taskContent)).toString().trim();
                    if (summary != null) {
                        summary = summary.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", "");
                    }
                    title.setText(taskName);
                    content.setText(summary);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Starts at 1 for the header, so an empty or failed load still shows a header row.
            // Only the active type's array is counted.
            int count = 1;
            if (collectRecords != null && type == TYPE_RECEIVED) {
                count += collectRecords.length();
            }
            if (publishRecords != null && type == TYPE_PUBLISHED) {
                count += publishRecords.length();
            }
            return count;
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            View view;

            public ItemHolder(View view) {
                super(view);
                this.view = view;
            }
        }
    }

    /**
     * Subscribing to Object means EventBus delivers every posted event type here. Anything other
     * than an Integer is ignored, and each instance reacts only to the value that matches its own
     * type.
     */
    @Subscribe
    public void onCommonEvent(Object obj) {
        if (obj instanceof Integer) {
            Integer msg = (Integer) obj;
            if (msg == 19) {
                // A refresh clears the array, the end flag and the loading flag before requesting
                // page 1. Clearing loading lets the reload start even while an older request is
                // pending, and the new array makes that older reply fail its identity check.
                if (type == TYPE_PUBLISHED) {
                    publishRecords = new JSONArray();
                    reachedEnd = false;
                    loading = false;
                    loadPublishRecords(1);
                }
            } else if (18 == msg) {
                if (type == TYPE_RECEIVED) {
                    collectRecords = new JSONArray();
                    reachedEnd = false;
                    loading = false;
                    loadCollectRecords(1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initViews. Without it, the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reports the bottom when the visible height plus the scrolled distance reaches the total
     * content height. For example, extent 800 plus offset 1200 against range 2000 returns true. A
     * null view returns false.
     */
    public boolean isScrolledToBottom(RecyclerView recyclerView) {
        if(recyclerView == null)
            return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        else
            return false;
    }
}
