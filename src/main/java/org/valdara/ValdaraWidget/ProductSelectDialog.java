/*
 * Bottom sheet dialog for choosing one product configuration and a quantity. Callers add configs,
 * an app item, the pintuan mode and the starting index before the dialog is shown, because
 * onCreate builds the adapter and the first refreshSelection from them. Confirming reports the
 * count and the selected position to the listener. In pintuan mode, the normal button reuses the
 * confirm path, and the free button posts a launch request for the recorded group product id, then
 * opens its detail screen.
 */
package org.valdara.ValdaraWidget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.AppItem;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraModule.ProductConfigAdapter;
import org.valdara.ValdaraUI.ValdaraActivity.PintuanDetailActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

public class ProductSelectDialog extends Dialog {
    private TextView confirmButton;
    private RecyclerView productList;
    private ImageView iconView;
    private TextView priceView;
    private TextView userLevelView;
    private TextView maxDeduceView;
    private TextView selectView;
    private ProductConfigAdapter adapter;
    private List<ProductConfig> productConfigs = new ArrayList<>();
    private TextView minusView;
    private TextView addView;
    private TextView countView;
    private Context context;
    private boolean pintuanMode = false;
    private int ptProductId = 0;
    /**
     * Read only once, in onCreate, so changing it after the dialog is created has no effect on the
     * adapter.
     */
    private int selectedIndex = 0;

    private OnConfirmListener confirmListener = null;
    AppItem appItem;

    public ProductSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void addProductConfigs(List<ProductConfig> configs) {
        // Null or empty lists are ignored, and each call appends, so adding the same list twice
        // shows its configs twice.
        if (configs != null && configs.size() > 0) {
            productConfigs.addAll(configs);
        }
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }

