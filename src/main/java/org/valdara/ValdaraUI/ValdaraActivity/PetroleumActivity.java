/*
 * Drives an oil-card recharge from the card list through to payment. onCreate wires the views,
 * installs the pager adapter and then starts two requests, one for the card list and one for the
 * wallet balance. Each card-list response rebuilds mDatas and viewPages together, then refreshes
 * the pager, the dot indicators and the product grid for mCurrentIndex. updateUI fills the grid
 * from cached brand data or from the built-in defaultString, and starts a fetch whose response
 * runs updateUI again. Tapping a product checks the card's brand, the user's membership and the
 * balance, then passes through two confirmation dialogs before startPay sends the payment.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.VirtualProductInfo;
import org.valdara.ValdaraModule.PetroleumFeeGridAdapter;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.PayConfirmDialog;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

/**
 * Oil card recharge screen. It shows a pager of saved cards plus a trailing add-card page, and a
 * 3-column grid of products for the card on screen. Products for brands 4 and 5 are fetched per
 * brand and cached in mProductDataByBrand.
 */
public class PetroleumActivity extends Activity {
    private final String TAG = "PetroleumActivity";
    private Button mButtonBack;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private ViewGroup group;
    private TextView mTextViewCenter;
    /**
     * Kept index-aligned with mDatas: getCardList adds one inflated page per CardInfo, so
     * instantiateItem reads both lists at the same position.
     */
    private List<View> viewPages = new ArrayList<View>();

