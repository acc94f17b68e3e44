/*
 * Binds a list of Weili entries to leaderboard rows, with one RankViewHolder per row inflated from
 * item_weili. For each row, bindRankHolder sets the rank medal or number, a cleaned nickname, the
 * verification and membership badges, the avatar or steward frame, the value, and a highlighted
 * style for entries that carry a lucky-star object. RecyclerView reuses holders, so every
 * visibility, colour and drawable that one row may change is reset before it is set again. Taps
 * open the user info screen with the entry's user token, or open a LuckyStarDialog built from the
 * entry's lucky-star JSON.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraModel.Weili;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraWidget.dialog.LuckyStarDialog;

public class RankAdapter extends RecyclerView.Adapter {

    /**
     * Caches each child view once per inflated row, so binding needs no repeated lookups.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private ImageView rankIcon;
        private TextView rankText;
        private TextView nicknameText;
        private TextView valueText;
        private RelativeLayout mainLayout;
        private ImageView plusIcon;
        private ImageView verifiedIcon;
        private ImageView headIcon;
        private ImageView luckUpIcon;
        private ImageView luckDownIcon;
        private View divider;
        private LinearLayout clickLayout;
        private View leftSide;
        private View rightSide;
        private Drawable verifiedBadge;

        public RankViewHolder(View view) {
            super(view);
            rootView = view;
            rankIcon = view.findViewById(R.id.rank_icon);
            rankText = view.findViewById(R.id.rank_text);
            nicknameText = view.findViewById(R.id.username);
            valueText = view.findViewById(R.id.value);
            mainLayout = view.findViewById(R.id.main_ly);
            plusIcon = view.findViewById(R.id.isplus);
            verifiedIcon = view.findViewById(R.id.isverified);
            headIcon = view.findViewById(R.id.head_icon);
            luckUpIcon = view.findViewById(R.id.lucy_up);
            luckDownIcon = view.findViewById(R.id.lucy_dowm);
            divider = view.findViewById(R.id.line);
            clickLayout = view.findViewById(R.id.click_layout);
            leftSide = view.findViewById(R.id.left_side);
            rightSide = view.findViewById(R.id.right_side);
            // Saved once so bindRankHolder can put the layout's own badge back after a
            // city-partner row has swapped a different drawable into this reused view.
            verifiedBadge = verifiedIcon.getDrawable();

        }
    }

    private Context context;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount and bindRankHolder
     * both allow for a null list.
     */
    private List<Weili> weiliList = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // createRankHolder.
        bindRankHolder((RankViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankHolder(parent, viewType);
    }

    public RankAdapter(Context context, List<Weili> weiliList) {
        this.weiliList = weiliList;
        this.context = context;
    }


    public RankViewHolder createRankHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so the row gets proper layout params, but with attachToRoot
        // false, because RecyclerView attaches the row itself.
        RankViewHolder holder = new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_weili, parent, false));
        return holder;
    }

    public void bindRankHolder(RankViewHolder holder, final int position) {
        // Returns before touching any view, so for a null list or null entry the row keeps the
        // content of its previous binding.
        if(weiliList == null || weiliList.get(position) == null) {
            return;
        }
        final Weili weili = weiliList.get(position);
        int rank = weili.getRankIndex();


        // Ranks 1 to 3 show a medal image and hide the text. A negative rank shows a fixed
        // not-ranked label. Any other value, including 0, is printed as a number, so rank 7 shows
        // "7".
        if(rank == 1) {
            holder.rankIcon.setBackgroundResource(R.drawable.rank_first);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.VISIBLE);
        } else if(rank == 2) {
            holder.rankIcon.setBackgroundResource(R.drawable.rank_second);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.VISIBLE);
        } else if(rank == 3) {
            holder.rankIcon.setBackgroundResource(R.drawable.rank_third);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.VISIBLE);
        } else if(rank < 0) {
            holder.rankText.setText("未上榜");
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankIcon.setVisibility(View.GONE);
        } else{
            holder.rankText.setText(rank + "");
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankIcon.setVisibility(View.GONE);
        }

        String userName = weili.getNickName();
        if(userName != null) {
            // The pattern strips all whitespace, not just the ends, so "Ann Lee" becomes "AnnLee".
            // A name made only of spaces ends up empty and falls back to the phone number below.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");

            Matcher m = p.matcher(userName);

            userName = m.replaceAll("");
        }
        if(userName == null || userName.equals("")) {
            holder.nicknameText.setText("" + weili.getPhoneNumber());
        } else {
            // Keeps only the first 10 chars, e.g. "AnnaMariaLopez" (14 chars) shows as
            // "AnnaMariaL".
            if(userName.length() > 10) {
                userName = userName.substring(0, 10);
            }
            holder.nicknameText.setText(userName);
        }

        if(weili.getVertify() == 1) {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedIcon.setVisibility(View.GONE);
        }

        // Padding and drawable are restored on every bind, because the city-partner branch below
        // changes both on this reused view.
        holder.verifiedIcon.setPadding(0, 0, 0, 0);
        holder.verifiedIcon.setImageDrawable(holder.verifiedBadge);

        int memberStatus = weili.getMemberStatus();
        int cityPartner = weili.getCityPartner();
        // A member (status 1) shows the plus icon and hides the verified badge even when
        // getVertify is 1. If the member is also a city partner, the same ImageView is reused to
        // show the partner drawable with 3px padding.
        if(memberStatus == 1) {
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.verifiedIcon.setVisibility(View.GONE);
            if(cityPartner == 1) {
                holder.verifiedIcon.setImageDrawable(context.getDrawable(R.drawable.map_parter_pos));
                holder.verifiedIcon.setVisibility(View.VISIBLE);
                holder.verifiedIcon.setPadding(3, 3, 3, 3);
            }
        } else {
            holder.plusIcon.setVisibility(View.GONE);
        }


        // The value is narrowed with an int cast before it is turned into text.
        holder.valueText.setText(((int)weili.getValue()) + "");

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UgcUserInfoActivity.class);
                intent.putExtra("userToken", weili.getUserToken());
                context.startActivity(intent);
            }
        });

        // Both avatar variants are hidden first so a reused row does not keep the previous entry's
        // variant. A steward level of 0 or below then shows the plain round avatar, 1 to 5 show
        // the small avatar inside a level frame, and anything above 5 leaves both hidden.
        holder.rootView.findViewById(R.id.steward_ly).setVisibility(View.GONE);
        holder.rootView.findViewById(R.id.head_icon).setVisibility(View.GONE);
        int steward = weili.getSteward();
        if (steward <= 0) {
            holder.headIcon.setVisibility(View.VISIBLE);
            CommonUtils.loadCircleImage(context, holder.headIcon, weili.getHeaderPic());
        } else if (steward > 0 && steward <= 5) {
            holder.rootView.findViewById(R.id.steward_ly).setVisibility(View.VISIBLE);
            ImageView head = holder.rootView.findViewById(R.id.head_icon_min);
            CommonUtils.loadCircleImage(context, head, weili.getHeaderPic());
            ImageView frame = (ImageView) holder.rootView.findViewById(R.id.circle);
            int arr[] = {R.mipmap.avatar_1, R.mipmap.avatar_2, R.mipmap.avatar_3, R.mipmap.avatar_4, R.mipmap.avatar_5};
            // The level maps to index level minus one, so steward 3 uses avatar_3.
            frame.setBackgroundResource(arr[steward - 1]);
        }


        // Restores the default row style before the lucky-star check, because a reused holder may
        // still carry the highlighted style of another position.
        holder.luckUpIcon.setVisibility(View.INVISIBLE);
        holder.luckDownIcon.setVisibility(View.INVISIBLE);
        holder.mainLayout.setBackgroundColor(Color.WHITE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.rankText.setTextColor(Color.parseColor("#333333"));
        holder.nicknameText.setTextColor(Color.parseColor("#333333"));
        holder.valueText.setTextColor(Color.parseColor("#333333"));
        holder.clickLayout.setVisibility(View.GONE);
        // Entries with a lucky star get a split click area: the left side opens the user's info
        // just as the main row does, and the right side opens the lucky-star dialog. The text
        // turns white over the lucky background, and the down icon opens the same dialog.
        if(weili.getLuckStar() != null) {
            holder.clickLayout.setVisibility(View.VISIBLE);
            holder.leftSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UgcUserInfoActivity.class);
                    intent.putExtra("userToken", weili.getUserToken());
                    context.startActivity(intent);
                }
            });
            holder.rightSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject url = weili.getLuckStar();
                    LuckyStarDialog dialog = new LuckyStarDialog(context, R.style.AlertDialogStyle, url, new LuckyStarDialog.LuckyStarListener() {
                        @Override
                        public void gotoProductDetail(String _id) {
                        }
                    });
                    // Gravity is set on the dialog's window before show, so the dialog opens
                    // centred.
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.show();
                }
            });
            holder.rankText.setTextColor(Color.WHITE);
            holder.nicknameText.setTextColor(Color.WHITE);
            holder.valueText.setTextColor(Color.WHITE);
            holder.divider.setVisibility(View.INVISIBLE);
            holder.luckDownIcon.setVisibility(View.VISIBLE);
            holder.mainLayout.setBackground(context.getDrawable(R.drawable.lucky_bg));
            holder.luckDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject url = weili.getLuckStar();

                    LuckyStarDialog dialog = new LuckyStarDialog(context, R.style.AlertDialogStyle, url, new LuckyStarDialog.LuckyStarListener() {
                        @Override
                        public void gotoProductDetail(String _id) {
                        }
                    });
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.show();
                }
            });
        }

        // Looks one row ahead. If the next entry has a lucky star, this row shows the up icon and
        // hides its divider, so the highlight is marked from the row above. The size check keeps
        // the last row from reading past the end.
        if(position + 1 < weiliList.size() && weiliList.get(position + 1) != null && weiliList.get(position + 1).getLuckStar() != null ) {
            holder.luckUpIcon.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Logs on every call; a null list counts as zero rows.
        LogUtils.info("RankAdapter", "getItemCount data size " + (weiliList != null ? weiliList.size() : 0));
        if (weiliList != null) {
            return weiliList.size();
        } else {
            return 0;
        }
    }
}
