/*
 * Lists token search results, each with an add button. The slide toggle is always hidden.
 * Recommended tokens show as already added, with the button disabled. For the other tokens the
 * label comes from addedTokens, a set of tokens this adapter has added. Tapping the button sends a
 * POST with state 1 when the label reads "add" and 0 otherwise. On success, requestTokenChange
 * updates the set and the button's label and color, and dispatches a search-status event.
 */
package org.valdara.ValdaraModule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AccessToken;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.SlideButton;

public class CapitalSearchItemAdapter extends RecyclerView.Adapter<CapitalSearchItemAdapter.SearchCapitalViewHolder> {

    /**
     * Used to inflate rows and read strings and colors.
     */
    private Context context;     /*上下文对象*/

    /**
     * The caller's list of search results. Positions index into it directly.
     */
    private List<AccessToken> tokens = new ArrayList<>();

    /**
     * Records tokens added successfully while this adapter lives, so a reused row gets the right
     * label on rebind. Membership relies on AccessToken's equals and hashCode.
     */
    private Set<AccessToken> addedTokens = new HashSet<>();

    /**
     * Log tag for results and errors.
     */
    private String tag = "CapitalAddItemAdapter";

    public CapitalSearchItemAdapter(Context context, List<AccessToken> tokens) {
        this.context = context;
        this.tokens = tokens;
    }


    /**
     * Holds the row views. iconView is looked up but not set by fillViewHolder.
     */
    class SearchCapitalViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;          /*加密图标头像*/

        TextView nameView;           /*加密名称*/

        TextView tokenNameView;

        TextView contractAddressView;

        SlideButton toggleButton;

        TextView addButton;

        public SearchCapitalViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_head);
            nameView = itemView.findViewById(R.id.item_name);
            tokenNameView = itemView.findViewById(R.id.item_detail1);
            contractAddressView = itemView.findViewById(R.id.item_detail2);
            toggleButton = itemView.findViewById(R.id.item_slidebutton);
            addButton = itemView.findViewById(R.id.item_add);
        }
    }

    @Override
    public SearchCapitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SearchCapitalViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public SearchCapitalViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView adds the row view itself.
        return new SearchCapitalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_capital, parent, false));
    }

    public void fillViewHolder(final SearchCapitalViewHolder holder, final int position) {
        // A null list or null item leaves the row with whatever a previous binding put in it.
        if (tokens == null || tokens.get(position) == null) {
            return;
        }

        // The request depends on the button's current label, not on addedTokens. A label reading
        // "add" asks for state 1, and any other label asks for 0.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.addButton.getText().toString().equals(context.getResources().getString(R.string.token_add))) {
                    requestTokenChange(holder.addButton,1,tokens.get(position));
                } else {
                    requestTokenChange(holder.addButton,0,tokens.get(position));
                }
            }
        });

        // Every row shows the add button and hides the toggle, whatever the token's status.
        holder.addButton.setVisibility(View.VISIBLE);
        holder.toggleButton.setVisibility(View.GONE);
        // A recommended token (value 1) is shown as added and cannot be tapped, so no request is
        // ever sent for it.
        if (tokens.get(position).getIsRecommend() == 1) {
            holder.addButton.setEnabled(false);
            holder.addButton.setText(context.getResources().getString(R.string.token_added));
            holder.addButton.setTextColor(context.getResources().getColor(R.color.app_text_grey));
        } else {
            holder.addButton.setEnabled(true);
            // A token removed from the set after a state-0 request shows "add" again on the next
            // bind.
            boolean added = addedTokens.contains(tokens.get(position));
            holder.addButton.setText(context.getResources().getString(added ? R.string.token_added : R.string.token_add));
            holder.addButton.setTextColor(context.getResources().getColor(added ? R.color.app_text_grey : R.color.color_title_blue));
        }

        holder.nameView.setText(tokens.get(position).getTokenSymbol());
        holder.tokenNameView.setText(tokens.get(position).getTokenName());
        holder.contractAddressView.setText(tokens.get(position).getContractAddress());
    }

    @Override
    public int getItemCount() {
        return tokens.size();
    }

    /**
     * The request is a POST with the user token, token id and state. The response handler changes
     * the TextView passed in, not a rebound row. Errors are only logged, so the label stays as it
     * was.
     */
    private void requestTokenChange(final TextView addButton, final int state, final AccessToken token) {

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, NetworkUtils.URL_TOKEN_STATUS,
                ValdaraApplication.getNetworkUtils().buildTokenStatusBody(CommonUtils.getUserToken(),token.getId(),state),

                new Response.Listener<JSONObject>(){

                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject result) {
                        LogUtils.debug(tag, "result  = " + result.toString());
                        // A state of 1 adds the token to the set and grays the label. A state of 0
                        // removes it and turns the label blue.
                        if (state == 1) {
                            addedTokens.add(token);
                            addButton.setText(context.getResources().getString(R.string.token_added));
                            addButton.setTextColor(context.getResources().getColor(R.color.app_text_grey));
                        }

                        if (state == 0) {
                            addedTokens.remove(token);
                            addButton.setText(context.getResources().getString(R.string.token_add));
                            addButton.setTextColor(context.getResources().getColor(R.color.color_title_blue));
                        }
                        // The event is dispatched for both states, after the label has changed.
                        EventDispatcher.notify(EventDispatcher.MSG_TOKEN_SEARCH_STATUS_CHANGE);
                    }
                }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(tag, "VolleyError  = " + error.toString());
            }

        }
        );
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
}
