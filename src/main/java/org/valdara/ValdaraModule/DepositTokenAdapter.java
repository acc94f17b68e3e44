/*
 * Lists DepositToken balances as rows showing a name, a rounded amount and a round logo, and
 * reports row taps to a registered listener. bindItem formats each token's value through
 * BigDecimal and CommonUtils, loads the logo when one is present and wires a click on the row
 * container. The click handler calls the listener directly, so setmOnRecyclerViewListener has to
 * be called before a row can be tapped.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.DepositToken;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class DepositTokenAdapter extends RecyclerView.Adapter<DepositTokenAdapter.DepositTokenViewHolder>
{
    private List<DepositToken> items = new ArrayList<DepositToken>();
    private String tag = "DepositTokenAdapter";
    private Context context;
    public DepositTokenAdapter(Context context,List<DepositToken> items)
    {
        this.context = context;
        this.items = items;
    }
    /**
     * Public, and set through setmOnRecyclerViewListener; it is read only when a row is clicked.
     */
    public OnItemClickListener listener;
    @NonNull
    @Override
    public DepositTokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent,viewType);
    }

    public void setmOnRecyclerViewListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }
    public interface OnItemClickListener
    {
        void onItemClick(int position, DepositToken token);
    }
    public DepositTokenViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        DepositTokenViewHolder holder = new DepositTokenViewHolder(LayoutInflater.from(context).inflate(R.layout.item_capital,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DepositTokenViewHolder holder, int position)
    {
        bindItem(holder,position);
    }
    public void bindItem(@NonNull DepositTokenViewHolder holder, final int position)
    {
        if(items == null || items.get(position) == null)
        {
            return;
        }
        final DepositToken token = items.get(position);
        // Converts the value to BigDecimal and rounds it half up to four places, so 1.23456
        // becomes 1.2346 and 2 becomes 2.0000.
        String val = new BigDecimal(token.getValue()).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
        if(!TextUtils.isEmpty(val)){
            // The fixed four-place string goes through CommonUtils.trimTrailingZeros, and the row
            // shows that function's result.
            val = CommonUtils.trimTrailingZeros(val);
        }
        holder.typeText.setText(token.getName());
        holder.countText.setText(""+val);
        // A new listener is set on each bind and captures position and token as finals, so a
        // recycled container reports the row it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(position, token);
            }
        });
        // Clearing the image when there is no logo stops a recycled row from still showing the
        // previous token's logo.
        if(items.get(position).getLogo() != null){
            CommonUtils.loadCircleImage(context,holder.logoView,items.get(position).getLogo());
        } else {
            holder.logoView.setImageDrawable(null);
        }
    }
    @Override
    public int getItemCount()
    {
        LogUtils.debug(tag," size = "+items.size());
        return items.size();
    }
    /**
     * Caches the row views; container is the clickable area that covers the whole row.
     */
    class DepositTokenViewHolder extends RecyclerView.ViewHolder
    {
        TextView typeText;
        TextView countText;
        ImageView logoView;
        RelativeLayout container;
        public DepositTokenViewHolder(View itemView)
        {
            super(itemView);
            logoView = itemView.findViewById(R.id.item_head);
            countText = (TextView)itemView.findViewById(R.id.coin_count);
            typeText = (TextView)itemView.findViewById(R.id.coin_type);
            container = itemView.findViewById(R.id.ly_capital);
        }
    }
}
