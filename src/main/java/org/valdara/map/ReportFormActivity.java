/*
 * Shows a report for one task: statistics from the report request and the task's settings from the
 * detail request, both keyed by the taskId extra. The two requests start one after the other and
 * answer independently, each filling its own text views. Neither runs when taskId is 0, which is
 * also the value when the extra is missing. The detail response is kept in taskData, so the
 * publish-again button can forward it to TaskPushActivity once it has arrived. The currency
 * spinner is moved to the task's currency and then disabled.
 */
package org.valdara.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;

public class ReportFormActivity extends AppCompatActivity {

    private final String TAG = "ReportFormActivity";

    /**
     * Parallel arrays: the name at index i belongs to the code at index i, so code 10 is spinner
     * position 1.
     */
    String[] currencyNames = new String[]{"人民币", "微钻", "微票"};
    int[] currencyCodes = new int[]{11, 10, 12};
    private int taskId;
    /**
     * Null until the detail request succeeds; read by the publish-again button.
     */
    JSONObject taskData = null;
    private AppCompatSpinner paySpinner;
    private JSONObject taskItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_form);
        getSupportActionBar().hide();
        initViews();
    }

    private void initViews() {
        taskId = getIntent().getIntExtra("taskId", 0);
        String item = getIntent().getStringExtra("item");

        // taskItem stays null when the item extra is missing or is not valid JSON; in that case
        // the stack trace is printed and setup goes on.
        if (item != null) {
            try {
                taskItem = new JSONObject(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView top_menu_title = (TextView) findViewById(R.id.top_menu_title);
        top_menu_title.setVisibility(View.VISIBLE);
        top_menu_title.setText("红包报表");

        paySpinner = (AppCompatSpinner) this.findViewById(R.id.pay_spinner);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_simple_spinner_text, currencyNames);
        paySpinner.setAdapter(adapter);
        // Starts on the first currency; the detail response later moves the spinner to the task's
        // currency.
        paySpinner.setSelection(0, true);
        // Selections are ignored; the spinner only displays the currency.
        paySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int positon, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.publish_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportFormActivity.this, TaskPushActivity.class);
                // A tap before the detail response has arrived starts TaskPushActivity without
                // taskData.
                if (taskData != null) {
                    intent.putExtra("taskData", taskData.toString());
                }

                startActivity(intent);
            }
        });

        // The two responses may arrive in either order; each writes only its own views.
        loadReport();
        loadTaskDetail();
    }

    private void loadTaskDetail() {

        if (taskId == 0) {
            return;
        }

        String url = NetworkUtils.userUrl + "/user-task/detail?taskId=" + taskId;
        HashMap<String, Object> props = new HashMap<>();
        props.put("taskId ", taskId);
        props.put("userToken", CommonUtils.getUserToken());

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(props), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    return;
                }

                // The whole response is kept, so publish again can forward every field, including
                // those not shown here.
                taskData = response;

                String address = response.optString("address");
                int ageMax = response.optInt("ageMax");
                int ageMin = response.optInt("ageMin");
                JSONObject album = response.optJSONObject("album");
                int gender = response.optInt("gender");
                int currency = response.optInt("currency");
                long endTimeStamp = response.optLong("endTimeStamp");
                long startTimeStamp = response.optLong("startTimeStamp");
                int distance = response.optInt("distance");
                // optDouble yields NaN for a missing amount, and that text is what the view then
                // shows.
                double perUserAmount = response.optDouble("perUserAmount");
                double dailyAmount = response.optDouble("dailyAmount");
                double totalAmount = response.optDouble("totalAmount");

                TextView user_amount = (TextView) ReportFormActivity.this.findViewById(R.id.user_amount);
                TextView daily_amount = (TextView) ReportFormActivity.this.findViewById(R.id.daily_amount);
                TextView total_amont = (TextView) ReportFormActivity.this.findViewById(R.id.total_amont);

                user_amount.setText("" + perUserAmount);
                daily_amount.setText("" + dailyAmount);
                total_amont.setText("" + totalAmount);

                // Spinner positions follow currencyNames
                if (currency == 10) {
                    paySpinner.setSelection(1);
                } else if (currency == 11) {
                    paySpinner.setSelection(0);
                } else if (currency == 12) {
                    paySpinner.setSelection(2);
                }
                // The spinner is disabled even when the code is not 10, 11 or 12; in that case it
                // keeps its current entry.
                paySpinner.setEnabled(false);

                // SimpleDateFormat.format takes a Number as milliseconds since the epoch, so both
                // timestamps are read as milliseconds in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String startTime = format.format(startTimeStamp);
                String endTime = format.format(endTimeStamp);

                ((TextView)findViewById(R.id.time)).setText(startTime + "-" + endTime);

                String restrictionStr = "";

                // A missing gender reads as 0 through optInt and shows the label for 0; any value
                // other than 0 and 1 shows the no-limit label.
                if (gender == 1) {
                    restrictionStr += "男";
                } else if (gender == 0){
                    restrictionStr += "女";
                } else {
                    restrictionStr += "性别不限";
                }

                restrictionStr += " ";

                // ageMin 18 with ageMax 30 gives " 18 - 30岁". A minimum above 0 on its own gives
                // the 大于 form, a maximum on its own gives the 小于 form, and neither gives the
                // no-limit label.
                if (ageMin > 0 && ageMax > 0) {
                    restrictionStr += " " + ageMin + " - " + ageMax + "岁";
                } else {
                    if (ageMin > 0) {
                        restrictionStr += "大于" + ageMin + "岁";
                    } else if (ageMax > 0) {
                        restrictionStr += "小于" + ageMax + "岁";
                    } else {
                        restrictionStr += "年龄不限";
                    }
                }
                ((TextView)findViewById(R.id.group)).setText(restrictionStr);

                TextView area = (TextView) ReportFormActivity.this.findViewById(R.id.area);
                // Distance codes 1 to 5 pick labels from 100米 up to 10公里. Any other code, a
                // missing one included, keeps the 3公里 default, the same label as code 3.
                String distanceStr = "3公里";
                if (distance == 1) {
                    distanceStr = "100米";
                } else if (distance == 2) {
                    distanceStr = "1公里";
                } else if (distance == 3) {
                    distanceStr = "3公里";
                } else if (distance == 4) {
                    distanceStr = "5公里";
                } else if (distance == 5) {
                    distanceStr = "10公里";
                }

                // A non-empty address is shown with the radius, so distance 2 gives the address
                // followed by " 周边 1公里". Otherwise the most specific non-empty region name is
                // used, county before city before province, with 全国 when all three are empty.
                if (!TextUtils.isEmpty(address)) {
                    area.setText(address + " 周边 " + distanceStr);
                } else {
                    int provinceId = response.optInt("provinceId");
                    int cityId = response.optInt("cityId");
                    int countyId = response.optInt("countyId");

                    String province = response.optString("provinceName");
                    String city = response.optString("cityName");
                    String county = response.optString("countyName");

                    if (!TextUtils.isEmpty(county)) {
                        area.setText(county);
                    } else if (!TextUtils.isEmpty(city)) {
                        area.setText(city);
                    } else if (!TextUtils.isEmpty(province)) {
                        area.setText(province);
                    } else {
                        area.setText("全国");
                    }
                  }
            }
        });
    }

    /**
     * Fetches counts and rates for the task and writes each as text; optString gives an empty
     * string for a missing field, so that view goes blank.
     */
    private void loadReport() {

        if (taskId == 0) {
            return;
        }

        String url = NetworkUtils.userUrl + "/user-task/report";
        HashMap<String, Object> props = new HashMap<>();
        // Unlike the detail request, this body carries no user token.
        props.put("taskId", taskId);

        LogUtils.info(TAG, "getData " + new JSONObject(props));
        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, new JSONObject(props), new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtils.info(TAG, "getData " + response);
                if (response == null) {
                    return;
                }

                String allocateNum = response.optString("allocateNum");
                String collectNum = response.optString("collectNum");
                String collectRate = response.optString("collectRate");
                String completeNum = response.optString("completeNum");
                String completeRate = response.optString("completeRate");
                String totalHit = response.optString("totalHit");
                String validHit = response.optString("validHit");
                String allocateAmount = response.optString("allocateAmount");

                ((TextView) findViewById(R.id.collect_num)).setText("" + collectNum);
                ((TextView) findViewById(R.id.collect_rate)).setText("" + collectRate);
                ((TextView) findViewById(R.id.complete_num)).setText("" + completeNum);
                ((TextView) findViewById(R.id.complete_rate)).setText("" + completeRate);
                ((TextView) findViewById(R.id.allocate_num)).setText("" + allocateNum);
                ((TextView) findViewById(R.id.total_hit)).setText("" + totalHit);
                ((TextView) findViewById(R.id.valid_hit)).setText("" + validHit);
                ((TextView) findViewById(R.id.give_out)).setText("" + allocateAmount);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Nothing extra is saved; on recreation onCreate rereads the extras and runs both requests
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
