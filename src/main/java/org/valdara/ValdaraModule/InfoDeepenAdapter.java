/*
 * Lists albums with one extra footer row after them. getItemCount adds one to the album count, and
 * getItemViewType gives the last position type 1, so onCreateViewHolder builds a footer holder
 * there and album holders everywhere else. Album rows show the cover, a relative creation time and
 * the HTML-rendered name. A click records an analytics event and opens AlbumDetailActivity with
 * the album. The footer's look depends on footMode, which setFootMode changes before rebinding the
 * whole list.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import org.valdara.ValdaraUtils.CommonUtils;

public class InfoDeepenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView cover;
        private TextView title;
        private TextView time;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_cover);
            title = (TextView) itemView.findViewById(R.id.item_info_title);
            time = (TextView) itemView.findViewById(R.id.item_info_time);
            layout = (RelativeLayout) itemView.findViewById(R.id.ly_deepen);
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
    private String logTag = "InfoDeepenAdapter";
    private long startTime;
    /**
     * Starts at 6, the mode that hides the whole footer.
     */
    private int footMode = 6;

    public InfoDeepenAdapter(Activity activity, ArrayList<InformationCover.AlbumInfo> albums){
        this.activity = activity;
        this.albums = albums;
        startTime = System.currentTimeMillis();
    }

    @Override public int getItemViewType(int position) {
        // The last position is the footer: with 3 albums the count is 4, and position 3 gets type
        // 1.
        if (position+1 == getItemCount()) return 1;
        else return 0;
    }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            final View itemView = View.inflate(activity, R.layout.item_info_deepen, null);
            return new InfoDeepenAdapter.AlbumViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = View.inflate(activity, R.layout.layout_foot, null);
            return new InfoDeepenAdapter.FootViewHolder(itemView);
        } else {
            // getItemViewType yields only 0 or 1, so this adapter's own typing never reaches this
            // branch.
            return null;
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AlbumViewHolder) {
            // Album rows sit at positions below albums.size(), so this index is in range.
            final InformationCover.AlbumInfo albumInfo = albums.get(position);
            // A null entry returns early, leaving the recycled row's old content and click
            // listener in place.
            if (albumInfo == null) return;
            Context applicationContext = activity.getApplicationContext();
            InfoDeepenAdapter.AlbumViewHolder albumViewHolder = (InfoDeepenAdapter.AlbumViewHolder)holder;
            // set image
            CommonUtils.loadOssImage(applicationContext, albumViewHolder.cover, albumInfo.getAlbumCoverUrl(), 100, 65, 5, R.drawable.article_cover_default);

            // The listener is replaced on each bind. It reads albums.get(position) when clicked,
            // so it sees the list as it is at click time.
            albumViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap clickEvent = new HashMap();
                    // The user token is added only when a user is signed in; the album id is
                    // always sent, as a string.
                    if(CommonUtils.getCurrentUser()!=null) {
                        clickEvent.put("user", CommonUtils.getCurrentUser().getUserToken());
                    }
                    clickEvent.put("albumId", "" + albums.get(position).getId());
                    MobclickAgent.onEvent(activity.getApplicationContext(), "albumClick", clickEvent);
                    Intent intent = new Intent();
                    intent.setClass(activity, AlbumDetailActivity.class);
                    intent.putExtra("id", albums.get(position).getId());
                    // The cast needs the AlbumInfo instance to be Serializable at run time.
                    intent.putExtra("albumInfo", (Serializable) albums.get(position));
                    activity.startActivity(intent);
                }
            });

            // The creation timestamp is first formatted as a slash date, then turned into a
            // relative time string.
            albumViewHolder.time.setText(CommonUtils.formatRelativeTime(activity.getApplicationContext(),CommonUtils.formatSlashDate(albumInfo.getCreateTimestamp()),null));


          // A null name shows as empty text; any HTML in the name is rendered as styled text.
          albumViewHolder.title.setText(Html.fromHtml(albumInfo.getAlbumName()==null?"":albumInfo.getAlbumName()));

        } else if (holder instanceof InfoDeepenAdapter.FootViewHolder) {
            InfoDeepenAdapter.FootViewHolder footViewHolder = (InfoDeepenAdapter.FootViewHolder)holder;
            // The footer sits at albums.size(), so it is hidden whenever there are fewer than 10
            // albums. For example, 9 albums put it at position 9.
            if(position == 0 || position < 10) {
                footViewHolder.footLayout.setVisibility(View.GONE);
                footViewHolder.noMoreText.setVisibility(View.GONE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                return;
            }
            // Mode 2 shows the progress bar, 3 shows the no-more text, and 6 hides everything. Any
            // other value leaves the visibilities from the previous bind.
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
        // Rebinds every row, not only the footer, so album rows are reloaded too.
        notifyDataSetChanged();
    }
}
