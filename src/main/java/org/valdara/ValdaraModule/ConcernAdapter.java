/*
 * Shows ConcernItem entries as cards followed by one footer row, so getItemCount is the list size
 * plus one, and getItemViewType gives 1 for the last position and 0 for every other. Each card is
 * filled from its item: avatar, cover, album title, a name and profile line with fallbacks,
 * relative time and badges. Taps open the album detail or the poster's user screen. Cards by the
 * signed-in user also get a delete icon that confirms in a dialog, then sends a DELETE request.
 * setFootState sets the footer's look and redraws all rows.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.ConcernCover;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ConcernAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<ConcernCover.ConcernItem> concerns;
    private ConcernListener listener;
    /**
     * Footer mode read when the footer is bound: 6 hides the footer, 2 shows it with the progress
     * bar, and 3 shows it with the no-more text. It starts at 6.
     */
    private int footState = 6;
    private long createTime;
    private String logTag = "ConcernAdapter";

    public ConcernAdapter(Activity activity, ArrayList<ConcernCover.ConcernItem> concerns){
        this.activity = activity;
        this.concerns = concerns;
        createTime = System.currentTimeMillis();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position; with an empty list it is position 0 and the only
        // row.
        if(position + 1 == getItemCount()){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0){
            // Inflating with a null parent means the layout's root XML layout parameters are not
            // applied to the item view.
            View view = View.inflate(activity, R.layout.item_info_concern, null);
            return new ConcernViewHolder(view);
        }else if (viewType == 1){
            View view = View.inflate(activity, R.layout.layout_foot, null);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ConcernViewHolder) {
            final ConcernCover.ConcernItem concernItem = concerns.get(position);
            if (concernItem == null) {
                return;
            }
            CommonUtils.loadCircleImage(activity, ((ConcernViewHolder) holder).headView, concernItem.getHeaderPic());
            CommonUtils.loadOssImage(activity.getApplicationContext(), ((ConcernViewHolder) holder).coverView, concernItem.getAlbumCoverUrl(), 328, 210, 5, R.drawable.article_cover_default);
            ((ConcernViewHolder) holder).titleView.setText(concernItem.getAlbumName());
            // The name text is cleared first so a recycled card never keeps the previous poster's
            // name. A literal "null" string counts as a missing name, and the telephone is then
            // used instead.
            String nickName = concernItem.getNickName();
            ((ConcernViewHolder)holder).nickNameView.setText("");
            if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
                ((ConcernViewHolder)holder).nickNameView.setText(nickName);
            }else {
                String phoneNumberValue = concernItem.getTelephone();
                if (!TextUtils.isEmpty(phoneNumberValue)) {
                    // Masks the middle four digits of the first run of eleven digits, so
                    // 12345678901 becomes 123****8901. A value with no such run is shown
                    // unchanged.
                    String secretPhone = phoneNumberValue.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    ((ConcernViewHolder)holder).nickNameView.setText(secretPhone);
                }
            }
            ((ConcernViewHolder)holder).userInfoView.setText("");
            // The certification text wins over the profile. When both are empty the line stays
            // blank from the reset above.
            String userInfo = concernItem.getUserCertification();
            if (!TextUtils.isEmpty(userInfo)) {
                ((ConcernViewHolder)holder).userInfoView.setText(userInfo);
            } else {
                userInfo = concernItem.getUserProfile();
                if (!TextUtils.isEmpty(userInfo)) {
                    ((ConcernViewHolder)holder).userInfoView.setText(userInfo);
                }
            }
            // All whitespace is removed, including inside the text, before a leading dot is added:
            // "Food writer" is shown as ".Foodwriter". A blank line gets no dot.
            String userInfoContent = ((ConcernViewHolder)holder).userInfoView.getText().toString().replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(userInfoContent)) {
                ((ConcernViewHolder)holder).userInfoView.setText("." + userInfoContent);
            }
            // The creation timestamp is formatted by CommonUtils as a time relative to now.
            String publicTime = CommonUtils.formatTimeAgo(concernItem.getCreateTimestamp());
            ((ConcernViewHolder)holder).publicTimeView.setText(publicTime);
            if (concernItem.getVertify()) {
                ((ConcernViewHolder)holder).verifiedView.setVisibility(View.VISIBLE);
            } else {
                ((ConcernViewHolder)holder).verifiedView.setVisibility(View.GONE);
            }
            if (concernItem.getMemberStatus() == 1) {
                ((ConcernViewHolder)holder).plusView.setVisibility(View.VISIBLE);
            } else {
                ((ConcernViewHolder)holder).plusView.setVisibility(View.GONE);
            }
            ((ConcernViewHolder)holder).containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The albumClick analytics event carries the user token only when someone is
                    // signed in.
                    if (CommonUtils.getCurrentUser() != null) {
                        map.put("user", CommonUtils.getCurrentUser().getUserToken());
                    }

                    // position is the one captured at bind time, so the list is checked again at
                    // tap time in case it has since shrunk. The album id is then read from the
                    // list, while the concernInfo extra carries the item bound earlier.
                    if(concerns == null || concerns.size() == 0 || position >= concerns.size()){
                        return;
                    }
                    map.put("albumId", "" + concerns.get(position).getId());
                    MobclickAgent.onEvent(activity.getApplicationContext(), "albumClick", map);
                    Intent intent = new Intent();
                    intent.setClass(activity, AlbumDetailActivity.class);
                    intent.putExtra("id", concerns.get(position).getId());
                    intent.putExtra("concernInfo", concernItem);
                    activity.startActivity(intent);
                }
            });
            ((ConcernViewHolder)holder).headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UgcUserInfoActivity.class);
                    intent.putExtra("concernInfo", concernItem);
                    intent.putExtra("userToken", concernItem.getUserToken());
                    activity.startActivity(intent);
                }
            });
            ((ConcernViewHolder)holder).deleteView.setVisibility(View.INVISIBLE);
            // The icon was reset to INVISIBLE above for every card and is shown only when the
            // card's user token matches the current user's. Recycled holders therefore never carry
            // it over, and it keeps its space when hidden.
            String userToken = concernItem.getUserToken();
            if (!TextUtils.isEmpty(userToken) && userToken.equals(CommonUtils.getUserToken())) {
                ((ConcernViewHolder)holder).deleteView.setVisibility(View.VISIBLE);
                ((ConcernViewHolder)holder).deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setMessage("确定删除吗?");
                        dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletion runs only from the positive button. The negative
                                // handler is empty, so cancelling just closes the dialog.
                                deleteArticle(concernItem.getId());
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        // Button colours are set after show because an AlertDialog's buttons can
                        // be fetched with getButton only once the dialog has been shown.
                        AlertDialog alertDialog = dialog.show();
                        if (alertDialog != null) {
                            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if (positiveButton != null) {
                                positiveButton.setTextColor(activity.getResources().getColor(R.color.color_title_blue));
                            }

                            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            if (negativeButton != null) {
                                negativeButton.setTextColor(activity.getResources().getColor(R.color.color_title_blue));
                            }
                        }
                    }
                });
            }
        }else if (holder instanceof FootViewHolder){
            FootViewHolder footViewHolder = (FootViewHolder)holder;
            // The footer's position equals the item count, so it stays hidden for lists under ten
            // items. Seven items put it at position 7 and hide it, while twelve put it at 12 and
            // let footState decide.
            if (position == 0 || position < 10) {
                footViewHolder.footLayout.setVisibility(View.GONE);
                footViewHolder.noMoreView.setVisibility(View.GONE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                return;
            }
            // A footState other than 6, 2 or 3 changes nothing here, so the footer keeps the
            // visibility from its previous bind.
            switch (footState) {
                case 6:
                    footViewHolder.footLayout.setVisibility(View.GONE);
                    footViewHolder.noMoreView.setVisibility(View.GONE);
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    footViewHolder.footLayout.setVisibility(View.VISIBLE);
                    footViewHolder.noMoreView.setVisibility(View.GONE);
                    footViewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    footViewHolder.footLayout.setVisibility(View.VISIBLE);
                    footViewHolder.noMoreView.setVisibility(View.VISIBLE);
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void setListener(ConcernListener listener){
        this.listener = listener;
    }

    private void deleteArticle(int id) {
        // For id 42 the request goes to storeUrl followed by /store/article/42.
        String url = NetworkUtils.storeUrl + "/store/article/" + id;
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response body is not read. Any successful response posts the integer 3 on
                // the default EventBus for subscribers to react to.
                postDeleteEvent(jsonObject);
            }

            public void postDeleteEvent(JSONObject object) {
                EventBus.getDefault().post(3);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed delete is only logged: the card stays and nothing is shown to the user.
                LogUtils.error(logTag, "deleteArticle onErrorResponse " + volleyError.toString());
            }
        });
        // The request is queued through the application's shared NetworkUtils and completes
        // asynchronously, after the dialog has closed.
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, not even the footer. An empty list yields just the footer,
        // which the under-ten rule then hides.
        return concerns != null ? concerns.size() + 1 : 0;
    }

    class ConcernViewHolder extends RecyclerView.ViewHolder{
        private ImageView coverView;
        private TextView titleView;
        private ImageView headView;
        private RelativeLayout containerLayout;
        private TextView nickNameView;
        private TextView publicTimeView;
        private TextView userInfoView;
        private ImageView deleteView;
        private LinearLayout headLayout;
        private ImageView plusView;
        private ImageView verifiedView;

        public ConcernViewHolder(View view){
            super(view);

            coverView = (ImageView)view.findViewById(R.id.item_cover);
            titleView = (TextView)view.findViewById(R.id.title);
            headView = (ImageView)view.findViewById(R.id.head);
            containerLayout = (RelativeLayout)view.findViewById(R.id.ly_concern_container);
            nickNameView = (TextView)view.findViewById(R.id.nick_name);
            publicTimeView = (TextView)view.findViewById(R.id.public_time);
            userInfoView = (TextView)view.findViewById(R.id.user_info);
            deleteView = (ImageView)view.findViewById(R.id.delete_pic);
            headLayout = (LinearLayout)view.findViewById(R.id.head_ly);
            plusView = (ImageView)view.findViewById(R.id.isplus);
            verifiedView = (ImageView)view.findViewById(R.id.isverified);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout footLayout;
        private ProgressBar progressBar;
        private TextView noMoreView;

        public FootViewHolder(View view){
            super(view);

            footLayout = (RelativeLayout)view.findViewById(R.id.ly_foot);
            progressBar = (ProgressBar)view.findViewById(R.id.foot_progressbar);
            noMoreView = (TextView)view.findViewById(R.id.foot_nomore);
        }
    }

    public void setFootState(int state) {
        this.footState = state;
        // notifyDataSetChanged rebinds every card, not only the footer, so each visible card
        // reloads its images and resets its listeners.
        notifyDataSetChanged();
    }

    public interface ConcernListener{

    }
}
