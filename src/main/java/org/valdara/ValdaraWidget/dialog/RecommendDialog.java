/*
 * Steps through a JSON array of popups one at a time, showing each in one of three panels chosen
 * by its popupType and reporting the user's action on it to the server. currentIndex marks the
 * popup on screen. showCurrentPopup renders it, while closePopup and handlePopup post the popup id
 * with the user token. Their response handlers then advance currentIndex and render the next
 * popup, open another screen or switch to a reward panel. The dialog dismisses itself once the
 * index passes the end of the array, or on an entry that is not an object or has an unknown type.
 */
package org.valdara.ValdaraWidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppClassifyItem;
import org.valdara.ValdaraUI.ValdaraActivity.ClassifyMallActivity;
import org.valdara.ValdaraUI.ValdaraActivity.GoodsDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.LogUtils;

public class RecommendDialog extends Dialog {

    /**
     * Index into popups of the popup on screen; it changes only inside network response handlers.
     */
    private int currentIndex = 0;
    private OnPopupListener listener;
    private RecyclerView productList;
    private Context context;
    private JSONArray popups;


    public RecommendDialog(Context context, int theme, JSONArray popups, OnPopupListener listener){
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.popups  = popups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);

        // Outside taps do not close the dialog, so the user leaves through the close button, which
        // reports the close before moving on.
        setCanceledOnTouchOutside(false);

        // 初始化列表
        initViews();

