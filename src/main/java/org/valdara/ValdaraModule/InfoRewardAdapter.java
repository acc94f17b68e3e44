/*
 * Feeds a RecyclerView with a list of album entries followed by one footer row. getItemCount
 * reserves one slot past the list, getItemViewType marks that last slot as type 1, and
 * onCreateViewHolder and onBindViewHolder build and fill either an album row or the footer based
 * on that type. Entries whose type is 2 are drawn as ads, and a tap on them opens a screen chosen
 * by the entry's content type. Other entries are drawn as albums, and a tap logs an analytics
 * event and opens album detail. setFootMode changes the footer state that binding reads, then
 * redraws every row.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valdara.R;
import org.valdara.ValdaraModel.InformationCover.AlbumInfo;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUtils.CommonUtils;

public class InfoRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Footer states
    private static final int FOOT_MODE_LOADING = 2;
    private static final int FOOT_MODE_NOMORE = 3;
    private static final int FOOT_MODE_HIDE = 6;

    /**
     * Starts hidden and changes only through setFootMode.
     */
    private int footMode = FOOT_MODE_HIDE;
    private String TAG = "InfoRewardAdapter";
    private Activity activity;
    /**
     * Holds the caller's list by reference, so later changes the caller makes to it show up on the
     * next bind after a notify call.
     */
    private ArrayList<AlbumInfo> albums;

    public InfoRewardAdapter(Activity activity, ArrayList<AlbumInfo> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 5 albums getItemCount is 6, so position 5
        // gets type 1 and positions 0 to 4 get type 0.
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 come from getItemViewType, so the null return at the end is not
        // reached by this adapter's own types.
        if (viewType == 0) {
            // Inflated with no parent, so the RecyclerView supplies default layout params for the
            // row.
            View itemView = View.inflate(activity, R.layout.item_info_reward, null);
            RecyclerView.ViewHolder viewHolder = new AlbumViewHolder(itemView);
            return viewHolder;
        } else if (viewType == 1) {
            View itemView = View.inflate(activity, R.layout.layout_foot, null);
            RecyclerView.ViewHolder viewHolder = new FootViewHolder(itemView);

            return viewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AlbumViewHolder) {
            // Only album rows reach here, and these sit at positions below albums.size(), so the
            // lookup is in range. A null entry returns without touching the holder.
            final AlbumInfo album = albums.get(position);
            if (album == null) {
                return;
            }
            // Type 2 marks an ad. It takes the banner URL, the ad label and the kernel description
            // as its title, and shows the ad badge.
            if (album.getType() == 2) {
                CommonUtils.loadOssImage(activity.getApplicationContext(),
                        ((AlbumViewHolder) holder).cover,
                        album.getBannerUrl(), 330, 210, 1,
                        R.drawable.reward_cover_default);
                ((AlbumViewHolder) holder).columnLabel.setText(album.getAdLabel());
                ((AlbumViewHolder) holder).titleText.setText(album.getAdKernelDesc() == null ? "" : album.getAdKernelDesc());

                ((View)((AlbumViewHolder) holder).cover.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The screen opened depends on the content type. Types 8 and 9 share one
                        // screen. A type not listed returns before startActivity, so the tap does
                        // nothing.
                        Intent intent = new Intent();
                        if (album.getContentType() == 2) {
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtra("id", album.getId());
                            intent.putExtra("url", album.getExternalLink());
                            intent.putExtra("title", album.getAdName());
                            intent.putExtra("icon", album.getAdLogo());
                            intent.putExtra("type", "WEB_APP");
                            intent.putExtra("packageName", album.getBundleId());
                            intent.putExtra("kernel", album.getAdKernelDesc());
                            intent.putExtra("desc", album.getAdKernelDesc());
                            // The token URL extra is added only when it is non-empty, so the
                            // receiver sees the extra absent rather than empty.
                            String tokenUrl = album.getTokenUrl();
                            if (!TextUtils.isEmpty(tokenUrl)) {
                                intent.putExtra("tokenUrl", tokenUrl);
                            }
                        } else if (album.getContentType() == 1) {
                            intent.setClass(activity, AppDetailActivity.class);
                            // The app item extra is added only when the entry carries an
                            // application object.
                            if (album.getApplication() != null)
                                intent.putExtra("appitem", album.getApplication());
                        } else if (album.getContentType() == 3) {
                            intent.setClass(activity, PlusMemberActivity.class);
                        } else if (album.getContentType() == 4) {
                            intent.setClass(activity, RechangeActivity.class);
                        } else if (album.getContentType() == 5) {
                            intent.setClass(activity, AlbumDetailActivity.class);
                            // The entry is read again from the list by the position captured at
                            // bind time, when the tap happens.
                            intent.putExtra("id", albums.get(position).getStoreApplicationId());
                        } else if (album.getContentType() == 6) {
                            String tokenUrl = album.getTokenUrl();
                            intent.setClass(activity, AgentWebViewActivity.class);
                            intent.putExtra("url", album.getExternalLink());
                            if (!TextUtils.isEmpty(tokenUrl)) {
                                intent.putExtra("tokenUrl", tokenUrl);
                            }
                        } else if (album.getContentType() == 8 || album.getContentType() == 9) {
                            intent.setClass(activity, AppActivity.class);
                            // The content type goes along as an int so the one screen can tell the
                            // two cases apart.
                            intent.putExtra("type", album.getContentType());
                        } else if (album.getContentType() == 11) {
                            intent.setClass(activity, CityParnterActivity.class);
                            intent.putExtra("url", album.getExternalLink());
                        } else {
                            return;
                        }
                        activity.startActivity(intent);
                    }
                });
                ((AlbumViewHolder) holder).adBadge.setVisibility(View.VISIBLE);


            } else {
                ((AlbumViewHolder) holder).adBadge.setVisibility(View.INVISIBLE);
                // Non-ad rows use the album cover URL. The badge is set INVISIBLE, so it still
                // takes up its space in the layout.
                CommonUtils.loadOssImage(activity.getApplicationContext(),
                        ((AlbumViewHolder) holder).cover,
                        album.getAlbumCoverUrl(), 330, 210, 1,
                        R.drawable.reward_cover_default);
                ((View)((AlbumViewHolder) holder).cover.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs an albumClick event carrying the album id and, when someone is
                        // signed in, the user token. It then opens album detail with the id and
                        // the whole entry.
                        Map map = new HashMap();
                        if (CommonUtils.getCurrentUser() != null)
                            map.put("user", CommonUtils.getCurrentUser().getUserToken());
                        map.put("albumId", "" + albums.get(position).getId());
                        MobclickAgent.onEvent(activity.getApplicationContext(), "albumClick", map);

                        Intent intent = new Intent();
                        intent.setClass(activity, AlbumDetailActivity.class);
                        intent.putExtra("id", albums.get(position).getId());
                        // The cast selects the Serializable overload of putExtra, which carries
                        // the entry as one extra.
                        intent.putExtra("albumInfo", (Serializable) albums.get(position));
                        activity.startActivity(intent);
                    }
                });

                ((AlbumViewHolder) holder).columnLabel.setText(album.getAlbumLabel());
                ((AlbumViewHolder) holder).titleText.setText(Html.fromHtml(album.getAlbumName() == null ? "" : album.getAlbumName()));
            }

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // A footer at position 0 or 1 means the list holds zero or one album. In that case the
            // footer stays hidden whatever footMode says.
            if (position == 0 || position == 1) {
                footViewHolder.container.setVisibility(View.GONE);
                footViewHolder.noMoreText.setVisibility(View.GONE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                return;
            }
            // With two or more albums, footMode picks the footer look. Loading shows the progress
            // bar, no-more shows the text, and hide collapses the whole footer.
            switch (footMode) {
                case FOOT_MODE_LOADING:
                    footViewHolder.container.setVisibility(View.VISIBLE);
                    footViewHolder.noMoreText.setVisibility(View.GONE);
                    footViewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case FOOT_MODE_NOMORE:
                    footViewHolder.container.setVisibility(View.VISIBLE);
                    footViewHolder.noMoreText.setVisibility(View.VISIBLE);
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
                case FOOT_MODE_HIDE:
                    footViewHolder.container.setVisibility(View.GONE);
                    footViewHolder.noMoreText.setVisibility(View.GONE);
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer. A null list gives 0, so not even the footer is shown.
        if (albums != null) {
            return albums.size() + 1;
        }
        return 0;
    }

    /**
     * Caches the row's views. As an inner class it reads the adapter's activity to size the cover.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView columnLabel;
        private TextView adBadge;
        private TextView titleText;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.item_cover);
            columnLabel = (TextView) itemView.findViewById(R.id.item_column_label);
            titleText = (TextView) itemView.findViewById(R.id.item_column_title);
            adBadge = (TextView) itemView.findViewById(R.id.advertise);

            // The cover width is 333/360 of the screen width. On a 1080 px screen that is
            // 1080*333/360 = 999. The multiply comes first so that integer division does not
            // reduce the ratio to zero. The cast needs the cover's parent to be a RelativeLayout.
            int screenWidth = CommonUtils.getScreenWidth(activity.getApplicationContext());
            int width = screenWidth * 333 / 360;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cover.getLayoutParams();
            params.width = width;
            cover.setLayoutParams(params);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ProgressBar progressBar;
        private TextView noMoreText;

        public FootViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ly_foot);
            progressBar = (ProgressBar) itemView.findViewById(R.id.foot_progressbar);
            noMoreText = (TextView) itemView.findViewById(R.id.foot_nomore);
        }
    }

    /**
     * The footer's position moves with the list size, so a full notifyDataSetChanged rebinds every
     * visible row along with the footer.
     */
    public void setFootMode(int footMode) {
        this.footMode = footMode;
        notifyDataSetChanged();
    }
}
