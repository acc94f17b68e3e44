/*
 * Shows a dialog pinned to the bottom of the screen at full width, listing tips from a JSON array
 * in which each object supplies icon, title and detail. setTips must be called before the dialog
 * is first shown, because onCreate hands tipsData to MenuAdapter once and the adapter keeps that
 * array. The confirm button dismisses.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraUtils.CommonUtils;

public class ProductTipsDialog extends Dialog {

    private OnTipClickListener clickListener;
    private Context context;
    private RecyclerView tipList;
    private JSONArray tipsData = null;

    public ProductTipsDialog(@NonNull Context context, int theme) {
        super(context, theme);

        this.context = context;
        // No listener is set here; setnClickListener stores one later.
        this.clickListener = null;
    }

    /**
     * Takes effect only if called before onCreate; a null array, or no call at all, gives an empty
     * list.
     */
    public void setTips(JSONArray tipsData){
        this.tipsData = tipsData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_tips);

        // The window is changed after setContentView: pinned to the bottom, stretched to full
        // width with no vertical offset, and given a transparent background.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // 主菜单列表
        tipList = findViewById(R.id.listview);
        tipList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter captures the array held at this moment, so later setTips calls do not reach
        // it.
        MenuAdapter adapter = new MenuAdapter(this.tipsData);

        tipList.setAdapter(adapter);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductTipsDialog.this.dismiss();
            }
        });
    }

    public void setnClickListener(OnTipClickListener listener){
        clickListener = listener;
    }

    public class MenuAdapter extends RecyclerView.Adapter {

        /**
         * Set once by the constructor; getItemCount and bindTip both read from it.
         */
        JSONArray tips;

        public MenuAdapter(JSONArray tips) {
            this.tips = tips;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            TipViewHolder holder = (TipViewHolder)viewHolder;
            this.bindTip(holder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return this.inflateHolder(viewGroup, i);
        }

        class TipViewHolder extends RecyclerView.ViewHolder {

            View root;

            public TipViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
            }

        }

        @NonNull
        public TipViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(ProductTipsDialog.this.context);
            View itemView = inflater.inflate(R.layout.item_product_tip, parent, false);
            return new TipViewHolder(itemView);
        }

        /**
         * Guards against positions past the array and entries that are not objects; such rows keep
         * whatever the inflated or recycled view already shows.
         */
        public void bindTip(@NonNull TipViewHolder holder, int i){
            if(i >= this.tips.length()){
                return;
            }

            JSONObject objTip = this.tips.optJSONObject(i);
            if(objTip == null){
                return;
            }

            ImageView icon = holder.root.findViewById(R.id.icon);
            TextView title = holder.root.findViewById(R.id.title);
            TextView detail = holder.root.findViewById(R.id.detail);

            // optString returns an empty string for a missing key, so the views get empty text
            // rather than null.
            String icon_url = objTip.optString("icon");
            String title_text = objTip.optString("title");
            String detail_text = objTip.optString("detail");

            CommonUtils.loadImage(ProductTipsDialog.this.context, icon, icon_url, 0);
            title.setText(title_text);
            detail.setText(detail_text);
        }

        @Override
        public int getItemCount() {
            // tips is null when setTips was never called, and zero rows means bindTip is never
            // reached.
            if(this.tips == null)
                return 0;

            return this.tips.length();
        }

    }

    public interface OnTipClickListener {

    }

}