        // 初始化按钮
        initButtons();

    }


    private void initViews(){


        // 列表
        productList = (RecyclerView) findViewById(R.id.product_list);

        // popups must not be null here, because showCurrentPopup reads its length without a check.
        showCurrentPopup();

    }

    /**
     * Renders the popup at currentIndex: with three popups and currentIndex 3 the dialog dismisses
     * instead.
     */
    private void showCurrentPopup(){

        if(this.currentIndex >= popups.length()) {
            this.dismiss();
            return;
        }

        JSONObject popup = popups.optJSONObject(currentIndex);
        if(popup == null){
            this.dismiss();
            return;
        }


        // All three panels are hidden first, so only the one for the current type is visible, even
        // after an earlier popup showed a different panel.
        RecommendDialog.this.findViewById(R.id.product_ly).setVisibility(View.GONE);
        RecommendDialog.this.findViewById(R.id.red_package_ly).setVisibility(View.GONE);
        RecommendDialog.this.findViewById(R.id.scene_ly).setVisibility(View.GONE);

        int type = popup.optInt("popupType");
        if(type == 1) {
            // 商品推荐界面
            RecommendDialog.this.findViewById(R.id.product_ly).setVisibility(View.VISIBLE);

            String bgImg = popup.optString("bgImg");
            JSONArray products = popup.optJSONArray("productList");
            // Without a productList the product panel is already visible, but its background and
            // list are left as they were.
            if(products == null)
                return;

            ImageView imgProduct = RecommendDialog.this.findViewById(R.id.bg_product);
            CommonUtils.loadImage(this.context, imgProduct, bgImg, 0);

            // 商品列表
            RecyclerView products_list = RecommendDialog.this.findViewById(R.id.product_list);

            products_list.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
            MyAdapter adapter = new MyAdapter(products);
            // The add_cart button wired in initButtons acts on a type 1 popup; its response
            // reaches the last else branch in handlePopup, which moves to the next popup.
            products_list.setAdapter(adapter);

        }else if(type == 2) {

            // 红包界面
            RecommendDialog.this.findViewById(R.id.red_package_ly).setVisibility(View.VISIBLE);

            ImageView img_bg = RecommendDialog.this.findViewById(R.id.get_task_bg);
            String bg_url = popup.optString("bgImg");
            CommonUtils.loadImage(this.context, img_bg, bg_url, 0);
            // For types 2 and 3 a tap on the background image is the action; handlePopup then
            // shows the reward panel for type 2 or opens the category screen for type 3.
            img_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendDialog.this.handlePopup();
                }
            });

        }else if(type == 3) {

            //场景界面
            RecommendDialog.this.findViewById(R.id.scene_ly).setVisibility(View.VISIBLE);

            String imgUrl = popup.optString("imgUrl");
            ImageView scenen_bg = RecommendDialog.this.findViewById(R.id.scene_bg);
            CommonUtils.loadImage(this.context, scenen_bg, imgUrl, 0);
            scenen_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecommendDialog.this.handlePopup();
                }
            });

        }else{
            // 直接关闭
            this.dismiss();
        }

    }

    /**
     * Reports closing the current popup; only when the response arrives does the next popup
     * appear.
     */
    private void closePopup() {

        JSONObject popup = popups.optJSONObject(currentIndex);
        if(popup == null){
            this.dismiss();
            return;
        }

        int popupId = popup.optInt("id");

        String url = NetworkUtils.userUrl + "/user/popup/close";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("popupId", popupId);

        JSONObject postData = new JSONObject(params);

        // Captured before the request, so the advance is relative to the popup that was closed,
        // not to what currentIndex holds when the reply comes: closing index 0 moves to 1.
        final int closedIndex = currentIndex;
        ValdaraApplication.getNetworkUtils().postJson(url, postData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // The response body is not inspected; once this handler runs, the next popup is
                // shown.
                RecommendDialog.this.currentIndex = closedIndex + 1;
                RecommendDialog.this.showCurrentPopup();

            }
        });

    }

    /**
     * Reports that the user acted on the current popup. popupType is read before the request, so
     * the handler reacts to the type of the popup that was acted on.
     */
    private void handlePopup(){

        JSONObject popup = this.popups.optJSONObject(this.currentIndex);
        if(popup == null){
            this.dismiss();
            return;
        }

        int popupId = popup.optInt("id");
        int type = popup.optInt("popupType");

        String url = NetworkUtils.userUrl + "/user/popup/handle";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userToken", CommonUtils.getUserToken());
        params.put("popupId", popupId);

        JSONObject postData = new JSONObject(params);

        final int handledIndex = currentIndex;
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, postData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtils.error("RecommendDialog", "handleConfirm " + response);

                // For type 2 the red-package panel switches from get_task to complete_task, filled
                // with the amount, currency name and background from the response; a null response
                // leaves the panel unchanged.
                if(type  == 2){

                    if(response != null){

                        String amount = response.optString("amountShow");
                        String bgImg = response.optString("bgImg");
                        String currencyName = response.optString("currencyName");

                        RecommendDialog.this.findViewById(R.id.complete_task).setVisibility(View.VISIBLE);
                        RecommendDialog.this.findViewById(R.id.get_task).setVisibility(View.GONE);

                        ImageView imgCompleteTask = findViewById(R.id.complete_task_bg);
                        CommonUtils.loadImage(RecommendDialog.this.context, imgCompleteTask, bgImg, 0);

                        TextView txtCurrencyName = findViewById(R.id.currency);
                        TextView txtAmount = findViewById(R.id.amount);

                        txtAmount.setText(amount);
                        txtCurrencyName.setText(currencyName);

                        imgCompleteTask.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Posts the Integer 20 to subscribers of the default EventBus,
                                // then closes the dialog, so any remaining popups are not shown.
                                org.greenrobot.eventbus.EventBus.getDefault().post(20);
                                RecommendDialog.this.dismiss();
                            }
                        });
                    }


                }else if(type == 3){

                    // For type 3 the category item is built from the popup itself, not from the
                    // response, and passed as the "classifyItem" extra; the dialog then closes,
                    // skipping any remaining popups.
                    AppClassifyItem item = new AppClassifyItem();

                    int categoryId = popup.optInt("categoryId");
                    String classKey = popup.optString("tab");
                    String classifyName = popup.optString("categoryName");
                    String iconUrl = popup.optString("imgUrl");
                    item.setId(categoryId);
                    item.setIconUrl(iconUrl);
                    item.setClassifyName(classifyName);
                    item.setClassifyKey(classKey);

                    Intent intent = new Intent(RecommendDialog.this.context, ClassifyMallActivity.class);
                    intent.putExtra("classifyItem", item);
                    RecommendDialog.this.context.startActivity(intent);

                    RecommendDialog.this.dismiss();


                }else{

                    // Every other type, including 1, advances past the handled popup using
                    // handledIndex.
                    RecommendDialog.this.currentIndex = handledIndex + 1;
                    RecommendDialog.this.showCurrentPopup();

                }

            }
        });

    }


    /**
     * btn_close reports a close for whatever popup is showing, while add_cart reports a handle.
     */
    private void initButtons(){
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopup();
            }
        });

        findViewById(R.id.add_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePopup();
            }
        });

    }


    public class MyAdapter extends RecyclerView.Adapter {

        /**
         * The productList array of a type 1 popup, one row per element.
         */
        JSONArray products;

        public MyAdapter(JSONArray products){
            this.products = products;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            this.bindProduct(holder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return this.inflateHolder(viewGroup, i);
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {

            View root;

            public ProductViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
            }

        }

        @NonNull
        public ProductViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(RecommendDialog.this.context);
            View itemView = inflater.inflate(R.layout.item_recommend_product, parent, false);

            return new ProductViewHolder(itemView);
        }

        public void bindProduct(@NonNull ProductViewHolder holder, int i){

            // Entries that are not objects leave the row unbound, keeping whatever the recycled
            // view shows.
            JSONObject product = this.products.optJSONObject(i);
            if(product == null)
                return;

            String plusPrice = product.optString("plusPrice");
            String productLogo = product.optString("productLogo");
            String name = product.optString("productName");
            // Captured per row for the click handler; optInt gives 0 when appId is missing, and
            // that 0 is still sent as the "id" extra to GoodsDetailActivity.
            int appId = product.optInt("appId");

            ImageView logoView = holder.root.findViewById(R.id.product_logo);
            TextView txtName = holder.root.findViewById(R.id.product_name);
            TextView txtPrice = holder.root.findViewById(R.id.price);

            CommonUtils.loadRoundedImage(RecommendDialog.this.context, logoView, productLogo, 2, R.drawable.icon_product_default);
            txtName.setText(name);
            txtPrice.setText(plusPrice);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("id",appId);
                    context.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            if(this.products != null)
                return this.products.length();

            return 0;
        }

    }

    public interface OnPopupListener {

    }

}
