/*
 * Lets a verified user compose and publish a task: a category and type from a two-level list
 * fetched from the server, a title, an HTML body with uploaded images, button text, a time window,
 * reward amounts in one of three currencies, optional gender and age filters, and a district or a
 * point with a radius. Sub-screens hand their choices back through onActivityResult into fields
 * that publishTask later checks and packs into one JSON body. Task data that arrives before the
 * type list is parked in pendingTaskData and replayed once the list loads. A currency-11 task paid
 * by Alipay makes a second server call for an order, then pays on a worker thread.
 */
package org.valdara.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.UgcActivity;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.UploadManager;
import org.valdara.ValdaraWidget.SlideButtonEx;
import org.valdara.ValdaraWidget.dialog.CustomAlertDialog;

/**
 * Form state lives in plain fields shared by the view listeners, the result handler and the
 * network callbacks; each path writes the fields it owns, and publishTask reads them all at the
 * end.
 */
public class TaskPushActivity extends AppCompatActivity {

    public final String logTag = "TaskPushActivity";


    // 任务选择，taskPos 以后台数据为依据
    private int taskPos = 0;
    /**
     * Server list of task categories. Each entry has a desc shown in taskSpinner and a list of
     * type entries, and each type entry has desc, sceneKey and requestType. It stays null until
     * loadTaskTypes answers, and getSceneKeyOrType and parseExistingTask both treat null as not
     * loaded.
     */
    private JSONArray taskRelativeData;
    /**
     * Backing list of taskAdapter. It is filled in place and followed by notifyDataSetChanged, so
     * the adapter must keep this same list instance.
     */
    List<String> taskNames = new ArrayList<>();
    private AppCompatSpinner taskSpinner;

    // 任务类型 typePos 主要是以 后台数据为依据
    private int typePos = 0;
    /**
     * Backing list of typeAdapter, rebuilt in place by refreshTypeList from the selected category.
     */
    List<String> typeNames = new ArrayList<>();
    private AppCompatSpinner typeSpinner;

    //查看类型 表单输入的外链
    private EditText taskContentEdit;
    private TextView taskContentTv;

    // 付款币种
    private AppCompatSpinner payTypeSpinner;
    /**
     * Indexed by payTypeSpinner position and aligned with currencyCodes: position 0 maps to code
     * 11, position 1 to 10 and position 2 to 12. Code 11 is the only one for which payType is sent
     * and the Alipay path can run.
     */
    String [] currencyNames ={"人民币", "微钻", "微票"};
    int [] currencyCodes = {11, 10, 12};


    //层级选择
    private SlideButtonEx groupSwitch;
    /**
     * 0, 1 or 2 for the all, male and female cells. refreshFilterViews highlights the matching
     * cell, and publishTask turns the index into genderCode.
     */
    private int genderIndex = 0;
    /**
     * -1 means no bound. publishTask sets these only from non-negative field values and sends each
     * one only when it is at least 0.
     */
    private int ageMin = -1;
    private int ageMax= -1;
    /**
     * True while the any-age cell is chosen. It is cleared when either age field is clicked or
     * gains focus.
     */
    private boolean ageAnySelected = true;

    //区域选择
    private int regionMode = 0;

    // 关联的内容
    private int appId;
    /**
     * Together with appId above, this is the linked content, filled from the search screen
     * (request 101) or from an imported task. publishTask needs appId or albumId above zero for
     * any scene that is not a Type_View one, and it sends only the ids that are above zero.
     */
    private int albumId;
    private String contentName = null;
    private String albumCover = null;

    /**
     * District choice from request 102. areaSupportType stays -1 until a district comes back, and
     * publishTask uses that -1 to detect that nothing was chosen in district mode.
     */
    String area;
    int areaSupportType = -1;

    /**
     * Position choice from request 103. distance holds the raw value returned there and is mapped
     * to a code from 1 to 5 only when publishing.
     */
    String pickedAddress;
    double longitude;
    double latitude;
    int distance;

    /**
     * Parsed from the total amount field in showPayDialog. If parsing fails, the previous value is
     * kept, which starts at 0.0.
     */
    double totalAmount = 0.0;

    /**
     * 1 when the pay dialog reported choice 0, otherwise 0. It is sent only for currency 11, and
     * with that currency a value of 1 leads to the Alipay order.
     */
    private int payType = 0;

    // 标题和描述信息
    private RichEditor contentEditor;
    private EditText titleEdit;
    private EditText buttonTextEdit;

    ArrayAdapter<String> taskAdapter;
    ArrayAdapter<String> typeAdapter;

    /**
     * Local paths from the image picker, and below them the URLs the server returned for those
     * images. uploadIndex is the next position to upload, or -1 when no batch is running.
     */
    private  ArrayList<String> selectedImagePaths;
    private  ArrayList<String> uploadedImagePaths;
    private int uploadIndex = -1;
    /**
     * Set when an image goes into the editor, so that the next text change pads and respaces the
     * HTML once.
     */
    private boolean skipNextTextChange;
    /**
     * When true, the next finished upload is inserted straight into the editor instead of being
     * added to the batch list.
     */
    private boolean insertDirectly = false;

    private com.bigkoo.pickerview.view.TimePickerView timePicker;
    /**
     * Chooses which of startTime and endTime the shared picker fills. Both hold epoch
     * milliseconds, and 0 means not chosen.
     */
    private boolean pickingStartTime;
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Currency rules from the server, keyed by their currency field and used for the minimum
     * labels under the amount fields.
     */
    JSONArray mCurrencyList = null;
    HashMap<Integer, JSONObject> currencyMap = new HashMap<>();



    /**
     * Key of the chosen type. A key containing Type_View asks for an external link instead of
     * linked content.
     */
    private String sceneKey;

