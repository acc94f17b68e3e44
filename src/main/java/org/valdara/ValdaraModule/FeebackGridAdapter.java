/*
 * Shows FeedbackDataInfo entries as title/value cells in a RecyclerView grid. Each GridViewHolder
 * looks up its two TextViews once when created. bindItem then rounds the value to four decimals
 * and passes it through CommonUtils.trimTrailingZeros. A colour set through setTextColor reaches a
 * cell only when that cell is next bound.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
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
import org.valdara.ValdaraModel.FeedbackDataInfo;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class FeebackGridAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this empty list, possibly with null, which getItemCount handles as
     * zero rows.
     */
    private List<FeedbackDataInfo> feedbackList = new ArrayList<>();
    private int textColor = Color.WHITE;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GridViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent,viewType);
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;
        public GridViewHolder(View itemView) {
            super(itemView);
            // Caching these views keeps findViewById out of every bind.
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.valueView = (TextView) itemView.findViewById(R.id.value);
        }
    }

    public FeebackGridAdapter(Context context, List<FeedbackDataInfo> feedbackList) {
        this.context = context;
        this.feedbackList = feedbackList;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
    public GridViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated without a parent, so its root's layout params are not taken from
        // the XML and RecyclerView supplies its own.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_feedback_item, null, false);
        return new GridViewHolder(itemView);
    }

    public void bindItem(GridViewHolder holder, int position){
        FeedbackDataInfo info = this.feedbackList.get(position);
        if (info==null)
            return;
        holder.titleView.setText(info.title);
        // HALF_UP rounding at scale 4 turns 1.23456 into "1.2346" and 2.5 into "2.5000". A value
        // that BigDecimal cannot accept throws here.
        String strValue = new BigDecimal(info.value).setScale(4, BigDecimal.ROUND_HALF_UP).toString();

        if (!TextUtils.isEmpty(strValue))
            strValue = CommonUtils.trimTrailingZeros(strValue);

        holder.valueView.setText(strValue);
        // Both colours are reapplied on every bind, so recycled cells pick up the current
        // textColor.
        holder.titleView.setTextColor(textColor);
        holder.valueView.setTextColor(textColor);
    }


    @Override
    public int getItemCount() {
        // Logs the size on every call, and getItemCount is called often during layout.
        LogUtils.debug("FeebackGridAdapter","getItemCount data size " + (this.feedbackList != null ? this.feedbackList.size() : 0));
        return this.feedbackList != null ? this.feedbackList.size() : 0;
    }

}