    public void setPintuanMode(boolean pintuanMode) {
        this.pintuanMode = pintuanMode;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public interface OnConfirmListener {
        void onComfirmPress(int count, int selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_product);
        Window window = getWindow();
        // Anchors the dialog to the bottom edge at full width. The transparent background lets the
        // layout's own shape show instead of the default dialog frame.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countText = countView.getText().toString();
                // An empty count field counts as 1.
                int count = 1;
                if (!TextUtils.isEmpty(countText)) {
                    count = Integer.parseInt(countText);
                }
                int selected = adapter.getSelectedPosition();
                // An out-of-range or null selection just closes the dialog. A valid one calls the
                // listener, and this handler does not dismiss the dialog in that case.
                if (selected >= 0 && selected < productConfigs.size()) {
                    ProductConfig productConfig = productConfigs.get(selected);
                    if (productConfig == null) {
                        dismiss();
                        return;
                    } else {
                        if (confirmListener != null) {
                            confirmListener.onComfirmPress(count, selected);
                        }
                    }
                } else {
                    dismiss();
                }
            }
        });

        productList = findViewById(R.id.product_configs);
        iconView = findViewById(R.id.icon);
        priceView = findViewById(R.id.price);
        userLevelView = findViewById(R.id.user_level);
        maxDeduceView = findViewById(R.id.max_deduce);
        selectView = findViewById(R.id.select);
        minusView = findViewById(R.id.minus);
        addView = findViewById(R.id.add);
        countView = findViewById(R.id.count);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setAutoMeasureEnabled(true);
        productList.setLayoutManager(layoutManager);
        adapter = new ProductConfigAdapter(context, productConfigs);
        // The index must point into productConfigs, because refreshSelection reads that position
        // right away.
        adapter.setSelectedPosition(selectedIndex);
        productList.setAdapter(adapter);
        productList.setNestedScrollingEnabled(false);
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countText = countView.getText().toString();
                if (!TextUtils.isEmpty(countText)) {
                    int count = Integer.parseInt(countText);
                    // The count never goes below 1.
                    if(count > 1) {
                        countView.setText("" + (count - 1));
                    }
                }
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countText = countView.getText().toString();
                if (!TextUtils.isEmpty(countText)) {
                    int count = Integer.parseInt(countText);
                    // The count never goes above 30, so from 30 the add button does nothing.
                    if(count < 30) {
                        countView.setText("" + (count + 1));
                    }
                }
            }
        });

        adapter.setOnConfigClickListener(new ProductConfigAdapter.OnConfigClickListener() {
            @Override
            public void onClick(int position) {
                // Refreshes the header (image, price, level, model) from the adapter's current
                // selection after each tap.
                refreshSelection();
            }
        });
        // Pintuan mode hides the plain confirm button and shows the pintuan panel; normal mode
        // does the reverse.
        if (pintuanMode) {
            findViewById(R.id.guanjia_pintuan).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm).setVisibility(View.GONE);
            findViewById(R.id.pintuan_normal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs the confirm handler even though the confirm button is hidden, so both
                    // paths check the selection and call the listener the same way.
                    confirmButton.performClick();
                }
            });

            findViewById(R.id.pintuan_free).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The free launch only happens after the user accepts the alert.
                    new CustomAlertDialog(context)
                        .create()
                        .setMessage("神店管家可以免费发起开团，根据参团人数获得相应的现金奖励，但此商品不会实际发货，仅供神店管家推广使用。")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launchPintuan();
                            }
                        })
                        .show();

                }
            });
        } else {
            findViewById(R.id.guanjia_pintuan).setVisibility(View.GONE);
            findViewById(R.id.confirm).setVisibility(View.VISIBLE);
        }
        // Fills the header once before the user makes any choice.
        refreshSelection();
    }

    private void refreshSelection() {
        int selected = adapter.getSelectedPosition();
        // With no configs, the header falls back to the app item's logo, and price and labels keep
        // their layout defaults.
        if (productConfigs.size() > 0 && selected < productConfigs.size()) {
            ProductConfig config = productConfigs.get(selected);
            String logoUrl = config.getProductLogo();
            CommonUtils.loadImage(context, iconView, logoUrl, 0);
            String price = config.getPrice();
            // Recorded whenever the selected config carries group-buy info, with or without seckill
            // info; otherwise it keeps its earlier value, starting at 0.
            if (config.getPtInfo() != null) {
                ptProductId = config.getPtInfo().getPtProductId();
            }
            // A config with seckill info never uses the group or sale price. Only status 3 swaps
            // in the official price; any other status keeps the base price.
            if (config.getSecKillInfo() != null) {
                if (config.getSecKillInfo().getStatus() == 3) {
                    price = config.getSecKillInfo().getOfficialPriceShow();
                }
            } else if (config.getPtInfo() != null) {
                price = config.getPtInfo().getPrice1Show();
            } else if (config.getSalePriceInfo() != null) {
                long endTime = config.getSalePriceInfo().getSaleEndTime();
                long startTime = config.getSalePriceInfo().getSaleBeginTime();
                long current = System.currentTimeMillis();
                // The sale price applies only strictly inside the window. For example, with begin
                // 1000, end 2000 and current 1500, the sale price is shown; at current 2000 the
                // base price stays.
                if (startTime < current && current < endTime) {
                    price = config.getSalePriceInfo().getSalePrice();
                }
            }
            priceView.setText("¥ " + price);
            // Level 1 and level 2 get their own labels; any other level gets the default label.
            String userLevelLabel = "注册会员";
            if (config.getUserLevel() == 1) {
                userLevelLabel = "合伙人";
            } else if (config.getUserLevel() == 2) {
                userLevelLabel = "PLUS会员";
            }
            userLevelView.setText(userLevelLabel);
            maxDeduceView.setText("微票最高可抵" + config.getMaxDeduction() + "元");
            String productModel = config.getProductModel();
            // An empty model leaves the previous "selected" text in place.
            if (!TextUtils.isEmpty(productModel)) {
                selectView.setText("已选择：" + productModel);
            }
        } else if (appItem != null) {
            String logoUrl = appItem.getAppLogo();
            CommonUtils.loadImage(context, iconView, logoUrl, 0);
        }
    }

    private void launchPintuan() {
        String requestUrl = NetworkUtils.valdaraUrl + "/wallet/pt/merely/launch";
        HashMap<String, Object> params = new HashMap<>();
        // The free launch always asks for quantity 1, whatever the count field shows. It uses the
        // group product id recorded by the last refreshSelection that saw group-buy info, or 0 if
        // none did.
        params.put("quantity", 1);
        params.put("userToken", CommonUtils.getUserToken());
        params.put("ptProductId", this.ptProductId);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(requestUrl, new JSONObject(params),
                new NetworkUtils.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String orderNo = response.optString("orderNo");
                        Intent intent = new Intent(context, PintuanDetailActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("title", "拼团成功");
                        context.startActivity(intent);
                        // The dialog closes only after a response arrives and the detail screen
                        // has been started.
                        dismiss();
                    }
                });
    }

    public void setnClickListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }
}
