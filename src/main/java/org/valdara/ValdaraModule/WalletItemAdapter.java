/*
 * Lists wallets by name, or by address when the name is empty, and highlights the wallet that
 * CommonUtils reports as current. A tap on a row passes its position and wallet to the registered
 * listener.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUtils.CommonUtils;

public class WalletItemAdapter extends RecyclerView.Adapter {

    public interface WalletItemClickListener {
        void onWalletClick(int position, Wallet wallet);
    }
    
    /**
     * Replaced by the constructor's list, which is kept by reference.
     */
    private List<Wallet> wallets = new ArrayList<Wallet>();
    private Context context;
    public WalletItemClickListener itemClickListener;
    
    public WalletItemAdapter(Context ctx, ArrayList<Wallet> list) {
        this.context = ctx;
        this.wallets = list;
    }

    public void setmOnRecyclerViewListener(WalletItemClickListener listener) {
        this.itemClickListener = listener;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWallet((WalletViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWalletHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
    	return wallets.size();
    }
    
    public WalletViewHolder createWalletHolder(ViewGroup parent, int viewType) {
        return new WalletViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_wallet, parent, false));
    }

    /**
     * Skips binding when the list or the entry is null. Otherwise it resets the row's background,
     * so a recycled row cannot keep a highlight.
     */
    public void bindWallet(WalletViewHolder holder, final int position) {
    	if (wallets == null || wallets.get(position) == null) {
    		return;
    	}
    	holder.headImage.setBackgroundResource(R.drawable.default_wallet);
    	
    	if (TextUtils.isEmpty(wallets.get(position).getName())) {
    		holder.nameText.setText(wallets.get(position).getAddress());
    	} else {
    		holder.nameText.setText(wallets.get(position).getName());
    	}
    	
    	// Compares addresses with the current wallet. The current one gets the
    	// recycler_token_detail color and every other row is transparent.
    	if (wallets.get(position).getAddress().equals(CommonUtils.getCurrentWallet().getAddress())) {
            holder.walletLayout.setBackgroundColor(context.getResources().getColor(R.color.recycler_token_detail));
        } else {
            holder.walletLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    	
    	// Captures the bound position and reads the wallet from the list only when tapped, so it
    	// reports whatever the list holds at that position then.
    	holder.walletLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {	
					itemClickListener.onWalletClick(position, wallets.get(position));
		        }
			}
		});
    }
    
    class WalletViewHolder extends RecyclerView.ViewHolder {
    	ImageView headImage;
        TextView nameText;
        RelativeLayout walletLayout;
        
        public WalletViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.wallet_head);
            nameText = (TextView) view.findViewById(R.id.wallet_name);
            walletLayout = (RelativeLayout) view.findViewById(R.id.ly_wallet);
        }
    }
}