    /**
     * Task data that arrived before taskRelativeData was loaded; loadTaskTypes replays it once the
     * list arrives.
     */
    private JSONObject pendingTaskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_push);
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // Order matters: bindClickListeners uses contentEditor, which initViews looks up, and the
        // network callbacks started last touch adapters and spinners that must already exist.
        initViews();
        bindClickListeners();
        loadInitialData();
    }

    private void initViews() {
        titleEdit = findViewById(R.id.task_title);
        contentEditor = findViewById(R.id.content);
        buttonTextEdit = findViewById(R.id.btn_title);
        taskContentEdit = findViewById(R.id.task_content);
        taskContentTv = findViewById(R.id.task_content_tv);

        //编辑器设置
        contentEditor.setEditorFontSize(14);
        contentEditor.setPlaceholder("请输入任务内容");

        contentEditor.setEditorHeight(200);

        //任务选择
        taskSpinner = findViewById(R.id.task_spinner);
        // The adapter shares taskNames, so it starts empty and fills only when loadTaskTypes calls
        // notifyDataSetChanged.
        taskAdapter = new ArrayAdapter<String>(TaskPushActivity.this, R.layout.item_simple_spinner_text, taskNames);
        taskSpinner.setAdapter(taskAdapter);
        taskSpinner.setSelection(0,true);
        taskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) taskSpinner.getSelectedItem();
                LogUtils.info(logTag, "mTaskSpinner pos " + taskSpinner.getSelectedItemPosition());
                // Store the new category index and rebuild the type list for that category.
                taskPos = taskSpinner.getSelectedItemPosition();
                refreshTypeList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //任务类型选择
        typeSpinner = findViewById(R.id.type_spinner);
        typeAdapter = new ArrayAdapter<String>(TaskPushActivity.this, R.layout.item_simple_spinner_text, typeNames);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0,true);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new type invalidates any linked content, so the ids, name and cover are
                // cleared first.
                typePos = typeSpinner.getSelectedItemPosition();
                contentName = null;
                albumId = 0;
                appId = 0;
                albumCover = null;

                // Decides the content row. A Type_View scene shows the link field. For any other
                // scene the link was just cleared, so the prompt asking to link content is shown,
                // and tapping it opens the search.
                sceneKey = getSceneKeyOrType(0);
                findViewById(R.id.task_content).setVisibility(View.INVISIBLE);
                findViewById(R.id.task_content_tv).setVisibility(View.INVISIBLE);
                findViewById(R.id.relative_ly).setVisibility(View.GONE);
                if(sceneKey != null){
                    if(sceneKey.contains("Type_View")){
                        findViewById(R.id.task_content).setVisibility(View.VISIBLE);
                        findViewById(R.id.task_content_tv).setVisibility(View.INVISIBLE);

                    }else if(!TextUtils.isEmpty(contentName) && !TextUtils.isEmpty(albumCover)){
                        findViewById(R.id.relative_ly).setVisibility(View.VISIBLE);
                    }else{
                        taskContentTv.setText("请关联类型的内容");
                        taskContentTv.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //付款方案选择
        payTypeSpinner = findViewById(R.id.pay_spinner);
        ArrayAdapter payAdapter = new ArrayAdapter<String>(TaskPushActivity.this, R.layout.item_simple_spinner_text, currencyNames );
        payTypeSpinner.setAdapter(payAdapter);
        payTypeSpinner.setSelection(0,true);
        payTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView minPerText = findViewById(R.id.stand_amout_min);
                TextView minTotalText = findViewById(R.id.total_amout_min);
                int pos = payTypeSpinner.getSelectedItemPosition();
                // Look up the minimums for the currency code at this position. Before
                // getMiniAmount answers, the map is empty and the labels keep their current text.
                int currency = currencyCodes[pos];
                JSONObject jsonObject = currencyMap.get(currency);
                if(jsonObject != null){
                    String minPeruser = jsonObject.optString("minPeruserAmount");
                    String minTotal = jsonObject.optString("minTotalAmount");
                    minPerText.setText("最小值:" + minPeruser);
                    minTotalText.setText("最小值:" + minTotal );
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //层级选择开关
        groupSwitch = findViewById(R.id.group_switcher);
        // Starts off, so refreshFilterViews keeps the filter panel hidden until the user turns it
        // on.
        groupSwitch.setChecked(false);
        groupSwitch.setOnSlideButtonClickListener(new SlideButtonEx.OnSlideClickListener() {
            @Override
            public void onClicked(boolean isChecked) {
                refreshFilterViews();
            }
        });
        //层级选择
        findViewById(R.id.sex_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderIndex = 0;
                refreshFilterViews();
            }
        });
        findViewById(R.id.sex_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderIndex = 1;
                refreshFilterViews();
            }
        });
        findViewById(R.id.sex_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderIndex = 2;
                refreshFilterViews();
            }
        });
        findViewById(R.id.age_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageAnySelected = true;
                refreshFilterViews();
            }
        });
        findViewById(R.id.age_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageAnySelected = false;
                refreshFilterViews();
            }
        });
        // Focusing an age field, for example from the keyboard, selects the bounded-age option
        // just as a click does.
        findViewById(R.id.age_min).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ageAnySelected = false;
                    refreshFilterViews();
                }
            }
        });
        findViewById(R.id.age_max).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ageAnySelected = false;
                refreshFilterViews();
            }
        });
        findViewById(R.id.age_max).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ageAnySelected = false;
                    refreshFilterViews();
                }
            }
        });
        findViewById(R.id.question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(TaskPushActivity.this).create();
                alertDialog.setMessage("平台越活跃、粉丝越多的人，领取的金额越多")
                        .setCancelable(true).show();

            }
        });
        // Tapping a region row only switches the mode; the "more" buttons below open the selection
        // screens.
        findViewById(R.id.district_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionMode = 0;
                refreshFilterViews();

            }
        });
        findViewById(R.id.area_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionMode = 1;
                refreshFilterViews();
            }
        });
        // Opens content search for the current type's requestType; the answer comes back as
        // request 101.
        taskContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent();
                searchIntent.setClass(TaskPushActivity.this, ContentSearchActivity.class);
                searchIntent.putExtra("requestType", getSceneKeyOrType(1));
                startActivityForResult(searchIntent, 101);
            }
        });

        // Task data from the launching intent. taskRelativeData is still null here because
        // loadTaskTypes runs later in onCreate, so parseExistingTask only parks the data in
        // pendingTaskData.
        String taskData = getIntent().getStringExtra("taskData");
        if (!TextUtils.isEmpty(taskData)) {
            parseExistingTask(taskData);
        }
        // With no data loaded yet, this call only resets the visibility of the content row.
        refreshTypeList();

    }

    /**
     * Looks up the selected type entry as taskRelativeData[taskPos].list[typePos] and returns its
     * sceneKey when type is 0, otherwise its requestType. It returns null when the data is missing
     * or either index is past the end. For example, taskPos 1 with a category holding two types
     * and typePos 2 gives null.
     */
    private String getSceneKeyOrType(int type) {

        LogUtils.info(logTag, "getSceneKeyOrType  taskPos "+ taskPos);
        LogUtils.info(logTag, "getSceneKeyOrType  typePos "+ typePos);
        // A spinner with no items reports position -1. Clamping to 0, and storing the result back,
        // keeps the array lookups from using a negative index.
        if(typePos < 0){
            typePos = 0;
        }
        if(taskPos < 0){
            taskPos = 0;
        }

        if (taskRelativeData == null) {
            return null;
        }
        LogUtils.info(logTag, "mTaskRelativeData   " + taskRelativeData);
        if(taskPos < taskRelativeData.length()){
            JSONObject obj = taskRelativeData.optJSONObject(taskPos);
            if (obj != null) {
                JSONArray array = obj.optJSONArray("list");
                if(array != null && typePos < array.length()){
                    JSONObject relativeData = array.optJSONObject(typePos);
                    if (relativeData != null){
                        String sceneKey = relativeData.optString("sceneKey");
                        String requestType = relativeData.optString("requestType");
                        if(type == 0){
                            return sceneKey;
                        }else{
                            return  requestType;
                        }
                    }
                }
            }
        }
        LogUtils.info(logTag, "getSceneKeyOrType at last return null" );

        return null;
    }

    /**
     * Redraws the filter panel from genderIndex, ageAnySelected and regionMode; every listener
     * changes one of these and then calls this method. Each group is first reset to the grey
     * border or the empty box, and then the chosen cell is marked red, so only the chosen cell
     * looks selected.
     */
    private void refreshFilterViews() {


        // With the switch off, the gender and age cells are hidden and left as they were. The
        // region boxes below are redrawn either way.
        if(!groupSwitch.isChecked()){
            findViewById(R.id.group_ly).setVisibility(View.GONE);
        }else{
            findViewById(R.id.group_ly).setVisibility(View.VISIBLE);
            TextView allText = findViewById(R.id.sex_all);
            TextView boyText = findViewById(R.id.sex_male);
            TextView girlText = findViewById(R.id.sex_female);

            allText.setBackgroundResource(R.drawable.border_square_grep);
            boyText.setBackgroundResource(R.drawable.border_square_grep);
            girlText.setBackgroundResource(R.drawable.border_square_grep);

            if(genderIndex == 0){
                allText.setBackgroundResource(R.drawable.border_square_red);
            }else if(genderIndex == 1){
                boyText.setBackgroundResource(R.drawable.border_square_red);
            }else if(genderIndex == 2){
                girlText.setBackgroundResource(R.drawable.border_square_red);
            }

            // 年龄筛选
            TextView ageAllText = findViewById(R.id.age_all);
            EditText ageMinText = findViewById(R.id.age_min);
            EditText ageMaxText = findViewById(R.id.age_max);
            if(ageAnySelected){
                ageAllText.setBackgroundResource(R.drawable.border_square_red);
                ageMinText.setBackgroundResource(R.drawable.border_square_grep);
                ageMaxText.setBackgroundResource(R.drawable.border_square_grep);
            }else{
                ageAllText.setBackgroundResource(R.drawable.border_square_grep);
                ageMinText.setBackgroundResource(R.drawable.border_square_red);
                ageMaxText.setBackgroundResource(R.drawable.border_square_red);
            }
        }

        View districtView = findViewById(R.id.check_district);
        View posView = findViewById(R.id.check_area);

        districtView.setBackgroundResource(R.drawable.checkbox_empty);
        posView.setBackgroundResource(R.drawable.checkbox_empty);

        if(regionMode == 0){
            districtView.setBackgroundResource(R.drawable.check_red);

        }else if(regionMode == 1){
            posView.setBackgroundResource(R.drawable.check_red);

        }
    }



    /**
     * Wires the remaining buttons, the editor's change listener and the time picker. It depends on
     * contentEditor having been looked up by initViews.
     */
    private void bindClickListeners() {

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.import_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the import screen; a task it returns comes back as request 104 and refills
                // the form.
                Intent intent = new Intent(TaskPushActivity.this, RelativePackageInfoActivity.class);
                startActivityForResult(intent, 104);
            }
        });

        //区域选择
        findViewById(R.id.district_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district mode is chosen before the screen opens, so the mode stays district
                // even if the user backs out without picking.
                regionMode = 0;
                refreshFilterViews();

                Intent intent = new Intent(TaskPushActivity.this, PositionSelectActivity.class);
                intent.putExtra("type", "district");
                startActivityForResult(intent , 102);
            }
        });
        findViewById(R.id.pos_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the district button, the position mode sticks even if the selection
                // screen is cancelled.
                regionMode = 1;
                refreshFilterViews();

                Intent intent = new Intent(TaskPushActivity.this, PositionSelectActivity.class);
                intent.putExtra("type", "pos");
                startActivityForResult(intent , 103);
            }

        });
        // 发布按钮处理
        findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Only a logged-in user whose verified flag is set reaches the pay dialog. An
                 // unverified user gets a prompt linking to verification, and with no current user
                 // nothing happens.
                 if(CommonUtils.getCurrentUser() != null){
                     if(CommonUtils.getCurrentUser().getVertify()){
                         showPayDialog();
                     }else{
                         CustomAlertDialog alertDialog = new CustomAlertDialog(TaskPushActivity.this).create();
                         alertDialog.setMessage("只有实名认证才能发布").setPositiveButton("去认证", new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // The user and flag are read again when the button is
                                         // pressed, choosing either the verified-info page or the
                                         // verification page, built with the user token.
                                         Intent intent = new Intent(TaskPushActivity.this, AgentWebViewActivity.class);
                                         User userInfo = CommonUtils.getCurrentUser();
                                         if (userInfo != null) {
                                             if (userInfo.getVertify()) {
                                                 intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifiedInfoUrl(CommonUtils.getUserToken()));
                                                 intent.putExtra("title", getString(R.string.person_verify));

                                             } else {
                                                 intent.putExtra("url", ValdaraApplication.getNetworkUtils().getVerifyUrl(CommonUtils.getUserToken()));
                                                 intent.putExtra("title", getString(R.string.person_no_verify));
                                             }
                                         }
                                         startActivity(intent);


                                     }
                                 }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                     }
                 }
            }
        });

        //编辑器
        findViewById(R.id.add_pic).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
            }
        });
        // Acts only on the first change after an image insert; any other edit is just logged.
        contentEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                LogUtils.info(logTag, "text " + text);

                if(skipNextTextChange){
                    // Cleared before setHtml, so the rewrite below happens once for each flagged
                    // change.
                    skipNextTextChange= false;

                    // Pads the end to three breaks so typing can continue below the image. Text
                    // ending in one <br> gets two more, text ending in two gets one, text ending
                    // in three is left alone, and anything else gets three.
                    if(text.endsWith("<br><br><br>")){

                    }else if(text.endsWith("<br><br>")){
                        text += "<br>";
                    }else if(text.endsWith("<br>")){
                        text += "<br><br>";
                    }else{
                        text += "<br><br><br>";
                    }
                    String tempText;
                    // Images placed back to back, where one img tag with an empty alt is followed
                    // directly by the next, get three breaks inserted between them.
                    if(text.contains("alt=\"\"><img")) {
                        tempText = text.replaceAll("alt=\"\"><img", "alt=\"\"><br><br><br><img");
                    }else{
                        tempText = text;
                    }
                    contentEditor.setHtml(tempText);
                    contentEditor.clearFocus();
                    //图片适配屏幕自动拉伸
                    contentEditor.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.maxWidth = '98%'; img.style.height = 'auto';  }})()");
                }
            }
        });


        // Built before the listeners below, which show the picker only when it is not null.
        initTimePicker();
        findViewById(R.id.start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The flag is read only when the user confirms a time, so setting it after show
                 // still routes the chosen time to the right field.
                 if(timePicker !=null){
                     timePicker.show();
                     pickingStartTime = true;
                 }
            }
        });
        findViewById(R.id.end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timePicker !=null){
                    timePicker.show();
                    pickingStartTime = false;
                }
            }
        });

    }

    /**
     * Both requests run independently, and neither callback relies on the other.
     */
    private void loadInitialData() {
        loadTaskTypes();
        getMiniAmount();
    }

    /**
     * Fetches the per-currency minimums with the user token and indexes them by currency code. It
     * then refreshes the labels for the current pay spinner choice, because that spinner's
     * listener may already have run while the map was still empty.
     */
    private void getMiniAmount() {
        String url = NetworkUtils.userUrl + "/user-task/currency-type-list";

        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject postData = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postJson(url, postData, new NetworkUtils.ResponseListener(){
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.info(logTag, "getMiniAmount " + response);
                if (response == null) {
                    return;
                }
                mCurrencyList = response.optJSONArray("data");
                if (mCurrencyList == null) {
                    return;
                }
                for (int i = 0; i < mCurrencyList.length(); i++) {
                    JSONObject jsonObject = mCurrencyList.optJSONObject(i);
                    if (jsonObject !=null){
                        // Entries sharing a currency code overwrite each other in the map, so the
                        // last one wins.
                        int key = jsonObject.optInt("currency");
                        currencyMap.put(key, jsonObject);
                    }
                }
                TextView minPerText = findViewById(R.id.stand_amout_min);
                TextView minTotalText = findViewById(R.id.total_amout_min);

                int pos = payTypeSpinner.getSelectedItemPosition();
                int currency = currencyCodes[pos];
                JSONObject jsonObject = currencyMap.get(currency);
                if(jsonObject != null){

                    String minPeruser = jsonObject.optString("minPeruserAmount");
                    String minTotal = jsonObject.optString("minTotalAmount");
                    minPerText.setText("最小值:" + minPeruser);
                    minTotalText.setText("最小值:" + minTotal );
                }
            }
        });

    }

    /**
     * Builds one picker shared by the start and end fields; pickingStartTime tells the callback
     * which of the two to fill.
     */
    private void initTimePicker() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2019, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2029, 11, 28);

        timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The field shows minutes in yyyy-MM-dd HH:mm form, while the stored value is the
                // full Date in milliseconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                LogUtils.info(logTag, " select time is "+ format.format(date));

                if(pickingStartTime){
                    startTime = date.getTime();
                    TextView timeText = findViewById(R.id.start_time);
                    timeText.setText(format.format(date));
                    timeText.setTextSize(11);
                }else{
                    endTime = date.getTime();
                    TextView timeText = findViewById(R.id.end_time);
                    timeText.setText(format.format(date));
                    timeText.setTextSize(11);
                }

            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setDate(selectedDate)
                .setBackgroundId(0)
                .setOutSideCancelable(true)
                .build();

        // The back key does not dismiss the picker, but tapping outside it does.
        timePicker.setKeyBackCancelable(false);
    }


    /**
     * The sub-screens answer with result code 200 and the image picker with RESULT_OK. Each
     * request code fills its own fields, and a cancel or any other code changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 200) {
            //取商品内容的 albumId 或者 appId
            albumId = data.getIntExtra("albumId", 0);
            // A missing extra reads as 0, and a zero id is left out of the publish body.
            appId = data.getIntExtra("appId", 0);
            contentName = data.getStringExtra("name");
            albumCover = data.getStringExtra("cover");
            findViewById(R.id.task_content).setVisibility(View.GONE);
            findViewById(R.id.task_content_tv).setVisibility(View.GONE);
            findViewById(R.id.relative_ly).setVisibility(View.VISIBLE);
            // Tapping the linked row reopens the search so the link can be replaced.
            findViewById(R.id.relative_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent searchIntent = new Intent();
                    searchIntent.setClass(TaskPushActivity.this, ContentSearchActivity.class);
                    searchIntent.putExtra("requestType", getSceneKeyOrType(1));
                    startActivityForResult(searchIntent, 101);
                }
            });
            TextView nameText = findViewById(R.id.content_text);
            ImageView coverImg = findViewById(R.id.album_cover);
            CommonUtils.loadImage(TaskPushActivity.this, coverImg, albumCover, R.drawable.icon_product_default);

            nameText.setText(contentName);


        }else if(requestCode == 102 && resultCode == 200){
            // The show text labels the choice; when it is empty, the label keeps its earlier text.
            area = data.getStringExtra("area");
            areaSupportType = data.getIntExtra("areaSupportType", -1);
            String show = data.getStringExtra("show");
            if (!TextUtils.isEmpty(show)){
                TextView selectView = findViewById(R.id.select_district);
                selectView.setText(show);
            }
        }else if(requestCode == 103&& resultCode == 200){
            pickedAddress = data.getStringExtra("address");
            longitude = data.getDoubleExtra("longitude",0);
            latitude = data.getDoubleExtra("latitude",0);

            // Kept raw. publishTask maps 100, 1000, 3000, 5000 and 10000 to codes 1 to 5, and a 0
            // here blocks publishing in position mode.
            distance = data.getIntExtra("distance", 0);

            LogUtils.info(logTag, "address " + pickedAddress);
            String show = data.getStringExtra("show");
            if (!TextUtils.isEmpty(show)){
                TextView selectView = findViewById(R.id.select_pos);
                selectView.setText(show);
            }
        }else if(requestCode == 104 && resultCode == 200){
            String taskData = data.getStringExtra("data");
            // An imported task is applied straight away, since the type list has normally loaded
            // by the time the user returns.
            parseExistingTask(taskData);
        }else if (resultCode == Activity.RESULT_OK
                && requestCode == 4 ){
            // A new batch clears the URLs left from any earlier batch before uploading starts.
            selectedImagePaths =  data.getStringArrayListExtra("select_result");
            if(selectedImagePaths!= null && selectedImagePaths.size()>0){
                if(uploadedImagePaths == null){
                    uploadedImagePaths = new ArrayList<>();
                }else{
                    uploadedImagePaths.clear();
                }

                // Starts the upload chain at the first picked image; each finished upload calls
                // uploadNextImage again.
                uploadIndex = 0;
                uploadNextImage();
            }
        }
    }

    /**
     * Fills the form from a saved task's JSON, or only stores it if the type list is not loaded
     * yet. The title, button text and HTML body come from taskName, btnText and taskContent,
     * falling back to taskDetail. The link comes from the album object and the top-level ids. The
     * category and type spinners are not changed.
     */
    private void parseExistingTask(String  data) {
        try {
            JSONObject existTask = new JSONObject(data);
            LogUtils.info(logTag, "parseExistTask " + existTask.toString());
            if(taskRelativeData == null){
                pendingTaskData = existTask;
                return;
            }
            JSONObject album = existTask.optJSONObject("album");
            String btnText = existTask.optString("btnText" );
            String taskName = existTask.optString("taskName" );
            contentName = existTask.optString("taskContent");
            if(TextUtils.isEmpty(contentName)){
                contentName = existTask.optString("taskDetail");
            }

            buttonTextEdit.setText(btnText);
            titleEdit.setText(taskName);
            contentEditor.setHtml(contentName);

            String albumName = "";
            if(album != null){
                albumId = album.optInt("albumId");
                albumName = album.optString("albumName");
                albumCover = album.optString("albumCoverPic");
            }
            // A top-level albumId wins. Without one, the album's own id is used, and 0 when there
            // is neither.
            albumId = existTask.optInt("albumId", album != null ? album.optInt("albumId") : 0);
            appId = existTask.optInt("appId");

            findViewById(R.id.task_content).setVisibility(View.GONE);
            findViewById(R.id.task_content_tv).setVisibility(View.GONE);
            findViewById(R.id.relative_ly).setVisibility(View.VISIBLE);
            findViewById(R.id.relative_ly).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent searchIntent = new Intent();
                    searchIntent.setClass(TaskPushActivity.this, ContentSearchActivity.class);
                    searchIntent.putExtra("requestType", getSceneKeyOrType(1));
                    startActivityForResult(searchIntent, 101);
                }
            });
            TextView nameText = findViewById(R.id.content_text);
            ImageView coverImg = findViewById(R.id.album_cover);
            CommonUtils.loadImage(TaskPushActivity.this, coverImg, albumCover, R.drawable.icon_product_default);

            // The row shows the album name, which is empty when the task has no album object.
            nameText.setText(albumName);
        } catch (JSONException e) {
            LogUtils.error(logTag, "exception is " + e);
            e.printStackTrace();
        }

    }

    /**
     * Opens the multi-select picker for up to nine images, without the camera and with no
     * preselection since the origin list is null. The results return as request 4.
     */
    private void pickImages() {
        MultiImageSelector selector = MultiImageSelector.create(TaskPushActivity.this);
        selector.showCamera(false);
        selector.count(9);
        selector.multi();
        selectedImagePaths = null;
        selector.origin(selectedImagePaths);
        selector.start(TaskPushActivity.this, 4);
    }

    /**
     * Uploads the image at uploadIndex. Once the index passes the end, it inserts every returned
     * URL into the editor in pick order and resets the batch. Uploads run one after another,
     * because the next one starts only from the previous upload's callback.
     */
    private void uploadNextImage() {

        if(uploadIndex < 0 || selectedImagePaths == null){
            return;
        }

        if(uploadIndex >= selectedImagePaths.size()){
            for (String path : uploadedImagePaths){
                // Set before each insert so that the change the insert causes gets padded with
                // breaks.
                skipNextTextChange = true;
                contentEditor.insertImage(path,"");
            }
            uploadIndex = -1;
            uploadedImagePaths.clear();

            return;
        }

        String path =  selectedImagePaths.get(uploadIndex);

        File file = new File(path);

        uploadImage(file, false);

    }

    /**
     * Unless imageStream is true, the file is first decoded, scaled by UgcActivity.imageScale and
     * saved, and that copy is uploaded. If saving gives no path or any step throws, the original
     * file is sent instead. The listener is set on the shared UploadManager for each upload and
     * replaces the previous one.
     */
    private void uploadImage(File file, boolean imageStream) {
        if (!imageStream) {
            try {
                Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                // Each image is saved under the same temp.jpg name. The chain prepares the next
                // image only after this one's callback, so only one copy is in use at a time.
                String imgPath = CommonUtils.saveBitmap(UgcActivity.imageScale(bm), "temp.jpg");
                if (imgPath != null) {
                    file = new File(imgPath);
                }
            } catch (Exception e) {
                LogUtils.error(logTag, "exception occer "+ e);
            }
        }

        UploadManager uploadManager = UploadManager.getInstance();
        uploadManager.setOnUploadProcessListener(new UploadManager.UploadListener() {
            @Override
            public void onUploadDone(int responseCode, String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    // The response's data field holds the image URL. If the field is missing,
                    // getString throws and the image is skipped in the same way as a failed
                    // upload.
                    final String imageUrl = object.getString("data");
                    if (imageUrl != null) {
                        // The editor and the batch list are changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(insertDirectly){
                                    insertDirectly = false;
                                    contentEditor.insertImage(imageUrl,"");
                                    skipNextTextChange = true;
                                }else{
                                    // Record the URL and move on; the final call of the chain
                                    // inserts all the recorded URLs at once.
                                    uploadedImagePaths.add(imageUrl);
                                    uploadIndex++;
                                    uploadNextImage();

                                }


                            }
                        });


                    }
                } catch (JSONException e) {
                    LogUtils.info(logTag, "exception " + e);
                    skipFailedImage();
                }


            }

            // A failed upload is told to the user and skipped, so the rest of the batch still goes
            // up and is inserted.
            @Override
            public void onUploadFail() {
                LogUtils.error(logTag, "onUploadFail ");
                skipFailedImage();
            }
        });

        // No extra form fields are sent; the file goes in the part named file.
        Map<String, String> params = new HashMap<String, String>();
        uploadManager.uploadFile(file, "file", NetworkUtils.storeUrl + "/store/article/upload", params);

    }

    /**
     * Posts to the UI thread, as the success path does, then moves uploadIndex past the failed
     * image and continues the chain.
     */
    private void skipFailedImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast("上传失败", TaskPushActivity.this);
                uploadIndex++;
                uploadNextImage();
            }
        });
    }

    /**
     * Rebuilds typeNames from the selected category's list, then recomputes sceneKey and the
     * content row. typePos is not reset, so the old index is looked up in the new list, and an
     * index past its end makes sceneKey null.
     */
    private void refreshTypeList(){
        int pos = taskSpinner.getSelectedItemPosition();

        if(taskRelativeData != null && pos < taskRelativeData.length()){
            JSONObject obj = taskRelativeData.optJSONObject(pos);
            if (obj != null) {
                JSONArray array = obj.optJSONArray("list");

                if(array != null){
                   typeNames.clear();
                    for (int i =0; i <array.length(); i++){
                        JSONObject relativeData = array.optJSONObject(i);
                        typeNames.add(relativeData.optString("desc"));
                    }
                    typeAdapter.notifyDataSetChanged();
              }
            }
        }
        sceneKey= getSceneKeyOrType(0);
        // By default the link field is hidden and the prompt is shown. A Type_View scene swaps the
        // two, and any other scene also shows the linked row when both a name and a cover are
        // present.
        findViewById(R.id.task_content).setVisibility(View.INVISIBLE);
        findViewById(R.id.task_content_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.relative_ly).setVisibility(View.GONE);
        if(sceneKey != null){
            if(sceneKey.contains("Type_View")){
                findViewById(R.id.task_content).setVisibility(View.VISIBLE);
                findViewById(R.id.task_content_tv).setVisibility(View.INVISIBLE);


            }else if(!TextUtils.isEmpty(contentName) && !TextUtils.isEmpty(albumCover) ){
                findViewById(R.id.relative_ly).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity's listener from the shared UploadManager, so an upload finishing
        // later no longer calls back into this activity.
        UploadManager.getInstance().setOnUploadProcessListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Fetches the category list with an empty body. When data is present, it replaces taskNames
     * and notifies the adapter, then replays any pending task, whose parse now finds
     * taskRelativeData set.
     */
    private void loadTaskTypes(){

        String url = NetworkUtils.userUrl + "/user-task/task-type";

        JSONObject postData = new JSONObject();

        ValdaraApplication.getNetworkUtils().postJson(url, postData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                taskRelativeData = response.optJSONArray("data");
                if(taskRelativeData != null) {
                    taskNames.clear();
                    for (int i = 0; i < taskRelativeData.length(); i++) {
                        JSONObject obj = taskRelativeData.optJSONObject(i);
                        taskNames.add(obj.optString("desc"));
                    }
                    taskAdapter.notifyDataSetChanged();
                }
                if(pendingTaskData != null){
                    parseExistingTask(pendingTaskData.toString());
                }

            }
        });
    }

    /**
     * Reads the currency and the total amount, refuses an empty total with a toast, and opens the
     * pay dialog with that amount and currency. Picking a choice in the dialog records payType and
     * calls publishTask, which still checks the rest of the form.
     */
    private void showPayDialog() {
        int pos = payTypeSpinner.getSelectedItemPosition();
        int currency = currencyCodes[pos];

        TextView amountText = findViewById(R.id.total_amount);
        String total = amountText.getText().toString();
        if(TextUtils.isEmpty(total)){
            CommonUtils.showToast("总奖池金额为空", this);
            return;
        }

        // A non-numeric total leaves totalAmount unchanged instead of stopping the flow.
        try {
            totalAmount =  Double.parseDouble(total);
        }catch (Exception e){

        }
        PaySelectDialog payDialog = new PaySelectDialog(TaskPushActivity.this, R.style.product_select_dialog);
        payDialog.setPrice(totalAmount);
        payDialog.setPayMode(currency);
        payDialog.setnClickListener(new PaySelectDialog.PaySelectListener() {
            @Override
            public void onPaySelected(int pay, JSONObject userWallet) {
                // Choice 0 from the dialog becomes payType 1, the Alipay path; any other choice
                // becomes 0.
                payType = 0;
                if(pay==0){
                    payType=1;
                }
                publishTask();
            }
        });
        payDialog.show();
    }

    /**
     * Guards against double submission. It is set just before the request and cleared by the
     * response or five seconds later, whichever comes first.
     */
    boolean publishing = false;

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast, then builds
     * the JSON body and posts it encrypted. All checks run before publishing is set, so a rejected
     * form sends nothing and leaves the guard clear.
     */
    private void publishTask() {
        if(publishing){
            CommonUtils.showToast("当前有任务正在处理", this);
            return;
        }
        final   String title = titleEdit.getText().toString();
        if(TextUtils.isEmpty(title)){
            CommonUtils.showToast("任务名称不能为空", this);
            return;
        }

        String content = contentEditor.getHtml();
        if(TextUtils.isEmpty(content)){
            CommonUtils.showToast("任务内容不能为空", this);
            return;
        }

        String btnTitle = buttonTextEdit.getText().toString();
            if(TextUtils.isEmpty(btnTitle)){
            CommonUtils.showToast("任务按钮文字不能为空", this);
            return;
        }

        if(startTime == 0 || endTime == 0){
            CommonUtils.showToast("请选择时间", this);
            return;
        }
        // Recomputed here so the body uses the current spinner positions. Null means the types are
        // not loaded or the type index is out of range.
        sceneKey = getSceneKeyOrType(0);
        if(sceneKey == null){
            CommonUtils.showToast("请选择任务类型", this);
            return;
        }

        String webPage = null;
        if(sceneKey != null){
            // A Type_View scene needs the external link typed in. Every other scene needs an
            // article or product linked through the search screen.
            if(sceneKey.contains("Type_View")){
                EditText editText = findViewById(R.id.task_content);
                webPage = editText.getText().toString();
                if(TextUtils.isEmpty(webPage)){
                    CommonUtils.showToast("查看类型请输入外链地址", this);
                    return;
                }
            }else if( appId ==0 && albumId ==0){
                CommonUtils.showToast("请选择关联的文章或者商品", this);
                return;
            }
        }

        // genderCode as sent: with filters on, male (index 1) gives 1, all (index 0) gives 2 and
        // female (index 2) stays 0. With filters off it is 2.
        int genderCode = 0;
        boolean selectedGroup = groupSwitch.isChecked();
        if(selectedGroup){
            if(genderIndex == 1){
                genderCode = 1;
            }else if(genderIndex != 2){
                genderCode =2;
            }


            EditText minText = findViewById(R.id.age_min);
            EditText maxText = findViewById(R.id.age_max);

            String minString = minText.getText().toString();
            String maxString = maxText.getText().toString();
            // Negative numbers are ignored, so the earlier value of ageMin or ageMax is kept.
            if(!TextUtils.isEmpty(minString)){
                int value = Integer.parseInt(minString);
                if(value >= 0){
                    ageMin = value;
                }
            }
            if(!TextUtils.isEmpty(maxString)){
                int value = Integer.parseInt(maxString);
                if(value >= 0){
                    ageMax = value;
                }
            }
        }else{
            //all
            genderCode = 2;
        }

        EditText amountText = findViewById(R.id.per_amount);
        String amountString= amountText.getText().toString();
        if(TextUtils.isEmpty(amountString)){
            CommonUtils.showToast("标准金额不能为空", this);
            return;
        }
        EditText totalText = findViewById(R.id.day_amount);
        String totalString= totalText.getText().toString();

        if(TextUtils.isEmpty(totalString)){
            CommonUtils.showToast("日奖池不能为空", this);
            return;
        }

        // District mode needs a district returned from request 102; position mode needs an address
        // and a non-zero distance from request 103.
        if(regionMode == 0){
            if(areaSupportType < 0){
                CommonUtils.showToast("请选择区域", this);
                return;
            }
        }else{
            if(pickedAddress == null || distance ==0){
                CommonUtils.showToast("请选择位置", this);
                return;
            }
        }

        String url = NetworkUtils.userUrl + "/user-task/upload";

        HashMap<String, Object> map = new HashMap<>();
        map.put("userToken", CommonUtils.getUserToken());
        map.put("taskName", title);
        map.put("taskDetail", content);
        map.put("btnText", btnTitle);
        map.put("sceneKey", sceneKey);
        // Ids of 0 are left out of the body, so only the kind of content that was linked is sent.
        if(albumId > 0){
            map.put("albumId", albumId);
        }
        if(appId > 0){
             map.put("appId", appId);
        }
        // Both amounts are sent as the raw typed strings, while totalAmount is the parsed double.
        map.put("perUserAmount", amountString);
        map.put("dailyAmount", totalString);
        map.put("totalAmount", totalAmount);
        int tempPos = payTypeSpinner.getSelectedItemPosition();
        final int currencyValue = currencyCodes[tempPos];
        if(currencyValue == 11){
           map.put("payType", payType);
        }
        map.put("currency", currencyValue);

        map.put("startTimeStamp", startTime);
        map.put("endTimeStamp", endTime);
        if(!TextUtils.isEmpty(webPage)){
            map.put("webPage", webPage);
        }

        if(regionMode == 0){
            map.put("area", area);
            map.put("areaSupportType", areaSupportType);
        }else{
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            // The radius code defaults to 3. For example, distance 1000 becomes 2, and any value
            // not in the list, such as 2000, stays 3.
            map.put("distance", 3);
            if(distance == 100){
                map.put("distance", 1);
            }else if(distance == 1000){
                map.put("distance", 2);
            }else if(distance == 3000){
                map.put("distance", 3);
            }else if(distance == 5000){
                map.put("distance", 4);
            }else if(distance == 10000){
                map.put("distance", 5);
            }
            map.put("address", pickedAddress);
        }

        // Gender and age are sent only with filters on, and each age bound only if it is set.
        if(selectedGroup){
            map.put("gender", genderCode);
            if(ageMin >=0 ){
                map.put("ageMin", ageMin);
            }
            if(ageMax >= 0){
                map.put("ageMax", ageMax);
            }

        }

       final  JSONObject postData = new JSONObject(map);

        // A fallback that releases the guard in case no response arrives within five seconds.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                publishing = false;
            }
        }, 5000);
        publishing = true;

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, postData, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                publishing = false;
                if(response == null){
                    return;
                }

                // A result of 0 means success. With currency 11 and payType 1, the same body is
                // passed on for an Alipay order. Otherwise event 19 is posted on the default
                // EventBus and a dialog closes the screen once confirmed.
                if( response.optInt("result")== 0){
                    if(currencyValue == 11 && payType ==1){
                        requestAlipayOrder(postData);

                    }else{
                        org.greenrobot.eventbus.EventBus.getDefault().post(19);

                        CustomAlertDialog waitDialog = new CustomAlertDialog(TaskPushActivity.this).create();
                        waitDialog.setTitle("星铺提示").setMessage("成功发布任务")
                                .setNegativeButton("好的", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TaskPushActivity.this.finish();
                                    }
                                }).setCancelable(false).show();
                    }
                }

            }
        });


    }

    /**
     * Sends the published task body as a string in storeTaskPayBody, with flag 0 and the user
     * token, and starts payment with the orderString the server returns. A null response stops
     * here.
     */
    private void requestAlipayOrder(JSONObject postData) {
        String url = NetworkUtils.valdaraUrl + "/wallet/alipay/aliOrder";

        HashMap<String, Object> map = new HashMap<>();
        map.put("storeTaskPayBody", postData.toString());
        map.put("storeTaskPayBase64Flag", 0);
        map.put("userToken", CommonUtils.getUserToken());
        JSONObject jsonObject = new JSONObject(map);

        ValdaraApplication.getNetworkUtils().postEncryptedSimple(url, jsonObject, new NetworkUtils.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if(response == null){
                    return;
                }

                final  String orderString = response.optString("orderString");
                final  String orderNo = response.optString("orderNo");

                startAlipayPay(orderString);
            }
        });
    }

    /**
     * Runs PayTask.payV2 on a new thread because it blocks until the payment screen returns.
     * Status 9000 posts event 19 and shows the success dialog, 8000 posts the event and asks the
     * user to confirm, and any other status does nothing. The dialogs go through runOnUiThread
     * because this code runs off the UI thread.
     */
    private void startAlipayPay(String orderString) {
        final String payOrder =  orderString;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(TaskPushActivity.this);
                Map<String, String> result = alipay.payV2(payOrder, true);
                if("9000".equals(result.get("resultStatus"))) {

                    org.greenrobot.eventbus.EventBus.getDefault().post(19);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomAlertDialog waitDialog = new CustomAlertDialog(TaskPushActivity.this).create();
                            waitDialog.setTitle("星铺提示").setMessage("成功发布任务")
                                    .setNegativeButton("好的", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaskPushActivity.this.finish();
                                        }
                                    }).setCancelable(false).show();

                        }
                    });

                } else if(TextUtils.equals(result.get("resultStatus"), "8000")){
                    org.greenrobot.eventbus.EventBus.getDefault().post(19);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomAlertDialog waitDialog = new CustomAlertDialog(TaskPushActivity.this).create();
                            waitDialog.setTitle("支付确认").setMessage("确认支付成功？")
                                    .setNegativeButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TaskPushActivity.this.finish();
                                        }
                                    }).setCancelable(false).show();

                        }
                    });
                }
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
