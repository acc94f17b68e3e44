/*
 * Lists the users a member has invited, with their avatar, masked phone number, name, badges, and
 * either an income amount, a count or an activate button. The constructor fires a network request
 * whose result is stored in inviteCount, and shareListener later reads it to fill in the share
 * text. bindItem picks what a row shows from the item's type. incomeType picks which of three
 * amount fields is displayed. setIncomeType switches that field and redraws every row.
 */
package org.valdara.ValdaraModule;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.InviteIncomeItem;
import org.valdara.ValdaraUI.ValdaraActivity.UgcUserInfoActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class InviteIncomeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, which may be null. getItemCount and
     * bindItem both check for null.
     */
    private List<InviteIncomeItem> items = new ArrayList<InviteIncomeItem>();
    private String TAG = "InviteIncomeAdapter";
    /**
     * bindItem maps 0 to the channel amount, 1 to the amount and 2 to the blue amount. Any other
     * value leaves the amount text set to null.
     */
    private int incomeType = 0;

    public InviteIncomeAdapter(Context context, List<InviteIncomeItem> items) {
        this.context = context;
        this.items = items;
        // The request goes out at construction time, and inviteCount stays 0 until a response
        // arrives.
        loadInviteCount();
    }

    public void setIncomeType(int incomeType) {
        this.incomeType = incomeType;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders, and it always
        // returns IncomeViewHolder.
        bindItem((IncomeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public IncomeViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        // Inflating with the parent but not attaching gives the row layout params that fit the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_income, parent, false);


        IncomeViewHolder viewHolder = new IncomeViewHolder(view);
        return viewHolder;
    }

    public void bindItem(final IncomeViewHolder holder, int position) {
        if (items == null || items.get(position) == null) {
            return;
        }
        final InviteIncomeItem item = items.get(position);
        if (item == null) {
            return;
        }

        CommonUtils.loadCircleImage(context, holder.avatar, item.getHeaderPic());

        if (holder.phoneText != null) {
            String phoneNumber;
            // Masks the middle four of eleven digits, so 13812345678 becomes 138****5678. Text
            // with no run of eleven digits is left unchanged. A null phone shows four asterisks.
            String phoneRegex = "(\\d{3})\\d{4}(\\d{4})";
            if (item.getTelephone() != null)
                phoneNumber = item.getTelephone().replaceAll(phoneRegex, "$1****$2");
            else
                phoneNumber = "****";
            holder.phoneText.setText(phoneNumber);
        }

        // The tap opens the user's profile only when the item has a user token.
        holder.incomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(item.getUserToken()))
                    return;
                Intent intent = new Intent(context, UgcUserInfoActivity.class);
                intent.putExtra("userToken", item.getUserToken());
                context.startActivity(intent);
            }
        });

        String nickname = item.getNickName();
        if (nickname != null) {
            // Because \s* also matches the empty string, replaceAll removes every whitespace run.
            // For example, "Li  Ming\n" becomes "LiMing".
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(nickname);
            nickname = matcher.replaceAll("");
        }
        // A name that is null, or empty after whitespace is stripped, falls back to the masked
        // phone number.
        if (nickname == null || nickname.equals("")) {
            String phoneRegex = "(\\d{3})\\d{4}(\\d{4})";
            String phoneNumber;
            if (item.getTelephone() != null)
                phoneNumber = item.getTelephone().replaceAll(phoneRegex, "$1****$2");
            else
                phoneNumber = "****";

            holder.nickText.setText(phoneNumber);
        } else {
            String nick = null;
            // Cut to the first 10 UTF-16 chars, so a 12-char name shows only its first 10.
            if (nickname.length() > 10) {
                nick = nickname.substring(0, 10);
            } else {
                nick = nickname;
            }
            holder.nickText.setText(nick);
        }

        // The shown text (the cut name or the masked number) is captured for the toast. The
        // clipboard gets the item's full telephone value.
        final String displayedText = holder.nickText.getText().toString();
        // Returning true consumes the long press, so no ordinary click fires after it. A tap on
        // the name copies the number the same way.
        holder.incomeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText("Label", item.getTelephone());
                cm.setPrimaryClip(textCd);
                CommonUtils.showToast("已复制" + displayedText + "的手机号", context.getApplicationContext());
                return true;
            }
        });

        holder.nickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText("Label", item.getTelephone());
                cm.setPrimaryClip(textCd);
                CommonUtils.showToast("已复制" + displayedText + "的手机号", context.getApplicationContext());
            }
        });

        final boolean isVerified = item.getVertify();
        final int isPlus = item.getMemberStatus();

        if (isVerified == true) {
            holder.verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedBadge.setVisibility(View.GONE);
        }

        if (isPlus == 1) {
            holder.plusBadge.setVisibility(View.VISIBLE);
        } else {
            holder.plusBadge.setVisibility(View.GONE);
        }

        // Types 1 and 2 show an amount cut to 4 decimals with ROUND_DOWN, so 1.23456789 becomes
        // 1.2345. Passing through doubleValue drops trailing zeros, so 2.5 shows as "2.5". A null
        // amount shows "0".
        if (item.getType() == 1 || item.getType() == 2) {
            holder.activateText.setVisibility(View.GONE);
            holder.amountText.setVisibility(View.VISIBLE);
            holder.bonusText.setVisibility(View.VISIBLE);
            String amount = null;
            if (incomeType == 1) {
                amount = item.getAmount() == null ? "0" : "" + BigDecimal.valueOf(item.getAmount().doubleValue()).setScale(4, BigDecimal.ROUND_DOWN).doubleValue();
            } else if (incomeType == 2) {
                amount = item.getBlueAmount() == null ? "0" : "" + BigDecimal.valueOf(item.getBlueAmount().doubleValue()).setScale(4, BigDecimal.ROUND_DOWN).doubleValue();
            } else if (incomeType == 0) {
                amount = item.getChannelAmount() == null ? "0" : "" + BigDecimal.valueOf(item.getChannelAmount().doubleValue()).setScale(4, BigDecimal.ROUND_DOWN).doubleValue();
            }

            holder.amountText.setText(amount);
        } else if (item.getType() == 3) {
            holder.amountText.setVisibility(View.VISIBLE);
            holder.bonusText.setVisibility(View.GONE);
            holder.activateText.setVisibility(View.GONE);
            holder.amountText.setText(item.getNum() + "");
            holder.amountText.setTextColor(Color.BLACK);
            holder.amountText.setOnClickListener(null);
        } else if (item.getType() == 4) {
            holder.verifiedBadge.setVisibility(View.GONE);
            holder.plusBadge.setVisibility(View.GONE);
            holder.activateText.setVisibility(View.VISIBLE);
            holder.amountText.setVisibility(View.GONE);
            holder.bonusText.setVisibility(View.GONE);
            holder.activateText.setText("激活");
            holder.activateText.setTextColor(Color.parseColor("#2186FC"));
            holder.activateText.setBackgroundResource(R.drawable.prefer_app_bg);
            holder.activateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap copies the friend's phone number, then shares the invite link only
                    // when the current user has a code that is non-empty and not the excluded
                    // value.
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData textCd = ClipData.newPlainText("Label", item.getTelephone());
                    cm.setPrimaryClip(textCd);
                    CommonUtils.showToast("已经复制此好友手机号，请联系TA激活神店账号", context.getApplicationContext());
                    String code = "";
                    if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                        code = CommonUtils.getCurrentUser().getInvitationCode();
                    }
                    if (TextUtils.isEmpty(code) || code.equals("000U")) {
                        CommonUtils.showToast("邀请码不正确，无法分享", context);
                        return;
                    }
                    String shareContent = context.getResources().getString(R.string.share_friend_content);
                    // The cast needs the adapter to have been built with an Activity context.
                    CommonUtils.shareLink((Activity) context, context.getResources().getString(R.string.share_friend_title), CommonUtils.getDefaultLogoUrl(), shareContent, NetworkUtils.inviteUrl + code + "&way=friend", null);
                }
            });
        }
    }

    /**
     * Fields without the private modifier can also be read by the enclosing adapter's other code.
     */
    class IncomeViewHolder extends RecyclerView.ViewHolder {
        TextView nickText;
        TextView amountText;
        TextView bonusText;
        LinearLayout valueLayout;
        private ImageView verifiedBadge;
        private ImageView plusBadge;
        TextView activateText;
        private ImageView avatar;
        private TextView phoneText;
        private RelativeLayout incomeLayout;

        public IncomeViewHolder(View itemView) {
            super(itemView);
            nickText = (TextView) itemView.findViewById(R.id.user);
            amountText = (TextView) itemView.findViewById(R.id.value);
            bonusText = (TextView) itemView.findViewById(R.id.value2);
            valueLayout = (LinearLayout) itemView.findViewById(R.id.ly_value);
            plusBadge = (ImageView) itemView.findViewById(R.id.isplus);
            verifiedBadge = (ImageView) itemView.findViewById(R.id.isverified);
            activateText = (TextView) itemView.findViewById(R.id.value3);
            avatar = (ImageView) itemView.findViewById(R.id.head);
            phoneText = (TextView) itemView.findViewById(R.id.phone_num);
            incomeLayout = (RelativeLayout) itemView.findViewById(R.id.ly_income);
        }
    }

    /**
     * Written from the network response and read when building share text. It stays 0 if the
     * request fails.
     */
    private int inviteCount;

    private void loadInviteCount() {
        String url;
        url = NetworkUtils.userUrl + "/user/invitation/awards";

        ValdaraObjectRequest jsonObjectRequest = new ValdaraObjectRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                setInviteCount((JSONObject) response);
            }

            public void setInviteCount(JSONObject object) {
                // optInt gives 0 when "data" is missing or not a number.
                inviteCount = object.optInt("data");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A failure is only logged. Nothing is retried, and inviteCount keeps its current
                // value.
                e.printStackTrace();
                LogUtils.error(TAG, " e = " + e.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(jsonObjectRequest);
    }

    /**
     * Replaces each literal "288" in the share text resource with the loaded count. With a count
     * of 15, "288" reads "15". The listener also logs an inviteShare event, carrying the user
     * token when someone is signed in.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String code = "";
            if (CommonUtils.getCurrentUser() != null && CommonUtils.getCurrentUser().getInvitationCode() != null) {
                code = CommonUtils.getCurrentUser().getInvitationCode();
            }

            Map map = new HashMap();
            if (CommonUtils.getCurrentUser() != null)
                map.put("user", CommonUtils.getCurrentUser().getUserToken());

            String shareContent = context.getResources().getString(R.string.share_friend_content).replace("288", "" + inviteCount);
            MobclickAgent.onEvent(context.getApplicationContext(), "inviteShare", map);

            CommonUtils.shareLink((Activity) context, context.getResources().getString(R.string.share_friend_title), CommonUtils.getDefaultLogoUrl(), shareContent, NetworkUtils.inviteUrl + code + "&way=friend", null);
        }
    };
}
