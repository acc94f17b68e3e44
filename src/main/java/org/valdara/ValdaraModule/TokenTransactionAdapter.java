/*
 * Lists the transactions of one token, or of ether when no token is given, and adds a footer row
 * after them to show loading state. getItemCount adds one to the list size, getItemViewType marks
 * the last position as type 1, and onCreateViewHolder inflates the footer layout for type 1 or the
 * transaction layout for type 0. Transaction rows show direction, amount, counterparty, time and
 * status. Ether values are converted from wei with web3j, and token values are divided by the
 * token's decimal unit. The footer follows footerEnabled when there are fewer than eight
 * transactions and footerState otherwise.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valdara.R;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraModel.TokenTransaction;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DecimalUtils;
import org.web3j.utils.Convert;

public class TokenTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface TransactionItemClickListener {
        void onItemClick(int position, TokenTransaction tokenTransaction);
    }

    private TransactionItemClickListener itemClickListener;
    private Context context;
    private List<TokenTransaction> transactions;
    /**
     * 6 hides the footer, 2 shows the loading bar and 3 shows the no-more text. Any other value
     * leaves the footer views as they were, and the starting value is 6.
     */
    private int footerState = 6;
    /**
     * Read only when the footer sits before position 8. The setter does not refresh the list.
     */
    private boolean footerEnabled = false;
    /**
     * Null means the list holds ether transactions. Otherwise its decimal and symbol format every
     * amount.
     */
    private AccessToken token;

    public void setOnRecyclerViewListener(TransactionItemClickListener listener) {
        this.itemClickListener = listener;
    }



    public TokenTransactionAdapter(Context ctx, ArrayList<TokenTransaction> list, AccessToken token) {
        this.token = token;
        this.context = ctx;
        // Keeps the caller's list itself, so later changes to it show once the adapter is
        // notified.
        this.transactions = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_token_transaction, parent, false);
            TransactionViewHolder holder = new TransactionViewHolder(view);
            return holder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_foot, parent, false);
            FootViewHolder holder = new FootViewHolder(view);
            return holder;
        }
        // Only view types 0 and 1 are handled, and getItemViewType produces no others.
        return  null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TransactionViewHolder) {
            final TransactionViewHolder mViewHolder = (TransactionViewHolder) holder;

            // The footer holds the last position, so a transaction row's position is always inside
            // the list.
            final TokenTransaction transaction = transactions.get(position);

            if (transaction == null) {
                return;
            }
            String timeValue = "-";
            try {
                // The creation time is parsed as a long and formatted. If any step fails, the time
                // stays "-".
                timeValue = CommonUtils.formatDateSecond(Long.valueOf(transaction.getCreateTime()));
            } catch (Exception e) {
            }

            // Reset on every bind, so a recycled row never keeps the empty placeholder.
            mViewHolder.noneView.setVisibility(View.GONE);
            mViewHolder.itemLayout.setVisibility(View.VISIBLE);

            mViewHolder.timeText.setText(timeValue);
            mViewHolder.transactionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position and transaction captured at bind time, not the
                        // row's current position.
                        itemClickListener.onItemClick(position, transaction);
                    }
                }
            });
            // A transaction without a direction is shown as pending. The row shows its hash, hides
            // the value and time, and returns before the status switch. The else branch brings the
            // value and time back when a recycled row later shows a complete transaction.
            if (transaction.getInout() == null) {
                CommonUtils.loadCircleImage(context, mViewHolder.iconView, R.drawable.token_transfer);
                mViewHolder.addressText.setText(transaction.getTxHash());
                mViewHolder.valueText.setVisibility(View.GONE);
                mViewHolder.timeText.setVisibility(View.GONE);
                mViewHolder.statusText.setText(R.string.token_status_pending);
                mViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_title_blue));
                return;
            } else {
                mViewHolder.valueText.setVisibility(View.VISIBLE);
                mViewHolder.timeText.setVisibility(View.VISIBLE);
            }
            if ("IN".equals(transaction.getInout())) {
                CommonUtils.loadCircleImage(context, mViewHolder.iconView, R.drawable.token_receive);

                if (token == null) {
                    // Converts wei to ether, so a value of 1500000000000000000 shows as "+1.5
                    // ETH".
                    mViewHolder.valueText.setText("+" + Convert.fromWei(transaction.getValue(), Convert.Unit.ETHER) + " ETH");
                } else {
                    mViewHolder.valueText.setText("+" + DecimalUtils.divide(transaction.getValue(), new DecimalUtils.DecimalUnit("decimal", token.getDecimal())) + " " + token.getTokenSymbol());
                }

                mViewHolder.valueText.setTextColor(context.getResources().getColor(R.color.success_color));

                mViewHolder.addressText.setText(transaction.getFrom());
            } else {
                CommonUtils.loadCircleImage(context, mViewHolder.iconView, R.drawable.token_transfer);

                if (token == null) {
                    // Contract creation is only checked in the ether list. There it swaps the icon
                    // and shows the created contract's address instead of the recipient.
                    if ("CONTRACT_CREATION".equals(transaction.getType())) {
                        CommonUtils.loadCircleImage(context, mViewHolder.iconView, R.drawable.token_create);
                        mViewHolder.addressText.setText(transaction.getContractAddress());
                    } else {
                        mViewHolder.addressText.setText(transaction.getTo());
                    }
                    mViewHolder.valueText.setText("-" + Convert.fromWei(transaction.getValue(), Convert.Unit.ETHER) + " ETH");
                } else {
                    mViewHolder.valueText.setText("-" + DecimalUtils.divide(transaction.getValue(), new DecimalUtils.DecimalUnit("decimal", token.getDecimal())) + " " + token.getTokenSymbol());
                    mViewHolder.addressText.setText(transaction.getTo());
                }

               mViewHolder.valueText.setTextColor(context.getResources().getColor(R.color.warn_color));
            }

            // Status 0 is success, 1 failed and 2 pending. Any other value leaves the status text
            // and color from the row's previous bind.
            switch (transaction.getStatus()) {
                case 0:
                    mViewHolder.statusText.setText(R.string.token_status_success);
                    mViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.success_color));
                    break;
                case 1:
                    mViewHolder.statusText.setText(R.string.token_status_failed);
                    mViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.warn_color));
                    break;
                case 2:
                    mViewHolder.statusText.setText(R.string.token_status_pending);
                    mViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color_title_blue));
                    break;
            }

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footerHolder = (FootViewHolder) holder;
            // with fewer than eight items the footer only shows the progress bar, and only when enabled
            if (position == 0 || position < 8) {
                if (footerEnabled) {
                    footerHolder.footerLayout.setVisibility(View.VISIBLE);
                    footerHolder.noMoreText.setVisibility(View.GONE);
                    footerHolder.footerProgressBar.setVisibility(View.VISIBLE);
                } else {
                    footerHolder.footerLayout.setVisibility(View.GONE);
                    footerHolder.noMoreText.setVisibility(View.GONE);
                    footerHolder.footerProgressBar.setVisibility(View.GONE);
                }
                return;
            }

            // Reached only when the footer is at position 8 or later, meaning at least eight
            // transactions are listed.
            switch (footerState) {
                case 6:
                    footerHolder.footerLayout.setVisibility(View.GONE);
                    footerHolder.noMoreText.setVisibility(View.GONE);
                    footerHolder.footerProgressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    footerHolder.footerLayout.setVisibility(View.VISIBLE);
                    footerHolder.noMoreText.setVisibility(View.GONE);
                    footerHolder.footerProgressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    footerHolder.footerLayout.setVisibility(View.VISIBLE);
                    footerHolder.noMoreText.setVisibility(View.VISIBLE);
                    footerHolder.footerProgressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. An empty list still has a count of 1, so the
        // footer sits at position 0, while a null list has no rows at all.
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return transactions != null ? transactions.size() + 1 : 0;
    }

    public void setFooterState(int state) {
        this.footerState = state;
        // Redraws the whole list so the footer picks up its new state.
        notifyDataSetChanged();
    }

    public void setFooterEnabled(boolean footerEnabled) {
        // Has no effect until the footer is bound again.
        this.footerEnabled = footerEnabled;
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout footerLayout;
        private TextView noMoreText;
        private ProgressBar footerProgressBar;

        public FootViewHolder(View view) {
            super(view);
            footerLayout = (RelativeLayout) view.findViewById(R.id.ly_foot);
            footerProgressBar = (ProgressBar) view.findViewById(R.id.foot_progressbar);
            noMoreText = (TextView) view.findViewById(R.id.foot_nomore);
        }
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView addressText;
        TextView valueText;
        TextView statusText;
        TextView timeText;
        ImageView iconView;
        RelativeLayout transactionLayout;
        TextView noneView;
        RelativeLayout itemLayout;

        public TransactionViewHolder(View view) {
            super(view);
            transactionLayout = (RelativeLayout) view.findViewById(R.id.ly_transaction);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item);
            iconView = (ImageView) view.findViewById(R.id.icon);
            addressText = (TextView) view.findViewById(R.id.address);
            timeText = (TextView) view.findViewById(R.id.time);
            valueText = (TextView) view.findViewById(R.id.value);

            statusText = (TextView) view.findViewById(R.id.status);
            noneView = (TextView) view.findViewById(R.id.none);
        }
    }
};
