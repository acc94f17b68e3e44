/*
 * Loads the price configurations of one product, named by the "productCode" intent extra, and
 * shows them in a two-column grid. Above the grid, a header shows the cover image, price, member
 * level and maximum deduction of the selected configuration. The server response replaces mDatas
 * and creates mAdapter, and from then on each grid selection calls updateUI, which reads the
 * adapter's selected position. Minus and plus buttons set the quantity. Confirm opens a payment
 * dialog: the first option starts PayPreviewActivity with the selected configuration and quantity,
 * and any other option opens a WeChat mini program page that needs the "bundleId" extra and a
 * logged-in user.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.ProductConfig;
import org.valdara.ValdaraModule.ProductConfigAdapter;
import org.valdara.ValdaraUI.ValdaraFragment.DepositsFragment;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.PaySelectDialog;

public class SelectProductActivity extends Activity implements View.OnClickListener
{
    /**
     * Log tag for the LogUtils calls in this screen.
     */
    private String TAG = "SelectProductActivity";
    private Button titleBack;
    private TextView titleMenu;
    private TextView mConfirm;
    private RecyclerView listView;

    private ImageView mIcon;
    private TextView mPrice;
    private TextView mUserLevel;
    private TextView mDeduce;
    private TextView mSelect;
    private TextView mMinus, mCount, mAdd;
    private ProductConfigAdapter mAdapter;
    /**
     * Replaced as a whole by each successful response; the adapter is built on that same list, so
     * positions from getSelectedPosition index into it.
     */
    private List<ProductConfig> mDatas = new ArrayList<>();
    /**
     * Read from the "bundleId" intent extra and may be null, in which case the mini program path
     * shows a toast instead.
     */
    private String mBundleId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);
        initView();
    }

    private void initView()
    {
        titleBack = (Button) this.findViewById(R.id.title_back);
        titleMenu = (TextView) this.findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("商品详情");
        titleBack.setOnClickListener(this);

        mConfirm = (TextView)findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        listView = findViewById(R.id.product_configs);

        mIcon = (ImageView)findViewById(R.id.icon);
        mPrice = findViewById(R.id.price);
        mUserLevel = findViewById(R.id.user_level);
        mDeduce = findViewById(R.id.max_deduce);
        mSelect = (TextView)findViewById(R.id.select);
        mMinus = (TextView)findViewById(R.id.minus);
        mAdd = findViewById(R.id.add);
        mCount = findViewById(R.id.count);

        // Two columns; auto-measure together with disabled nested scrolling makes the grid size
        // itself to all its rows rather than scroll on its own.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setAutoMeasureEnabled(true);
        listView.setLayoutManager(manager);
        listView.setNestedScrollingEnabled(false);

        mBundleId = getIntent().getStringExtra("bundleId");

        String cover = getIntent().getStringExtra("cover");
        ImageView coverIV = findViewById(R.id.cover);
        // The app logo resource is passed as the default image for the cover.
        CommonUtils.loadImage(this, coverIV, cover, R.drawable.app_default_logo);
        // The request is asynchronous: the grid and header stay empty until the response arrives,
        // so mAdapter is still null until then.
        getProductConfig();

        mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity never drops below 1: "2" becomes "1", while "1" stays as it is.
                String text = mCount.getText().toString();
                if(!TextUtils.isEmpty(text)){
                    int count = Integer.parseInt(text);
                    if(count > 1){
                        mCount.setText(""+(count - 1));
                    }
                }
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound is applied here; each tap adds exactly one.
                String text = mCount.getText().toString();
                if(!TextUtils.isEmpty(text)){
                    int count = Integer.parseInt(text);
                    mCount.setText(""+(count + 1));
                }
            }
        });
    }

    /**
     * 商品信息
     */
    private void getProductConfig()
    {
        // Posts userToken and productCode as a JSON body; only the success path of the listener
        // changes the screen.
        String productCode = getIntent().getStringExtra("productCode");
        String url = NetworkUtils.valdaraUrl + "/wallet/product/price/list";
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("userToken", CommonUtils.getUserToken());
        requestData.put("productCode", productCode);
        JSONObject jsonObject = new JSONObject(requestData);
        final ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, jsonObject.toString(),
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    LogUtils.debug(TAG, "response " + response);
                    try
                    {
                        // Any other code leaves the screen unchanged.
                        if(response.getInt("code") == 200)
                        {
                            mDatas = JSON.parseArray(response.getString("data"), ProductConfig.class);
                            // A fresh adapter is created for every response, so the click listener
                            // has to be set again each time, as done below.
                            mAdapter = new ProductConfigAdapter(SelectProductActivity.this, mDatas);
                            listView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            mAdapter.setOnConfigClickListener(new ProductConfigAdapter.OnConfigClickListener() {
                                @Override
                                public void onClick(int position) {
                                    // Picking a grid cell refreshes the header for that
                                    // configuration.
                                    updateUI();
                                }
                            });
                            // Fills the header once with whatever position the adapter selects by
                            // default.
                            updateUI();
                        }
                    } catch (Exception e)
                    {
                        // Failures in parsing or in setting up the grid are only logged.
                        LogUtils.error(TAG, "exception " + e.getMessage());
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }
            }
        );

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    private void updateUI(){
        // Relies on mAdapter having been set by getProductConfig; the bounds check then skips the
        // update when the list is empty or the position is past its end.
        int selectedPosition = mAdapter.getSelectedPosition();
        LogUtils.debug(TAG, "updateUI "+selectedPosition);
        if(mDatas.size() > 0 && selectedPosition < mDatas.size()){
            ProductConfig config = mDatas.get(selectedPosition);
            String icon = config.getProductLogo();
            CommonUtils.loadImage(this, mIcon, icon, 0);
            String price = config.getPrice();
            mPrice.setText("¥ "+price);
            // User level 1 shows partner, 2 shows PLUS member, and any other value falls back to
            // registered member.
            String level = "注册会员";
            if(config.getUserLevel() == 1){
                level = "合伙人";
            }else if(config.getUserLevel() == 2){
                level = "PLUS会员";
            }
            mUserLevel.setText(level);
            mDeduce.setText("微票最高可抵"+config.getMaxDeduction()+"元");
            String model = config.getProductModel();
            // When the model is empty, the selection label keeps its previous text.
            if(!TextUtils.isEmpty(model)){
                mSelect.setText("已选择："+model);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm:
                selectPayWay();
                break;
        }
    }

    /**
     * The dialog width is the screen width minus 50 pixels, e.g. 1080 gives 1030; the decor
     * padding is cleared so that width is not reduced further.
     */
    private void selectPayWay(){
        PaySelectDialog selectDialog = new PaySelectDialog(this);
        Window dialogWindow = selectDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width =  CommonUtils.getScreenWidth(this) - 50;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.setnClickListener(new PaySelectDialog.PaySelectListener() {
            @Override
            public void onComfirmPress(int selectPosition, JSONObject goods) {
                // Position 0 is the in-app payment preview; every other position goes to the mini
                // program.
                if(selectPosition == 0){
                    showPayPreview();
                }else{
                    //跳转微信小程序
                    if(CommonUtils.getCurrentUser() != null && !TextUtils.isEmpty(mBundleId)){
                        String userToken = CommonUtils.getUserToken();
                        String gh_id = "YOUR_MINI_PROGRAM_ID";
                        String phoneNo = CommonUtils.getCurrentUser().getTelephone();
                        // Phone number, user token, source "app" and bundleId are passed as query
                        // parameters of the mini program page.
                        String redirectPage = "pages/hot/portal?mobile="+phoneNo+"&userToken="+userToken+"&from=app&bundleId="+mBundleId;
                        DepositsFragment.launchMiniProgram(gh_id, redirectPage);
                    }else{
                        CommonUtils.showToast("尚未获取到用户信息，请稍等", SelectProductActivity.this);
                    }
                }
                // The dialog is dismissed on every confirm, whichever branch ran.
                selectDialog.dismiss();
            }
        });
        selectDialog.show();
    }

    private void showPayPreview(){
        // -1 means the adapter does not exist yet, which makes the check below skip navigation.
        int selectPosition = mAdapter == null ? -1 : mAdapter.getSelectedPosition();
        if(selectPosition >= 0 && selectPosition < mDatas.size()){
            ProductConfig config = mDatas.get(selectPosition);
            if(config == null){
                return;
            }
            String countStr = mCount.getText().toString();
            // An empty counter falls back to a quantity of 1.
            int count = 1;
            if(!TextUtils.isEmpty(countStr)){
                count = Integer.parseInt(countStr);
            }

            Intent intent = new Intent(this, PayPreviewActivity.class);
            // The code, quantity, color and configuration of the selected row are what the preview
            // screen receives.
            intent.putExtra("productCode", config.getProductCode());
            intent.putExtra("quantity", count);
            intent.putExtra("productColor", config.getProductColor());
            intent.putExtra("productConfig", config.getProductConfig());
            startActivity(intent);
        }
    }
}
