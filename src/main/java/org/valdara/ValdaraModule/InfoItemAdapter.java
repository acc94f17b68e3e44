/*
 * Feeds a recommendation list in which each entry is an advertisement or an album, followed by one
 * footer row. The last position is the footer, and all others are item rows built from
 * item_recommend. Ad entries (type 2) show a banner and label, and a click opens a screen chosen
 * by contentType. Album entries (type 1) show the album cover and name, and a click logs an
 * analytics event and opens AlbumDetailActivity. Entries flagged isFirst also get a date header
 * with either a today label or a weekday. setFootMode switches the footer between its
 * progress-bar, no-more-text and hidden states.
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

import org.valdara.R;
import org.valdara.ValdaraModel.InformationCover;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.valdara.ValdaraUI.ValdaraFragment.HomePageFragment;
import org.valdara.ValdaraUtils.CommonUtils;

public class InfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView dateText;
        private TextView columnNameText;
        private TextView columnTitleText;
        private TextView todayText;
        private ImageView cover;
        private TextView albumNameText;
        private TextView descText;
        private TextView advertiseText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.item_data);
            divider = itemView.findViewById(R.id.v_block);
            todayText = (TextView) itemView.findViewById(R.id.item_today);
            cover = (ImageView) itemView.findViewById(R.id.item_cover);
            albumNameText = (TextView) itemView.findViewById(R.id.item_album_name);
            columnNameText = (TextView) itemView.findViewById(R.id.item_column_name);
            descText = (TextView) itemView.findViewById(R.id.item_desc);
            columnTitleText = (TextView) itemView.findViewById(R.id.item_column_title);
            advertiseText = (TextView) itemView.findViewById(R.id.advertise);

            // set layout params
            int viewWidth = CommonUtils.getScreenWidth(activity.getApplicationContext()) * 333 / 360;
            // The cast requires the cover's layout params to be RelativeLayout params.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) cover.getLayoutParams();
            // Only the width is replaced, at 333/360 of the screen width read through the
            // adapter's activity: 1080 px gives 999. The height stays as inflated.
            imageParams.width = viewWidth;
            cover.setLayoutParams(imageParams);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout footLayout;
        private ProgressBar progressBar;
        private TextView noMoreText;

        public FootViewHolder(View itemView) {
            super(itemView);
            footLayout = (RelativeLayout) itemView.findViewById(R.id.ly_foot);
            progressBar = (ProgressBar) itemView.findViewById(R.id.foot_progressbar);
            noMoreText = (TextView) itemView.findViewById(R.id.foot_nomore);
        }
    }

    private ArrayList<InformationCover.AlbumInfo> albums;
    private Activity activity;
    private String logTag = "InfoItemAdapter";
    /**
     * Reset to the current time on each header bind and used for the today comparison.
     */
    private long startTime;
    /**
     * Starts at 6, the footer-hidden mode.
     */
    private int footMode = 6;

    public InfoItemAdapter(Activity activity, ArrayList<InformationCover.AlbumInfo> albums){
        this.activity = activity;
        this.albums = albums;
        startTime = System.currentTimeMillis();
    }

    @Override public int getItemViewType(int position) {
        // The last position is the footer: 5 albums give a count of 6, and position 5 is type 1.
        if (position+1 == getItemCount()) return 1;
        else return 0;
    }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            final View itemView = View.inflate(activity, R.layout.item_recommend, null);
            return new ItemViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = View.inflate(activity, R.layout.layout_foot, null);
            return new FootViewHolder(itemView);
        } else {
            // Not reached through getItemViewType, which yields only 0 or 1.
            return null;
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Item rows sit at positions below albums.size(). A null entry returns before any
            // binding, leaving the recycled content.
            final InformationCover.AlbumInfo albumInfo = albums.get(position);
            if (albumInfo == null) return;
            // Type 2 binds an advertisement and type 1 an album. Any other type binds no content,
            // so a recycled row keeps its previous cover, texts and listener, though the date
            // header below is still updated.
            int type = albumInfo.getType();
            if (type == 2) {
                Context applicationContext = activity.getApplicationContext();
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                // set image
                CommonUtils.loadOssImage(applicationContext, itemViewHolder.cover, albumInfo.getBannerUrl(), 330, 210, 1, R.drawable.reward_cover_default);
                itemViewHolder.columnNameText.setText(albumInfo.getAdLabel());
                // A null core description becomes empty text.
                itemViewHolder.columnTitleText.setText(albumInfo.getAdKernelDesc()==null?"":albumInfo.getAdKernelDesc());

                // Clicks go to the cover's parent view, so the whole block around the image
                // responds.
                View parent = (View)itemViewHolder.cover.getParent();
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // contentType picks the target screen, checked in order. A value outside
                        // 1, 2, 3, 4, 5, 8, 9 and 11 returns below without starting an activity.
                        if (albumInfo.getContentType() == 2) {
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtra("id", albumInfo.getId());
                            intent.putExtra("url", albumInfo.getExternalLink());
                            intent.putExtra("title", albumInfo.getAdName());
                            intent.putExtra("icon", albumInfo.getAdLogo());
                            intent.putExtra("type", "WEB_APP");
                            intent.putExtra("packageName", albumInfo.getBundleId());
                            // The kernel and desc extras both carry the same core description.
                            intent.putExtra("kernel", albumInfo.getAdKernelDesc());
                            intent.putExtra("desc", albumInfo.getAdKernelDesc());
                            String tokenUrl = albumInfo.getTokenUrl();
                            // tokenUrl is attached only when non-empty, so the receiving screen
                            // gets no extra rather than an empty string.
                            if (!TextUtils.isEmpty(tokenUrl)) {
                                intent.putExtra("tokenUrl", tokenUrl);
                            }
                        } else if (albumInfo.getContentType() == 1) {
                            intent.setClass(activity, AppDetailActivity.class);
                            // A null application skips the extra, but the activity still starts.
                            if (albumInfo.getApplication() != null) {
                                intent.putExtra("appitem", albumInfo.getApplication());
                            }
                        } else if (albumInfo.getContentType() == 3) {
                            intent.setClass(activity, PlusMemberActivity.class);
                        } else if (albumInfo.getContentType() == 4) {
                            intent.setClass(activity, RechangeActivity.class);
                        } else if (albumInfo.getContentType() == 5) {
                            intent.setClass(activity, AlbumDetailActivity.class);
                            // Reads the store application id from albums at click time rather than
                            // from the captured albumInfo.
                            intent.putExtra("id", albums.get(position).getStoreApplicationId());
                            intent.putExtra("type", HomePageFragment.MODE_FIRST);
                        } else if (albumInfo.getContentType() == 8 || albumInfo.getContentType() == 9) {
                            intent.setClass(activity, AppActivity.class);
                            // Both 8 and 9 start AppActivity and are told apart by this extra.
                            intent.putExtra("type", albumInfo.getContentType());
                        } else if (albumInfo.getContentType() == 11) {
                            intent.setClass(activity, CityParnterActivity.class);
                            intent.putExtra("url", albumInfo.getExternalLink());
                        } else {
                            return;
                        }
                        activity.startActivity(intent);
                    }
                });
                // The ad marker is visible on ad rows. Album rows set it INVISIBLE, which keeps
                // its space in the layout.
                itemViewHolder.advertiseText.setVisibility(View.VISIBLE);
            } else if (type == 1) {

                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                itemViewHolder.advertiseText.setVisibility(View.INVISIBLE);
                // set image
                CommonUtils.loadOssImage(activity.getApplicationContext(), itemViewHolder.cover, albumInfo.getAlbumCoverUrl(), 330, 210, 1, R.drawable.album_cover_default);

                View parent = (View)itemViewHolder.cover.getParent();
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap clickEvent = new HashMap();
                        if(CommonUtils.getCurrentUser()!=null) {
                            clickEvent.put("user", CommonUtils.getCurrentUser().getUserToken());
                        }
                        // Tracks the click with the user token only when signed in, plus the album
                        // id as a string.
                        clickEvent.put("albumId", "" + albums.get(position).getId());
                        MobclickAgent.onEvent(activity.getApplicationContext(), "albumClick", clickEvent);
                        Intent intent = new Intent();
                        intent.setClass(activity, AlbumDetailActivity.class);
                        intent.putExtra("id", albums.get(position).getId());
                        intent.putExtra("type", HomePageFragment.MODE_FIRST);
                        // The cast needs the AlbumInfo to be Serializable at run time.
                        intent.putExtra("albumInfo", (Serializable) albums.get(position));
                        activity.startActivity(intent);
                    }
                });

                // Album rows clear these two texts so that stale text from an earlier bind of the
                // holder is removed.
                itemViewHolder.albumNameText.setText("");
                itemViewHolder.descText.setText("");
                itemViewHolder.columnNameText.setText(albumInfo.getAlbumLabel());
                // A null album name becomes empty text; any HTML in it is rendered.
                itemViewHolder.columnTitleText.setText(Html.fromHtml(albumInfo.getAlbumName()==null?"":albumInfo.getAlbumName()));
            }

            // Items flagged isFirst get the date header; the divider above it shows at every
            // position except 0.
            if (albumInfo.isFirst()) {
                // not the first item
                if (position != 0) {
                    ((ItemViewHolder) holder).divider.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).divider.setVisibility(View.GONE);
                }
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                itemViewHolder.dateText.setVisibility(View.VISIBLE);
                itemViewHolder.dateText.setText(albumInfo.getDate());
                // Refreshing startTime on each bind makes the comparison use the current day, so a
                // list left open past the end of a day updates on the next bind.
                startTime = System.currentTimeMillis();
                // The item's day string must match the current time formatted as yyyyMMdd. A null
                // day falls to the weekday branch.
                if (albumInfo.getDay()!=null&&albumInfo.getDay().equals(CommonUtils.formatTime(startTime, "yyyyMMdd"))) {
                    itemViewHolder.todayText.setVisibility(View.VISIBLE);
                    itemViewHolder.todayText.setText(R.string.recommend_today);
                } else {
                    // Both branches show todayText; only the text differs, either the today label
                    // or the translated weekday.
                    itemViewHolder.todayText.setVisibility(View.VISIBLE);
                    itemViewHolder.todayText.setText(CommonUtils.translateWeekday(albumInfo.getWeek()));
                }
            } else {
                // not the first album
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                // Rows without a header hide all three views, undoing a header that a recycled
                // holder may have shown.
                itemViewHolder.divider.setVisibility(View.GONE);
                itemViewHolder.dateText.setVisibility(View.GONE);
                itemViewHolder.todayText.setVisibility(View.GONE);
            }

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder)holder;
            // The footer sits at albums.size(), so it hides when there are zero or one albums; one
            // album puts it at position 1.
            if(position == 0 || position == 1) {
                footViewHolder.footLayout.setVisibility(View.GONE);
                footViewHolder.noMoreText.setVisibility(View.GONE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                return;
            }
            // Mode 2 shows the progress bar, 3 the no-more text, and 6 hides the footer. Other
            // values keep the last visibilities.
            switch (footMode) {
                case 2:
                    footViewHolder.footLayout.setVisibility(View.VISIBLE);
                    footViewHolder.noMoreText.setVisibility(View.GONE);
                    footViewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    footViewHolder.footLayout.setVisibility(View.VISIBLE);
                    footViewHolder.noMoreText.setVisibility(View.VISIBLE);
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
                case 6:
                    footViewHolder.footLayout.setVisibility(View.GONE);
                    footViewHolder.noMoreText.setVisibility(View.GONE);
                    footViewHolder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override public int getItemCount() {
        return albums != null ? albums.size()+1 : 0;
    }


    public void setFootMode(int mode) {
        footMode = mode;
        // Rebinds every row, which also refreshes the date headers and the today check.
        notifyDataSetChanged();
    }
}
