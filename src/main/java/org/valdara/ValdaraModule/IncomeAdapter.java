/*
 * Renders income records as rows showing a description, an amount with its asset name, and a time.
 * onCreateViewHolder inflates item_income through createHolder, and onBindViewHolder hands the row
 * to bindHolder. The description is the record's own text when present. Otherwise a sceneKey
 * lookup maps known keys to string resources or fixed literals, with a fallback for unknown keys.
 * The amount is rounded to four decimals, then has its trailing zeros trimmed.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.IncomeItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class IncomeAdapter extends RecyclerView.Adapter
{
    class IncomeViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView value;
        TextView time;

        public IncomeViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            value = (TextView) itemView.findViewById(R.id.value);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    private Context context;
    private String logTag = "IncomeAdapter";
    /**
     * The constructor replaces this initial list, so items is whatever the caller passed.
     */
    private List<IncomeItem> items = new ArrayList<>();

    public IncomeAdapter(Context context, List<IncomeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public IncomeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_income, parent, false);
        return new IncomeViewHolder(view);
    }

    public void bindHolder(IncomeViewHolder holder, int position) {
        // An absent list or entry returns early, leaving the row with whatever a recycled holder
        // last displayed.
        if(null == items || null == (items.get(position)) ) {
            return;
        }
        IncomeItem item = items.get(position);
        if (item == null) {
            return;
        }

        // sceneKey is only consulted when the record's own description is empty.
        String sceneKey = item.getSceneKey();
        // This default is kept only when the record has no description and sceneKey is null.
        String sceneDesc = context.getResources().getString(R.string.scene_mining);
        String realSceneDesc = item.getSceneDesc();
        // A non-empty description from the record always wins over any key-based label.
        if (!TextUtils.isEmpty(realSceneDesc)) {
            sceneDesc = realSceneDesc;
        } else if (sceneKey!=null) {
            if (sceneKey.equals("Mining")) {
                sceneDesc = context.getResources().getString(R.string.income_mining);
            } else if (sceneKey.equals("Install_App") || "Type_Install".equals(sceneKey)) {
                sceneDesc = context.getResources().getString(R.string.income_install);
            } else if (sceneKey.equals("Invitation")) {
                sceneDesc = context.getResources().getString(R.string.income_invite);
            } else if (sceneKey.equals("Register")) {
                sceneDesc = context.getResources().getString(R.string.income_register);
            } else if (sceneKey.equals("Partner")) {
                sceneDesc = context.getResources().getString(R.string.income_partner);
            } else if ("Type_Open".equals(sceneKey)) {
                // Compound labels join two string resources, the action first and the deposits
                // suffix second.
                sceneDesc = context.getResources().getString(R.string.open) + context.getResources().getString(R.string.app_award_deposits);
            } else if ("Type_Share_App".equals(sceneKey)) {
                sceneDesc = context.getResources().getString(R.string.app_share) + context.getResources().getString(R.string.app_award_deposits);
            } else if ("Type_Alms".equals(sceneKey)) {
                sceneDesc = context.getResources().getString(R.string.air_drop) + context.getResources().getString(R.string.app_award_deposits);
            } else if ("Type_View".equals(sceneKey)){
                sceneDesc = context.getResources().getString(R.string.view) + context.getResources().getString(R.string.app_award_deposits);
            } else if ("Activity".equals(sceneKey)) {
                sceneDesc = context.getResources().getString(R.string.activity) + context.getResources().getString(R.string.app_award_deposits);
            } else if ("Increase".equals(sceneKey)) {
                // From here on the labels are fixed literals rather than string resources, so they
                // do not follow the device locale.
                sceneDesc = "增加";
            } else if ("Cash_Out".equals(sceneKey)) {
                sceneDesc = "提现";
            } else if ("Exchange".equals(sceneKey)) {
                sceneDesc = "兑换";
            } else if ("Buy_Back".equals(sceneKey)) {
                sceneDesc = "回购";
            } else if ("Reduce".equals(sceneKey)) {
                sceneDesc = "减少";
            } else if ("Activity_Cash_Out".equals(sceneKey)) {
                sceneDesc = "活动支出";
            } else if ("Consume".equals(sceneKey)) {
                sceneDesc = "消费";
            } else if ("Recharge".equals(sceneKey)) {
                sceneDesc = "充值";
            } else if ("Timing_Mining".equals(sceneKey)) {
                sceneDesc = "计时挖矿";
            } else if ("Blue_Partner".equals(sceneKey)) {
                sceneDesc = "蓝钻合伙人奖励";
            } else if ("WP_Create_Blue".equals(sceneKey)) {
                sceneDesc = "微票产生蓝钻";
            } else if ("Consume_WP_Create_Blue".equals(sceneKey)) {
                sceneDesc = "消费微票产生蓝钻";
            } else if ("Purchase_Card_Rebate_Init".equals(sceneKey)) {
                sceneDesc = "购买会员卡红包";
            } else if ("Recharge_WP_Rebate_Init".equals(sceneKey)) {
                sceneDesc = "微票充值红包";
            } else if ("Blue_Rebate_Daily".equals(sceneKey)) {
                sceneDesc = "购买会员卡日返利";
            } else if ("Blue_Rebate_Cumulative".equals(sceneKey)) {
                sceneDesc = "购买会员卡累计返利";
            } else {
                // Any unrecognised key gets the mining label plus the deposits suffix, unlike the
                // null-key default above, which has no suffix.
                sceneDesc = context.getResources().getString(R.string.scene_mining) + context.getResources().getString(R.string.app_award_deposits);
            }
        }
        holder.content.setText(sceneDesc);
        double costNum = item.getCostNum();
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055...; the rounding below reduces it to four places.
        BigDecimal bigDecimal = new BigDecimal(costNum);
        String name = item.getName();
        // Falls back to the code when the record has no name.
        if (TextUtils.isEmpty(name)) {
            name = item.getCode();
        }
        // HALF_UP at scale 4: 1.23456 gives 1.2346 and 2.5 gives 2.5000, before trailing zeros are
        // trimmed.
        String value = bigDecimal.setScale(4, BigDecimal.ROUND_HALF_UP).toString();
        if (!TextUtils.isEmpty(value)) {
            value = CommonUtils.trimTrailingZeros(value);
        }
        // Amount and name are joined by one space. If both the name and the code are null, the
        // text shows null.
        holder.value.setText(value + " " + name);
        // Replaces 'T' with a space and drops only the exact ".000+0000" suffix, so any other
        // fraction or offset stays in the text. A null createTime clears the field.
        if (item.getCreateTime()!=null) {
            holder.time.setText(item.getCreateTime().replace("T", " ").replace(".000+0000", ""));
        } else {
            holder.time.setText("");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches createHolder, the only holder factory here.
        bindHolder((IncomeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call.
        LogUtils.debug(logTag, " size = " + items.size());
        return items.size();
    }
}
