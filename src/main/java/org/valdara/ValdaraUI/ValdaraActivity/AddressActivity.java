/*
 * A form that creates or edits a delivery address. Intent extras prefill the fields, and an "id"
 * extra above 0 puts the page in edit mode with a delete action. Tapping the district field parses
 * a province, city and district tree from the citys.json asset into three index-aligned lists for
 * a three-level picker. The picked names, joined together, become the district text. Save checks
 * four fields and posts them, and delete asks for confirmation and then posts; after either
 * response the page posts the Integer 10 on EventBus, which AddressListActivity handles by
 * reloading its list.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.SlideButtonEx;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

/**
 * 地址增加页面
 * * */
public class AddressActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AddressActivity";

    private Button titleBack;

    private TextView titleMenu;

    /**
     * The view with id title_save is relabelled as the delete action and is shown only in edit
     * mode.
     */
    private TextView titleDelete;

    private EditText mName;

    private EditText mPhone;

    private EditText mAddress;

    /**
     * A TextView rather than an EditText; it is filled by the picker or by the "area" extra, and
     * saveAddress treats the placeholder text 请选择 as empty.
     */
    private TextView mDistrict;

    private TextView mSave;

    private SlideButtonEx mDefaultSwitcher;

    /**
     * options1Items[i] is province i, options2Items[i][c] is city c of that province, and
     * options3Items[i][c] lists that city's districts; the picker relies on the three lists
     * staying aligned by index.
     */
    private List<ShengBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<Childrens>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<Childrens>>> options3Items = new ArrayList<>();


    /**
     * 0 means a new address; any positive value from the "id" extra means editing that record.
     */
    private int mAddressId = 0;
    /**
     * Only the value 1 turns the default switch on; 0 and any other value leave it off.
     */
    private int mDefaultFlag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);

        initView();

    }

    private void initView() {


        titleBack = (Button) findViewById(R.id.title_back);
        titleMenu = (TextView) findViewById(R.id.top_menu_title);
        titleBack.setBackgroundResource(R.drawable.back_bg);
        titleBack.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.VISIBLE);
        titleMenu.setText("收件地址");
        titleBack.setOnClickListener(this);

        titleDelete = (TextView) findViewById(R.id.title_save);
        titleDelete.setText("删除");

        mName = (EditText) findViewById(R.id.name);
        mPhone = (EditText)findViewById(R.id.phone);
        mAddress = (EditText) findViewById(R.id.address);
        mDistrict = (TextView) findViewById(R.id.district);
        mDistrict.setOnClickListener(this);

        // Each extra may be absent, so only nonempty values overwrite the layout's initial text.
        String name = getIntent().getStringExtra("name");
        String phone = getIntent().getStringExtra("phone");
        String address = getIntent().getStringExtra("address");
        String area = getIntent().getStringExtra("area");
        mAddressId = getIntent().getIntExtra("id",0);
        mDefaultFlag = getIntent().getIntExtra("defaultFlag",0);

        // The delete action is wired only in edit mode, so a new address has no delete path.
        if (mAddressId > 0){

            titleDelete.setVisibility(View.VISIBLE);
            titleDelete.setOnClickListener(this);

        }


        mDefaultSwitcher = (SlideButtonEx) findViewById(R.id.default_switcher);

        if (mDefaultFlag == 1){

            mDefaultSwitcher.setChecked(true);

        }else {

            mDefaultSwitcher.setChecked(false);

        }


        if (!TextUtils.isEmpty(name)){

            mName.setText(name);

        }

        if (!TextUtils.isEmpty(phone)){

            mPhone.setText(phone);

        }

        if (!TextUtils.isEmpty(address)){

            mAddress.setText(address);

        }

        if (!TextUtils.isEmpty(area)){

            mDistrict.setText(area);

        }



        mSave = (TextView) findViewById(R.id.save);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAddress();
            }
        });

    }



    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 隐藏软键盘
     **/
    public void hideInput() {

        // The keyboard is hidden before the picker opens so it does not cover the wheels.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.title_back:

                finish();

                break;

            case R.id.district:

                hideInput();

                // The asset is read and parsed again on every tap of the district field, just
                // before the picker is built from the lists.
                parseData();

                showPickerView();

                break;

            case R.id.title_save:


                // Deletion runs only from the positive button; the negative handler has an empty
                // body.
                CustomAlertDialog dialog = new CustomAlertDialog(this);

                dialog.create().setTitle("神店提示").setMessage("确认要删除该收货地址吗？").
                        setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                deleteAddress();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                    }
                }).show();

                break;

        }

    }

    private void deleteAddress(){

        // A new address has nothing to delete on the server, so nothing is sent.
        if (mAddressId == 0){

            return;

        }

        String deleteAddress = NetworkUtils.valdaraUrl + "/wallet/delivery/del";

        Map<String,Object> params = new HashMap<>();

        params.put("id",mAddressId);

        params.put("userToken", CommonUtils.getUserToken());

        JSONObject jsonObject = new JSONObject(params);

        // The page closes only inside onResponse; no failure path is handled here.
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(deleteAddress, jsonObject,new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {

                // AddressListActivity subscribes to this Integer and reloads its list when it
                // equals 10.
                EventBus.getDefault().post(10);

                finish();

            }
        });

    }



    private void parseData(){

        String address = getJson(this,"citys.json");

        Gson gson = new Gson();

        java.lang.reflect.Type listType = new TypeToken<List<ShengBean>>() {
        }.getType();

        List<ShengBean> jsonBeanList = gson.fromJson(address, listType);

        // The province list is replaced, while the city and district lists below are appended to.
        options1Items = jsonBeanList;

        /**
         * 添加县级数据，如果没有，显示空
         *
         * **/
        for (int i=0 ; i<jsonBeanList.size() ; i++){

            // Each province gets its own city list and its own per-city district lists, added in
            // province order.
            ArrayList<Childrens> cityList = new ArrayList<>();

            ArrayList<ArrayList<Childrens>> provinceAreaList = new ArrayList<>();

            for (int c=0; c<jsonBeanList.get(i).getChildrens().size(); c++){

                cityList.add(jsonBeanList.get(i).getChildrens().get(c));

                ArrayList<Childrens> cityAreaList = new ArrayList<>();

                // A city with null or empty children gets one placeholder district with id -1 and
                // an empty name, so the third wheel always has an entry. For example, province A
                // with such a city B yields the text "AB" when picked.
                if (jsonBeanList.get(i).getChildrens().get(c).getChildrens()==null
                        || jsonBeanList.get(i).getChildrens().get(c).getChildrens().size()==0) {

                    Childrens district = new Childrens();

                    district.setId(-1);

                    district.setName("");

                    district.setChildrens(null);

                    cityAreaList.add(district);

                }else {

                    cityAreaList.addAll(jsonBeanList.get(i).getChildrens().get(c).getChildrens());
                }

                provinceAreaList.add(cityAreaList);
            }

            options2Items.add(cityList);

            options3Items.add(provinceAreaList);
        }
    }

    /**
     * Reads an asset as UTF-8 text by the platform default and joins its lines with no separator,
     * which keeps JSON valid because line breaks there are only whitespace. On an IOException the
     * trace is printed and whatever was read so far is returned, possibly an empty string.
     * Try-with-resources closes the reader on both paths.
     */
    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();

        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }



    private void showPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(AddressActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                String city = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + options3Items.get(options1).get(options2).get(options3).getPickerViewText();

                // The three names are joined with no separator, so the text is empty only when all
                // three names are empty.
                if (!TextUtils.isEmpty(city)){

                    mDistrict.setText(city);

                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    private void saveAddress(){

        // Fields are checked in the order name, phone, district, detail address; the first empty
        // one shows a toast and stops the save with no request sent.
        String name = mName.getText().toString();

        if (TextUtils.isEmpty(name)){

            CommonUtils.showToast("收件人不能为空",this);

            return;

        }

        String phone = mPhone.getText().toString();

        if (TextUtils.isEmpty(phone)){


            CommonUtils.showToast("手机号不能为空",this);

            return;

        }

        String district = mDistrict.getText().toString();

        if (TextUtils.isEmpty(district) || "请选择".equals(district)){


            CommonUtils.showToast("地区不能为空",this);

            return;

        }

        String address = mAddress.getText().toString();

        if (TextUtils.isEmpty(address)){


            CommonUtils.showToast("详细地址不能为空",this);

            return;

        }

        String saveAddress = NetworkUtils.valdaraUrl + "/wallet/delivery/save";

        Map<String,Object> params = new HashMap<>();

        params.put("userToken", CommonUtils.getUserToken());

        params.put("userName",name);

        params.put("mobile",phone);

        params.put("detailAddress",address);

        params.put("areaAddress",district);


        // Only edit mode sends an id; a new address is posted without one.
        if (mAddressId > 0){

            params.put("id",mAddressId);

        }

        // The switch state is always sent as defaultFlag, either 1 or 0.
        if (mDefaultSwitcher.isChecked()){

            params.put("defaultFlag",1);

        }else {

            params.put("defaultFlag",0);
        }


        JSONObject jsonObject = new JSONObject(params);

        // Save goes through postJson, while delete uses postEncryptedSimple. Both post event 10
        // and close the page once a response arrives; save hands the address back to the screen
        // that asked for it.
        ValdaraApplication.getNetworkUtils().postJson(saveAddress, jsonObject,new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {

                EventBus.getDefault().post(10);

                setResult(200, new Intent().putExtra("name", name).putExtra("phone", phone)
                        .putExtra("address", address).putExtra("area", district));
                finish();

            }
        });

    }






    /**
     * Top level of the citys.json tree: Gson fills id, name and childrens by field name, and the
     * name is the picker label.
     */
    public static class ShengBean implements IPickerViewData {

        private int id;
        private String name;
        private List<Childrens> childrens;

        @Override
        public String getPickerViewText() {
            return name;
        }


        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }


        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setChildrens(List<Childrens> childrens) {
            this.childrens = childrens;
        }

        public List<Childrens> getChildrens() {
            return childrens;
        }

    }

    /**
     * Used for both the city and the district level; a district's own childrens is not read by
     * parseData.
     */
    public static class Childrens implements IPickerViewData {

        private int id;
        private String name;
        private List<Childrens> childrens;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setChildrens(List<Childrens> childrens) {
            this.childrens = childrens;
        }

        public List<Childrens> getChildrens() {
            return childrens;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }



}
