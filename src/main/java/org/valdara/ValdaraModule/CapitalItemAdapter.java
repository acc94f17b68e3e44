/*
 * Shows each token's balance in a row, and reports row taps to a listener set through
 * setmOnRecyclerViewListener. The first row always shows the ETH label and icon. Every other row
 * shows the token's own symbol with a default icon. A null, empty or "0" balance shows "0", and
 * any other balance string is shown as it is.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraUtils.LogUtils;

public class CapitalItemAdapter extends RecyclerView.Adapter<CapitalItemAdapter.CapitalViewHolder> {

    /**
     * Used to inflate rows and read the ETH label.
     */
    private Context context;     /*上下文对象*/

    /**
     * The caller's list. Positions from RecyclerView index into it directly.
     */
    private List<AccessToken> tokens = new ArrayList<>();

    /**
     * Log tag for the item-count message.
     */
    private String tag = "CapitalItemAdapter";

    public CapitalItemAdapter(Context context, List<AccessToken> tokens) {
        this.context = context;
        this.tokens = tokens;

    }

    class CapitalViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;          /*加密图标头像*/

        TextView symbolView;           /*加密名称*/

        TextView balanceView;

        RelativeLayout container;

        public CapitalViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_head);
            symbolView = itemView.findViewById(R.id.coin_type);
            balanceView = itemView.findViewById(R.id.coin_count);
            container = itemView.findViewById(R.id.ly_capital);
        }
    }

    @Override
    public CapitalItemAdapter.CapitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CapitalItemAdapter.CapitalViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public CapitalViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView adds the row view itself.
        return new CapitalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_capital, parent, false));
    }

    public void fillViewHolder(CapitalViewHolder holder, final int position) {
        // A null list or null item leaves the row with whatever a previous binding put in it.
        if (tokens == null || tokens.get(position) == null) {
            return;
        }

        // The click hands over the position and the token at that position when tapped.
        // onTokenClickListener starts as null, so setmOnRecyclerViewListener must be called before
        // any row can be tapped.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTokenClickListener.onTokenClick(position ,tokens.get(position));
            }
        });

        // Only the exact strings null, "" and "0" become "0". A value such as "0.00" is shown
        // unchanged.
        if (tokens.get(position).getBalance() == null || tokens.get(position).getBalance().equals("") ||
                tokens.get(position).getBalance().equals("0")) {
                holder.balanceView.setText("0");
        } else {
            holder.balanceView.setText(tokens.get(position).getBalance()+"");
        }

        // Position 0 gets the ETH label and icon whatever the token's own symbol is.
        if (position == 0) {
            holder.symbolView.setText(context.getResources().getText(R.string.eth));
            holder.iconView.setImageResource(R.drawable.eth);
        } else {
            holder.symbolView.setText(tokens.get(position).getTokenSymbol());
            holder.iconView.setImageResource(R.drawable.default_token_icon);
        }
    }

    @Override
    public int getItemCount() {
        // Logs the list size on every call.
        LogUtils.debug(tag, " size = " + tokens.size());
        return tokens.size();
    }

    /**
     * Public and set by setmOnRecyclerViewListener. Read only when a row is tapped.
     */
    public CapitalItemAdapter.OnTokenClickListener onTokenClickListener;

    public void setmOnRecyclerViewListener(CapitalItemAdapter.OnTokenClickListener onTokenClickListener) {
        this.onTokenClickListener = onTokenClickListener;
    }

    /**
     * Receives the tapped row's position and its token.
     */
    public interface OnTokenClickListener {

        public void onTokenClick(int position,AccessToken token);
    }

}