    /**
     * After each successful list response the last entry is the add-card placeholder, with brandId
     * ADD_CARD and no account.
     */
    private List<CardInfo> mDatas = new ArrayList();
    /**
     * Handed to the grid adapter at construction; updateUI clears and refills this list in place
     * before notifying the adapter.
     */
    private List<VirtualProductInfo> mProducts = new ArrayList<>();
    private RecyclerView mProductView;
    PetroleumFeeGridAdapter mProductAdapter;
    private TextView mMemo;
    /**
     * Stays 0 until a getBalance response carrying availableBalance arrives, so until then
     * startRechange refuses any product with a positive plusPrice.
     */
    private double availableBalance;
    /**
     * Pager position of the card on screen, set in onPageSelected; getCardList, getPetroDataList
     * and startRechange all read it instead of the position they were started for.
     */
    private int mCurrentIndex = 0;
    private String memoCnpc;
    private String memoSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_petroleum);
        // init must run first, because initPageAdapter sets its adapter on the viewPager that init
        // looks up, and the responses started by initData use the adapter, the views and the grid
        // adapter set up here.
        init();
        initPageAdapter();
        initData();//初始化数据
    }

    private void init() {
        mButtonBack = (Button) findViewById(R.id.title_back);
        mTextViewCenter = (TextView) findViewById(R.id.top_menu_title);
        mTextViewCenter.setText("油卡充值");
        mTextViewCenter.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMemo = (TextView) findViewById(R.id.memo);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // imageViews is built only by initPointer after the first card-list response, so
                // page changes before that are ignored and mCurrentIndex is left unchanged.
                if (imageViews == null) return;
                mCurrentIndex = position;
                updateUI(position);
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[position].setBackgroundResource(R.mipmap.dot_select);
                    if (position != i) {
                        imageViews[i].setBackgroundResource(R.mipmap.dot_unselect);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        View rightBack = findViewById(R.id.title_right);
        rightBack.setBackgroundResource(R.drawable.fee_order);
        rightBack.setVisibility(View.VISIBLE);
        rightBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PetroleumActivity.this, PhoneBillOrderListActivity.class);
                startActivity(intent);
            }
        });

        mProductView = (RecyclerView) findViewById(R.id.products_recyclerView);
        mProductView.setLayoutManager(new GridLayoutManager(this, 3));
        mProductAdapter = new PetroleumFeeGridAdapter(this, mProducts);
        mProductView.setAdapter(mProductAdapter);
        mProductAdapter.setOnItemClickListener(new PetroleumFeeGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                // The grid reports only a position in mProducts; startRechange takes the card from
                // mCurrentIndex.
                startRechange(positon);
            }
        });
    }

    private void initPageAdapter() {
        // Pages come from viewPages instead of being inflated here, so the adapter only binds and
        // attaches views that getCardList has already built.
        adapter = new PagerAdapter() {
            private int mChildCount = 0;

            @Override
            public void notifyDataSetChanged() {
                // Clears every child of the container last seen by instantiateItem, so pages from
                // the previous card list are dropped before the new ones are added.
                removeViews();
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return viewPages.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every existing page as gone on each
                // notifyDataSetChanged, so all pages are destroyed and instantiated again from the
                // new lists.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page object is the page view itself, as returned by instantiateItem.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {//删除页卡
                container.removeView((View) object);
            }

            ViewGroup mContainer;

            public void removeViews() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {//这个方法用来实例化页卡
                // Remembered so that notifyDataSetChanged can empty it through removeViews.
                mContainer = container;
                View itemView = viewPages.get(position);
                View toAdd = itemView.findViewById(R.id.toadd);
                View added = itemView.findViewById(R.id.added);
                final CardInfo info = mDatas.get(position);
                // The placeholder page shows only its add section; a real card shows the brand
                // logo, the account number and a delete button instead.
                if (info.brandId == CardTypeConsts.ADD_CARD) {
                    toAdd.setVisibility(View.VISIBLE);
                    added.setVisibility(View.GONE);
                    itemView.findViewById(R.id.action_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAddCard();
                        }
                    });
                } else {
                    toAdd.setVisibility(View.GONE);
                    added.setVisibility(View.VISIBLE);
                    View delete = itemView.findViewById(R.id.delete);
                    TextView number = (TextView) itemView.findViewById(R.id.card_number);
                    ImageView icon = (ImageView) itemView.findViewById(R.id.brand_logo);
                    CommonUtils.loadRoundedImage(PetroleumActivity.this, icon, info.logo, 5, 0);
                    number.setText(info.account + "");
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // info is captured for each page, so the delete dialog names the
                            // account of the page whose button was pressed, not the card at
                            // mCurrentIndex.
                            checkDelete(info.account);
                        }
                    });
                }
                container.addView(itemView);
                return itemView;
            }
        };
        viewPager.setAdapter(adapter);
    }

    private void startAddCard() {
        // The input's text is read only when the positive button is pressed; the negative button's
        // handler does nothing.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        final EditText editText = (EditText) v.findViewById(R.id.input);
        editText.setBackgroundResource(R.drawable.product_card_input_boder);
        CustomAlertDialog cad = new CustomAlertDialog(this).create().setContent(v)
                .setTitle("添加新油卡")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = editText.getText().toString();
                        doAddCard(str);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        cad.show();
    }

    private void doAddCard(String account) {
        // An empty or null account returns before any request is built, so a blank input sends
        // nothing.
        if (TextUtils.isEmpty(account)) return;
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/petrolcard/add";
        JSONObject jsonRequest = new JSONObject();
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            jsonRequest.put("userToken", CommonUtils.getUserToken());
            jsonRequest.put("account", account);
        } catch (Exception e) {
        }
        // Any response that reaches onResponse is only logged and then triggers getCardList, so
        // the pager shows the server's list after the add rather than a card inserted locally.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonRequest, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "doAddCard " + response);
                getCardList();
            }
        });
    }

    private void checkDelete(final String account) {
        // The dialog shows the account itself as its message, and confirming passes that same
        // account to startDeleteCard.
        CustomAlertDialog cad = new CustomAlertDialog(this).create().setTitle("确认删除此油卡吗")
                .setMessage(account)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDeleteCard(account);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        cad.show();
    }

    private void startDeleteCard(String account) {
        if (TextUtils.isEmpty(account)) return;
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/petrolcard/delete";
        JSONObject jsonRequest = new JSONObject();
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            jsonRequest.put("userToken", CommonUtils.getUserToken());
            jsonRequest.put("account", account);
        } catch (Exception e) {
        }
        // As in doAddCard, the response is only logged before the card list is reloaded;
        // mCurrentIndex is kept, so the grid is refreshed for whatever entry sits at that index
        // after the reload.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonRequest, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "startDeleteCard " + response);
                getCardList();
            }
        });
    }

    private void initPointer() {
        // One dot per page, the add-card page included; the group is emptied first so that
        // repeated card-list responses don't stack dots.
        imageViews = new ImageView[viewPages.size()];//创建图片数组
        group.removeAllViews();
        for (int i = 0; i < imageViews.length; i++) {
            imageView = new ImageView(this);
            // Fixed at 25 by 15, in pixels, since ViewGroup.LayoutParams takes raw pixel values.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(25, 15));
            imageView.setPadding(0, 0, 0, 0);//设置边距
            imageViews[i] = imageView;
            // The first dot starts selected; onPageSelected moves the selection on later page
            // changes.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.dot_select);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.dot_unselect);
            }
            group.addView(imageViews[i]);
        }
    }

    private ImageView imageView;
    /**
     * Null until the first initPointer call, which is what onPageSelected checks for.
     */
    private ImageView[] imageViews;

    private void initData() {
        // Both requests start without waiting for each other; the card list fills the pager, and
        // the balance is read only later, by startRechange.
        getCardList();
        getBalance();
    }

    private void getCardList() {
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/petrolcard/list";
        JSONObject jsonRequest = new JSONObject();
        // Captured by the response listener to inflate one banner page per card.
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            jsonRequest.put("userToken", CommonUtils.getUserToken());

        } catch (Exception e) {
        }
        ValdaraApplication.getNetworkUtils().getJson(url, jsonRequest, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If data is missing, getJSONArray throws into the catch before the lists are
                    // cleared, so the previous cards and pages stay in place.
                    JSONArray jsonArray = response.getJSONArray("data");
                    int len = jsonArray.length();
                    mDatas.clear();
                    viewPages.clear();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CardInfo info = new CardInfo();
                        info.account = jsonObject.getString("account");
                        info.brandId = jsonObject.getInt("brandId");
                        info.logo = jsonObject.getString("logo");
                        mDatas.add(info);
                        View view = inflater.inflate(R.layout.item_petrol_banner, null);
                        viewPages.add(view);
                    }
                    // Appended after the server's cards so the add page always comes last; for
                    // example, two saved cards give three pages, 0 and 1 for the cards and 2 for
                    // adding, and an empty data array leaves only this page.
                    CardInfo info = new CardInfo();
                    info.brandId = CardTypeConsts.ADD_CARD;
                    mDatas.add(info);
                    View addView = inflater.inflate(R.layout.item_petrol_banner, null);
                    viewPages.add(addView);
                    // Order matters: the adapter rebuilds the pages from the new lists,
                    // initPointer sizes the dots to the new page count, and then the grid is
                    // refreshed for the index that was on screen before the reload.
                    adapter.notifyDataSetChanged();
                    initPointer();
                    updateUI(mCurrentIndex);
                } catch (Exception e) {
                    LogUtils.error(TAG, "exception " + e);
                }
            }
        });
    }

    /**
     * Holds the data object, with memo and list, from getPetroDataList for each brand; an entry is
     * never removed, so a brand keeps being fetched until one response is stored and is then
     * served from here.
     */
    private Map<Integer, JSONObject> mProductDataByBrand = new HashMap<>();

    private void updateUI(int position) {
        // Guards against an index left from a longer card list, for example index 3 after the list
        // shrank to 3 entries.
        if (position >= mDatas.size()) return;
        int brandId = mDatas.get(position).brandId;
        JSONObject data = mProductDataByBrand.get(brandId);
        // On a cache miss for brand 4 or 5 a fetch starts while the grid is filled at once from
        // the defaults, and the fetch's response calls updateUI again. Every other brand, the
        // add-card page included, never fetches and always shows the defaults.
        if (data == null) {
            if (brandId == CardTypeConsts.PETROCHINA || brandId == CardTypeConsts.PETROSINO) {
                getPetroDataList(brandId);
            }
        }
        try {
            if (data == null) {
                // defaultString is parsed again on each use, giving the fallback memo and products
                // for the add page and for any brand whose data hasn't arrived yet.
                data = new JSONObject(defaultString);
            }
            String memo = data.getString("memo");
            // An empty memo leaves the previous memo text on screen.
            if (!TextUtils.isEmpty(memo)) {
                mMemo.setText(memo);
            }
            mProducts.clear();
            JSONArray jsonArray = data.getJSONArray("list");
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj == null) continue;
                    VirtualProductInfo info = new VirtualProductInfo();
                    info.plusPrice = obj.getDouble("plusPrice");
                    info.price = obj.getDouble("price");
                    info.title = obj.getString("title");
                    info.productCode = obj.getString("productCode");
                    mProducts.add(info);
                }
                // The add-card page gets the other border style from the grid adapter; taps there
                // are also refused by the brand check in startRechange.
                if (brandId == CardTypeConsts.ADD_CARD) {
                    mProductAdapter.setBorderStyle(false);
                } else {
                    mProductAdapter.setBorderStyle(true);
                }
                mProductAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the brand is sent, without a user token; it is captured so the response is cached under
     * the brand that was requested, even if the user has paged to another card by then.
     */
    private void getPetroDataList(final int rechargeBrand) {
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/petrol/data/list";
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("rechargeBrand", rechargeBrand);
        } catch (Exception e) {
        }
        ValdaraApplication.getNetworkUtils().getJson(url, jsonRequest, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getPetroDataList " + response);
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    if (jsonObject != null) {
                        mProductDataByBrand.put(rechargeBrand, jsonObject);
                        // Refreshes for the card on screen now, which may not be the brand just
                        // cached; in that case the grid shows that card's own cached data or the
                        // defaults again.
                        updateUI(mCurrentIndex);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void getBalance() {
        String url = NetworkUtils.valdaraUrl + "/wallet/account/cny/balance";
        Map params = new HashMap();
        params.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "getBalance " + response);
                try {
                    // Read from the top level of the response, unlike the card and product calls,
                    // which read under data; if the field is missing, the previous balance is
                    // kept.
                    availableBalance = response.getDouble("availableBalance");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Each check below returns silently, except the membership and balance checks, which tell the
     * user why.
     */
    private void startRechange(int position) {
        if (mCurrentIndex >= mDatas.size()) return;
        CardInfo info = mDatas.get(mCurrentIndex);
        if (info == null) return;
        // Only brands 4 and 5 can be recharged, so the add-card page's grid, filled from the
        // defaults, cannot start a payment.
        if (info.brandId != CardTypeConsts.PETROCHINA && info.brandId != CardTypeConsts.PETROSINO) {
            return;
        }
        if (position >= mProducts.size()) {
            return;
        }
        // With no current user nothing is shown at all; a member status other than 1 offers the
        // PlusMemberActivity screen instead of paying.
        if (CommonUtils.getCurrentUser() == null) return;
        if (CommonUtils.getCurrentUser().getMemberStatus() != 1) {
            CustomAlertDialog cad = new CustomAlertDialog(this).create().setTitle("神店支付").setMessage("只有神店PLUS会员才能参与油卡充值")
                    .setPositiveButton("购买会员", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(PetroleumActivity.this, PlusMemberActivity.class));
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            cad.show();

            return;
        }
        // Product, code and account are fixed here, so the later dialogs pay for this exact
        // selection even if the page or the grid changes in the meantime.
        final VirtualProductInfo product = mProducts.get(position);
        final String productCode = product.productCode;
        final String account = info.account;
        // Compared with plusPrice. A balance of 150 against a plusPrice of 200 shows the toast.
        if (availableBalance < product.plusPrice) {
            CommonUtils.showToast("余额不足，当前可用余额:" + availableBalance + "元", this);
            return;
        }
        PayConfirmDialog dialog = new PayConfirmDialog(this, R.style.product_select_dialog);
        dialog.setProductInfo(product);
        dialog.setAutoLoadCombine(false);
        // The index reported by the confirm dialog goes unchanged to startPay as wpFlag, but only
        // after a second yes/no dialog that names the account and the product title.
        dialog.setnClickListener(new PayConfirmDialog.OnConfirmPressListener() {
            @Override
            public void onComfirmPress(int index, JSONObject output) {
                CustomAlertDialog cad = new CustomAlertDialog(PetroleumActivity.this).create().setMessage("确认给油卡" + account + "充值" + product.title + "吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startPay(account, productCode, index);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                cad.show();
            }
        });
        dialog.show();
    }

    /**
     * Sends the dialog's deduction choice as wpFlag. The result screen opens after any response,
     * with the server's consumeCny and consumeWp, and then the balance is reloaded.
     */
    private void startPay(final String account, String productCode, int wpFlag) {
        String url = NetworkUtils.valdaraUrl + "/wallet/recharge/pay";
        Map params = new HashMap();
        params.put("productCode", productCode);
        params.put("userToken", CommonUtils.getUserToken());
        params.put("account", account);
        params.put("wpFlag", wpFlag);
        JSONObject jsonObject = new JSONObject(params);
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "startPay " + response);
                Intent intent = new Intent(PetroleumActivity.this, PhoneBillResultActivity.class);
                // A string of the device's current epoch milliseconds, taken when the response
                // arrives.
                intent.putExtra("timestamp", "" + System.currentTimeMillis());
                // payvalue and consumeCny carry the same value; optDouble gives NaN when the field
                // is absent.
                intent.putExtra("payvalue", response.optDouble("consumeCny"));
                intent.putExtra("consumeCny", response.optDouble("consumeCny"));
                intent.putExtra("consumeWp", response.optDouble("consumeWp"));
                intent.putExtra("account", account);
                startActivity(intent);
                // Runs after the result screen has been started, so a later tap here checks
                // against the new amount.
                getBalance();
            }
        });
    }

    /**
     * Holds one pager entry; the add-card placeholder leaves account and logo null.
     */
    public static class CardInfo {
        public int brandId;
        public String logo;
        public String account;
    }

    /**
     * ADD_CARD marks the placeholder appended locally; 4 and 5 are the only brands that load
     * product data and can be paid.
     */
    private class CardTypeConsts {
        public static final int ADD_CARD = 0;
        public static final int PETROCHINA = 4;
        public static final int PETROSINO = 5;
    }

    /**
     * Fallback data in the same shape updateUI reads from the server: a memo string and a list of
     * four products, each with productCode, title, price, and a plusPrice equal to its price.
     */
    String defaultString = "{\n" +
            "\"memo\": \"" + "注意事项：\\n1、本代充值服务由代理商向您提供，神店提示您，由于是代充值服务，故在任何情况下，一旦您支付成功，不支持退款服务，请慎重充值。\\n2、加油卡仅支持状态正常油卡充值;\\n3、为确保账户资金安全，充值后金额自动存储在“待圈存金额中”，使用时，只需到任意售卡充值网点或自助终端设备上进行加油卡圈存操作。" + "\",\n" +
            "\"list\": \n" +
            "[{\n" +
            "\"id\": 22,\n" +
            "\"productCode\": \"JYK0000000005\",\n" +
            "\"title\": \"100元\",\n" +
            "\"price\": 100,\n" +
            "\"plusPrice\": 100\n" +
            "},\n" +
            "{\n" +
            "\"id\": 23,\n" +
            "\"productCode\": \"JYK0000000006\",\n" +
            "\"title\": \"200元\",\n" +
            "\"price\": 200,\n" +
            "\"plusPrice\": 200\n" +
            "},\n" +
            "{\n" +
            "\"id\": 24,\n" +
            "\"productCode\": \"JYK0000000007\",\n" +
            "\"title\": \"500元\",\n" +
            "\"price\": 500,\n" +
            "\"plusPrice\": 500\n" +
            "},\n" +
            "{\n" +
            "\"id\": 25,\n" +
            "\"productCode\": \"JYK0000000008\",\n" +
            "\"title\": \"1000元\",\n" +
            "\"price\": 1000,\n" +
            "\"plusPrice\": 1000\n" +
            "}\n" +
            "]\n" +
            "}"
            ;
}
