/*
 * Lists users related to a target user, one of four lists chosen by listType, with a follow toggle
 * on each row. setTarget must be called before the view is built, because onCreateView sends the
 * first request using the target and the type. Pages are appended when the EasyRefreshLayout
 * load-more event fires, using hasNext and nextPageIndex from each reply; pull-to-refresh is
 * switched off. Follow and unfollow requests update the matching row's followStatus and redraw
 * only that row.
 */
package org.valdara.ValdaraUI.ValdaraFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UrlParamBuilder;

public class FansDetailFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private EasyRefreshLayout refreshLayout;
    private MyAdapter adapter;

    private String targetUserToken;
    private int listType;

    private final String logTag = "FansDetailFragment";

    /**
     * type 0 selects the follow list, 1 new fans, 2 active fans and 3 the visit list; both values
     * are read again on every loadFansList call.
     */
    public void setTarget(String targetUserToken, int type) {
        this.targetUserToken = targetUserToken;
        listType = type;
    }

    /**
     * Starts at 1 and is then replaced by each reply's nextPageIndex.
     */
    private int pageIndex = 1;
    /**
     * 1 means the server has more pages; any other value makes load-more finish immediately
     * without a request.
     */
    private int hasNext = 1;
    private boolean requesting = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null) {
            rootView = inflator.inflate(R.layout.fragment_listview, container, false);
            initViews(rootView);
            loadFirstPage();
        }
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.list_view);
        refreshLayout = (EasyRefreshLayout) root.findViewById(R.id.news_refresh_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        // Only load-more is used; onRefreshing is left empty.
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                if (hasNext == 1) {
                    loadFansList();
                } else {
                    // Dismisses the load-more spinner at once, so the footer does not stay visible
                    // when there is nothing more to fetch.
                    refreshLayout.loadMoreComplete();
                }
            }

            @Override
            public void onRefreshing() {
            }
        });
    }

    private void loadFirstPage() {
        loadFansList();
    }

    /**
     * Posts userToken, targetUserToken and the current pageIndex, then appends the returned users;
     * users is never cleared, so successive calls build up the list page by page.
     */
    private void loadFansList() {
        String requestUrl = null;
        if(listType == 0) {
            requestUrl = NetworkUtils.userUrl + "/user/home/follow/list";
        } else if(listType == 1) {
            requestUrl = NetworkUtils.userUrl + "/user/home/new/fans";
        } else if(listType == 2) {
            requestUrl = NetworkUtils.userUrl + "/user/home/active/fans";
        } else if(listType == 3) {
            requestUrl = NetworkUtils.userUrl + "/user/home/visit/list";
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("userToken", CommonUtils.getUserToken());
        param.put("targetUserToken", targetUserToken);
        param.put("pageIndex", pageIndex);
        JSONObject jsonObject = new JSONObject(param);
        ValdaraApplication.getNetworkUtils().postJson(requestUrl, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Called first, so the load-more footer is released even when the reply has no
                // data object.
                refreshLayout.loadMoreComplete();
                JSONObject data = response.optJSONObject("data");
                if(data == null) {
                    return;
                }
                LogUtils.error(logTag, "getFollowList " + data);
                // optInt yields 0 for a missing key, which ends paging. For example, hasNext 1
                // with nextPageIndex 3 makes the next load-more ask for page 3.
                hasNext = data.optInt("hasNext");
                pageIndex = data.optInt("nextPageIndex");

                JSONArray jsonArray = data.optJSONArray("list");
                if(jsonArray != null) {
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject userObj = jsonArray.optJSONObject(i);
                        // Non-object entries in the list are skipped rather than added as empty
                        // users.
                        if(userObj == null) {
                            continue;
                        }

                        FanUser user = new FanUser();
                        user.userToken = userObj.optString("userToken");

                        user.nickName = userObj.optString("nickName");
                        user.headerPic = userObj.optString("headerPic");
                        user.certification = userObj.optString("userCertification");
                        user.profile = userObj.optString("userProfile");
                        user.fansCount = userObj.optInt("fansCount");
                        user.followStatus = userObj.optInt("followStatus");
                        users.add(user);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * POSTs a follow for userToken. The reply body is not inspected: any reply that reaches the
     * listener marks the row as followed, while errors are only logged.
     */
    private void followUser(String userToken, int position) {
        String url = NetworkUtils.userUrl + "/user/follow/add";
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("userToken", CommonUtils.getUserToken());
        param.put("followUserToken", userToken);

        JSONObject obj = new JSONObject(param);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, obj.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleFollowResult(response);
                    }

                    public void handleFollowResult(JSONObject response) {
                        LogUtils.error(logTag, "cancelConcern " + response);
                        // position was captured at click time, so the bounds check and the token
                        // comparison make sure the row still holds the same user before its status
                        // changes.
                        if(position >= users.size()) {
                            return;
                        }
                        FanUser user = users.get(position);
                        if(user==null) {
                            return;
                        }
                        if(userToken.equals(user.userToken)) {
                            user.followStatus = 1;
                            adapter.notifyItemChanged(position);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errResponse = error.getMessage();
                LogUtils.error(logTag, "error " + errResponse);
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void unfollowUser(String userToken, int position) {
        // The URL already ends in '?', so the query string built below is appended directly.
        String url = NetworkUtils.userUrl + "/user/follow/remove?";
        UrlParamBuilder paramBuilder = new UrlParamBuilder();
        paramBuilder.appendValid("userToken", CommonUtils.getUserToken());
        paramBuilder.appendValid("followUserToken", userToken);
        url += paramBuilder.toString();
        // Sends a DELETE with both tokens in the query string; an error is ignored and leaves the
        // row's status unchanged.
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.DELETE, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleFollowResult(response);
                    }

                    public void handleFollowResult(JSONObject response) {
                        LogUtils.error(logTag, "cancelConcern " + response);
                        if(position >= users.size()) {
                            return;
                        }
                        FanUser user = users.get(position);
                        if(user==null) {
                            return;
                        }
                        if(userToken.equals(user.userToken)) {
                            // 0 makes the row show the follow prompt again on its next bind.
                            user.followStatus = 0;
                            adapter.notifyItemChanged(position);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
    /**
     * Grows only through appends in loadFansList; the adapter counts and binds from it, and follow
     * callbacks index into it.
     */
    private List<FanUser> users = new ArrayList<FanUser>();

    public class FanUser {
        public String userToken;
        public String nickName;
        public String headerPic;
        public String certification;
        public String profile;
        public int fansCount;
        /**
         * 1 means the current user follows this user; any other value is shown as not followed.
         */
        public int followStatus;
    }

    /**
     * Uses a single view type; each bind sets fresh click listeners, so clicks act on that row's
     * current user and position.
     */
    public class MyAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindFanView((FanViewHolder)holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return makeViewHolder(parent, viewType);
        }

        @NonNull
        public FanViewHolder makeViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FanViewHolder(
                    LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_fans, parent, false)
            );
        }

        public void bindFanView(@NonNull FanViewHolder holder, final int position) {
            // Guards against binding a position that the list does not hold.
            if(position >= users.size()) {
                return;
            }

            final FanUser fanUser = users.get(position);
            if(fanUser == null) {
                return;
            }
            LogUtils.error(logTag, "onBindViewHolder " + position);
            ImageView headIcon = (ImageView)holder.root.findViewById(R.id.head_icon);
            CommonUtils.loadCircleImage(getContext(), headIcon, fanUser.headerPic);
            TextView nickName = (TextView)holder.root.findViewById(R.id.nick_name);
            nickName.setText(fanUser.nickName);

            TextView profile = (TextView)holder.root.findViewById(R.id.profile);
            // Profile and certification are joined with a space, and the line is hidden only when
            // both are empty.
            profile.setText(fanUser.profile + " " + fanUser.certification);
            if(TextUtils.isEmpty(fanUser.certification) && TextUtils.isEmpty(fanUser.profile)) {
                profile.setVisibility(View.GONE);
            } else {
                profile.setVisibility(View.VISIBLE);
            }

            TextView fans = (TextView)holder.root.findViewById(R.id.fans);
            fans.setText("粉丝数：" + fanUser.fansCount);

            final TextView status = (TextView)holder.root.findViewById(R.id.status);
            if(fanUser.followStatus == 1) {
                status.setText("已关注");
            } else {
                status.setText("+关注");
            }

            // The row of the current user hides the follow button; INVISIBLE rather than GONE
            // keeps the row's layout unchanged.
            if(fanUser.userToken.equals(CommonUtils.getUserToken())) {
                status.setVisibility(View.INVISIBLE);
            } else {
                status.setVisibility(View.VISIBLE);
            }
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice follows the status at click time; the button text changes only
                    // after the server replies and the row is redrawn.
                    if(fanUser.followStatus == 1) {
                        unfollowUser(fanUser.userToken, position);
                    } else {
                        followUser(fanUser.userToken, position);
                    }
                }
            });
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens that user's page, passing the token as the userToken extra.
                    Intent intent = new Intent(getContext(), UgcUserInfoActivity.class);
                    intent.putExtra("userToken", fanUser.userToken);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        class FanViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds only the row root; bindFanView looks up the child views on every bind.
             */
            View root;
            public FanViewHolder(View view) {
                super(view);
                root = view;
            }
        }
    }
}
