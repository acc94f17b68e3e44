/*
 * Lists tokens, each with a slide toggle that shows and changes whether the token is enabled for
 * the user. Binding sets the toggle from the token's status, where 1 means on. Flipping it sends a
 * PUT with the user token, the token's id and 1 or 0 through submitTokenChange. On success the
 * token's status is updated in place and a status-change event is dispatched. On failure every row
 * is rebound.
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
import java.util.List;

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

public class CapitalAddItemAdapter extends RecyclerView.Adapter<CapitalAddItemAdapter.AddCapitalViewHolder> {

    /**
     * Used only to inflate rows.
     */
    private Context context;     /*上下文对象*/

    /**
     * The caller's list. submitTokenChange changes the status of its tokens in place, so the
     * caller's objects see the new value.
     */
    private List<AccessToken> tokens = new ArrayList<>();

    /**
     * Log tag for the request URL, result and error messages.
     */
    private String tag = "CapitalAddItemAdapter";

    public CapitalAddItemAdapter(Context context, List<AccessToken> tokens) {
        this.context = context;
        this.tokens = tokens;

    }

    /**
     * Holds the row views. iconView is looked up but not set by fillViewHolder.
     */
    class AddCapitalViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;          /*加密图标头像*/

        TextView nameView;           /*加密名称*/

        TextView tokenNameView;

        TextView contractAddressView;

        SlideButton toggleButton;

        public AddCapitalViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_head);
            nameView = itemView.findViewById(R.id.item_name);
            tokenNameView = itemView.findViewById(R.id.item_detail1);
            contractAddressView = itemView.findViewById(R.id.item_detail2);
            toggleButton = itemView.findViewById(R.id.item_slidebutton);
        }
    }

    @Override
    public AddCapitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AddCapitalViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public AddCapitalViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView adds the row view itself.
        return new AddCapitalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_capital, parent, false));
    }

    public void fillViewHolder(AddCapitalViewHolder holder, final int position) {
        // The listener keeps the position from this binding and reads the token from the list when
        // the toggle moves. On gives state 1 and off gives 0.
        holder.toggleButton.setOnSlideButtonChangeListener(new SlideButton.OnButtonChangeListener() {
            @Override
            public void onButtonChange(SlideButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submitTokenChange(1,tokens.get(position));
                } else {
                    submitTokenChange(0,tokens.get(position));
                }
            }
        });

        // Only a status of exactly 1 shows the toggle open. Any other value, such as 0 or 2, shows
        // it closed.
        holder.toggleButton.setOpen(tokens.get(position).getStatus() == 1? true : false);

        // The symbol goes in the name view. The full token name and the contract address fill the
        // two detail lines.
        holder.nameView.setText(tokens.get(position).getTokenSymbol());
        holder.tokenNameView.setText(tokens.get(position).getTokenName());
        holder.contractAddressView.setText(tokens.get(position).getContractAddress());
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor.
        return tokens.size();
    }

    /**
     * A null token sends nothing. A successful response stores the new status and dispatches event
     * 1001. Errors are logged and the list is rebound, so the toggle shows the token's stored status again.
     */
    private void submitTokenChange(int state,AccessToken token) {
        if (token == null) {
            return;
        }

        // the request body carries the user token, so only the url is logged
        LogUtils.debug(tag, "url  = " + NetworkUtils.URL_TOKEN_STATUS);
        // Sends a PUT to the same status URL and body builder that CapitalSearchItemAdapter uses
        // with POST.
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.PUT, NetworkUtils.URL_TOKEN_STATUS,
                ValdaraApplication.getNetworkUtils().buildTokenStatusBody(CommonUtils.getUserToken(),token.getId(),state),

                new Response.Listener<JSONObject>(){

                    @Override
                    public void onResponse(JSONObject response) {
                        // The cast assumes ValdaraObjectRequest hands back a JSONObject.
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject result) {
                        // Storing the new status on success means a later rebind shows the toggle
                        // where the user left it.
                        token.setStatus(state);
                        EventDispatcher.notify(EventDispatcher.MSG_TOKEN_STATUS_CHANGE);
                        LogUtils.debug(tag, "result  = " + result.toString());
                    }
                }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(tag, "VolleyError  = " + error.toString());
                CapitalAddItemAdapter.this.notifyDataSetChanged();
            }

        }
        );
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
}
