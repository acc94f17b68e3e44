/*
 * Runs the screen where a user composes an article with a cover image, a title, a rich-text HTML
 * body, a description and a list of attached products, then publishes it to the server. Every
 * field is written to app preferences or the cache manager as soon as it changes, and the screen
 * reloads from there on start. As a result, a draft outlives the activity until it is published or
 * discarded. The shared flag isAddCoverPic decides whether a picked or captured image is cropped
 * and uploaded as the cover, or uploaded and inserted into the body. For the body, mSelectPath,
 * mUploadIndex and mImageUrl drive a one-at-a-time upload chain through the UploadManager
 * singleton. Publishing reads the stored values rather than the views, posts them, clears the
 * stored draft and closes the screen.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUI.ValdaraActivity.UgcSelectProductActivity.ProductItem;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PermissionUtils;
import org.valdara.ValdaraUtils.UploadManager;
import org.valdara.ValdaraUtils.UrlParamBuilder;
import org.valdara.ValdaraWidget.CircleView;
import org.valdara.ValdaraWidget.LinkInputDialog;
import org.valdara.cache.AppCache;

/**
 * Draft fields are stored under fixed key strings, so every instance of this screen reads and
 * overwrites the same single draft.
 */
public class UgcActivity extends AppCompatActivity {
    private static final String TAG = "UgcActivity";

    private Activity mActivity;
    private RelativeLayout mTitlelayout;
    private Button mTitleback;
    private LinearLayout mBottomBar;
    private LinearLayout mTextStypeLayout;

    private TextView mPublish;
    private TextView mTopmenutitle;
    private TextView mSample;
    private ImageView mCoverImage;
    /**
     * Package-private views; mContent is a WebView-based RichEditor whose content is HTML, not
     * plain text.
     */
    EditText mTitle;
    RichEditor mContent;
    private EditText mDescriptionView;
    private RecyclerView mProductListView;
    private TextView mTextSize1, mTextSize2, mTextSize3;
    /**
     * Hold the last title and body read at publish time or from the watchers; the stored
     * preference values remain the source used for publishing.
     */
    String title_txt;
    String content_txt;
    String desction;
    private int mType;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; the product
     * picker uses the literal 100 instead of one of these.
     */
    private static final int PICK_PICTURE = 1;
    private static final int CAPTURE_PICTURE = 2;
    private static final int CROP_PICTURE = 3;
    private static final int MULTI_PICTURE = 4;
    private static final int SINGLE_PICK = 5;
    /**
     * Crop output target: cropPhoto hands imageUri to the crop activity as EXTRA_OUTPUT, and the
     * CROP_PICTURE result reads the same file back for upload.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

    /**
     * Preference keys for the draft; the products list is kept under product_key in the cache
     * manager rather than in preferences.
     */
    String titile_key = "title";
    String content_key = "content";
    String cover_key = "cover";
    String desc_key = "desction";
    String product_key = "ugc_product";

    /**
     * Paths returned by the image selector; for multi-select it is also the list the upload chain
     * walks by mUploadIndex.
     */
    private ArrayList<String> mSelectPath;

    /**
     * Set by whichever button opened the chooser: true routes the image through cropping to the
     * cover, false uploads it and inserts it into the body.
     */
    private boolean isAddCoverPic = true;
    /**
     * Raised around insertImage so that the next onTextChange pads the HTML after the new image
     * and restyles it.
     */
    private boolean isInsertImage;

    /**
     * Guards commit against a second tap while the POST is in flight; reset on both success and
     * error.
     */
    private boolean mIsPublishing = false;

    /**
     * Attached products in display order; the adapter rows, getAppIds and saveProducts all follow
     * this order.
     */
    private List<ProductItem> mDatas = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Uploaded URLs of a multi-select batch, appended in completion order, which is selection
     * order because uploads run one at a time.
     */
    private ArrayList<String> mImageUrl;
    /**
     * Index of the next path in mSelectPath to upload; -1 means no batch is running.
     */
    private int mUploadIndex = -1;
    /**
     * True only while a camera photo for the body is uploading, so its success inserts the image
     * directly instead of advancing the batch chain.
     */
    private boolean mIsCapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc);
        init();

        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Binds every view, restores each draft field from storage and installs all listeners.
     * Watchers save to storage as the user types, so later reads through getHeadTitle, getContent
     * and similar calls see the current text.
     */
    private void init() {
        mActivity = this;
        mTitlelayout = (RelativeLayout) findViewById(R.id.layout_title);
        mTitlelayout.setBackgroundColor(Color.WHITE);
        mTitleback = (Button) findViewById(R.id.title_back);
        mTitleback.setVisibility(View.VISIBLE);
        mTopmenutitle = (TextView) findViewById(R.id.top_menu_title);
        getSupportActionBar().hide();
        // Keeps the keyboard closed when the screen opens, even though the title field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mTitleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: if any stored field is non-empty or any product is
                // attached, the user is asked whether to keep the draft; otherwise the screen just
                // closes.
                if (!TextUtils.isEmpty(getCoverUri())
                        || !TextUtils.isEmpty(getHeadTitle())
                        || !TextUtils.isEmpty(getContent())
                        || !TextUtils.isEmpty(getDescription())
                        || mDatas.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("是否保存内容");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Title, description and products are already stored by their
                            // listeners, so only the body needs a final save from the editor's
                            // current HTML.
                            saveContent();
                            hideInput(UgcActivity.this);
                            finish();
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // delete picture
                            deleteCoverUri();
                            deleteHeadTitle();
                            deleteDescription();
                            deleteProduct();
                            clearContent();
                            hideInput(UgcActivity.this);
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    hideInput(UgcActivity.this);
                    finish();
                }
            }
        });
        mTextStypeLayout = (LinearLayout) findViewById(R.id.text_style);
        mBottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        mPublish = (TextView) findViewById(R.id.title_save);
        mPublish.setVisibility(View.VISIBLE);
        mPublish.setText(getResources().getString(R.string.publish));
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order cover, title, body; the first empty one shows a toast
                // and stops, so commit only runs when all three are present in storage.
                if(TextUtils.isEmpty(getCoverUri())) {
                    CommonUtils.showToast("封面不能为空", mActivity);
                    return;
                }
                title_txt = getHeadTitle();
                if(TextUtils.isEmpty(title_txt)) {
                    CommonUtils.showToast("标题不能为空", mActivity);
                    return;
                }
                content_txt = getContent();
                if(TextUtils.isEmpty(content_txt)) {
                    CommonUtils.showToast("内容不能为空", mActivity);
                    return;
                }
                commit();
            }
        });
        Intent it = getIntent();
        // The "title" extra is a string resource id; the default -1 leaves the layout's own title
        // text in place.
        int titleId = it.getIntExtra("title", -1);
        mType = it.getIntExtra("type", -1);
        if (titleId != -1) {
            mTopmenutitle.setText(titleId);
        }

        mSample = (TextView) findViewById(R.id.sample);
        // Restores the last chosen text colour onto the sample label; getContentColor falls back
        // to #000000 when none is stored.
        mSample.setTextColor(Color.parseColor(getContentColor()));
        mCoverImage = (ImageView) findViewById(R.id.image_data);
        mTitle = (EditText) findViewById(R.id.title);
        mContent = (RichEditor) findViewById(R.id.content);

        String uri = getCoverUri();
        // A stored cover URL means an upload already succeeded, so the image is shown and the
        // add-picture prompt is hidden.
        if (!TextUtils.isEmpty(uri)) {
            CommonUtils.loadImage(mActivity, mCoverImage, uri, 0);
            findViewById(R.id.add_picture).setVisibility(View.INVISIBLE);
        }
        // Both the cover area and the add_picture prompt open the chooser in cover mode.
        findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddCoverPic = true;
                showChoiceDialog();
            }
        });

        mTitle.clearFocus();
        String head = getHeadTitle();
        if (!TextUtils.isEmpty(head)) {
            mTitle.setText(head);
        }

        SpannableString ss = new SpannableString("请输入标题");
        // The second argument true makes the 14 a dip size, so the hint is smaller than the typed
        // title text.
        AbsoluteSizeSpan wordSpan = new AbsoluteSizeSpan(14, true);
        ss.setSpan(wordSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置hint
        mTitle.setHint(new SpannedString(ss));
        // The listener ignores hasFocus, so both gaining and losing title focus hide the insert
        // bar and the style panel.
        mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBottomBar.setVisibility(View.GONE);
                mTextStypeLayout.setVisibility(View.GONE);
            }
        });

        // Starts at 14, which matches select_3 being the only visible size mark set further down.
        mContent.setEditorFontSize(14);
        // Focus changes on the body always bring back the insert bar and close the style panel.
        mContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBottomBar.setVisibility(View.VISIBLE);
                mTextStypeLayout.setVisibility(View.GONE);
            }
        });
        mContent.setPlaceholder("请输入正文");
        mContent.setEditorHeight(300);
        String body = getContent();
        if (!TextUtils.isEmpty(body)) {
            mContent.setHtml(body);
        }

        findViewById(R.id.add_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UgcActivity.this, UgcSelectProductActivity.class);
                // Passes the current product count to the picker; its result comes back with
                // request code 100 and result code 200 via AppCache.
                intent.putExtra("current", mDatas.size());
                startActivityForResult(intent, 100);
            }
        });

        mDescriptionView = (EditText) findViewById(R.id.desc);
        String desc = getDescription();
        if (!TextUtils.isEmpty(desc)) {
            mDescriptionView.setText(desc);
        }
        mDescriptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke is written straight to preferences, so the description survives
                // any exit path without an explicit save.
                desction = s.toString();
                saveDesction(desction);
            }
        });

        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                title_txt = s.toString();
                saveHeadTitle(title_txt);
            }
        });

        // Runs after every body edit. After an image insert it makes sure the HTML ends with at
        // least three line breaks. The ending "<br><br>" must be tested before "<br>" because it
        // also ends with "<br>". For example, a body ending "<img …>" gains three breaks, one
        // ending "<br>" gains two, and one ending "<br><br>" gains one.
        mContent.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (isInsertImage) {
                    isInsertImage = false;
                    if (!text.endsWith("<br><br><br>")) {
                        if (text.endsWith("<br><br>")) {
                            text += "<br>";
                        } else if (text.endsWith("<br>")) {
                            text += "<br><br>";
                        } else {
                            text += "<br><br><br>";
                        }
                    }

                    // Two images inserted back to back with empty alt text get three breaks placed
                    // between them, so each one starts on its own line.
                    if (text.contains("alt=\"\"><img")) {
                        text = text.replaceAll("alt=\"\"><img", "alt=\"\"><br><br><br><img");
                    }
                    // isInsertImage was cleared first, so any change event raised by setHtml takes
                    // the plain save path below rather than padding again.
                    mContent.setHtml(text);
                    mContent.clearFocus();
                    // Caps each img in the live page at 98% width with auto height. This changes
                    // only the displayed DOM; saveContent adds the same styles to the stored HTML.
                    String str = "javascript:(function(){var objs = " +
                            "document.getElementsByTagName('img'); " +
                            "for(var i=0;i<objs.length;i++)  " +
                            "{var img = objs[i];       " +
                            "img.style.maxWidth = '98%'; " +
                            "img.style.height = 'auto';  }})()";

                    mContent.loadUrl(str);
                }
                // Every change, padded or not, ends with the editor HTML being saved to
                // preferences.
                content_txt = mContent.getHtml();
                saveContent();
            }
        });
        // The toolbar picture button opens the chooser in body mode.
        findViewById(R.id.action_add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddCoverPic = false;
                showChoiceDialog();
            }
        });
        findViewById(R.id.add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddCoverPic = true;
                showChoiceDialog();
            }
        });
        findViewById(R.id.action_add_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkInputDialog dialog = new LinkInputDialog(mActivity);
                Window win = dialog.getWindow();
                win.getDecorView().setPadding(0, 0, 0, 0);
                win.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = win.getAttributes();
                // The dialog is centred and as wide as the screen minus 30 pixels.
                lp.width = CommonUtils.getScreenWidth(mActivity) - 30;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(lp);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setnClickListener(new LinkInputDialog.OnConfirmListener() {
                    @Override
                    public void onComfirmPress(String link, String text) {
                        if (TextUtils.isEmpty(text)) {
                            text = link;
                        }
                        if (TextUtils.isEmpty(link)) {
                            link = "https://www";
                        }
                        if (!(link.startsWith("http://") || link.startsWith("https://"))) {
                            link = "https://" + link;
                        }
                        mContent.insertLink(link, text);
                    }
                });
                dialog.show();
            }
        });
        // The style panel and the insert bar replace each other; finish swaps back.
        findViewById(R.id.action_text_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextStypeLayout.setVisibility(View.VISIBLE);
                mBottomBar.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextStypeLayout.setVisibility(View.GONE);
                mBottomBar.setVisibility(View.VISIBLE);
            }
        });

        // Bold, italic and strikethrough are toggled by the editor on its current selection or
        // caret.
        findViewById(R.id.set_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setBold();
            }
        });
        findViewById(R.id.set_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setItalic();
            }
        });
        findViewById(R.id.set_strikethrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setStrikeThrough();
            }
        });

        // Each swatch stores its colour for later sessions, applies it to the editor and repaints
        // the sample label; the seven swatches differ only in the hex value.
        CircleView textColorblack = (CircleView) findViewById(R.id.text_color_black);
        textColorblack.setColor("#000000");
        textColorblack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#000000");
                mContent.setTextColor(Color.parseColor("#000000"));
                mSample.setTextColor(Color.parseColor("#000000"));
            }
        });
        final CircleView textColorGrey = (CircleView) findViewById(R.id.text_color_grey);
        textColorGrey.setColor("#B2B2B2");
        textColorGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#B2B2B2");
                mContent.setTextColor(Color.parseColor("#B2B2B2"));
                mSample.setTextColor(Color.parseColor("#B2B2B2"));
            }
        });

        CircleView textColorred = (CircleView) findViewById(R.id.text_color_red);
        textColorred.setColor("#D63232");
        textColorred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#D63232");
                mContent.setTextColor(Color.parseColor("#D63232"));
                mSample.setTextColor(Color.parseColor("#D63232"));
            }
        });

        CircleView textColorOrange = (CircleView) findViewById(R.id.text_color_orange);
        textColorOrange.setColor("#FF8400");
        textColorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#FF8400");
                mContent.setTextColor(Color.parseColor("#FF8400"));
                mSample.setTextColor(Color.parseColor("#FF8400"));
            }
        });

        CircleView textColorgreen = (CircleView) findViewById(R.id.text_color_green);
        textColorgreen.setColor("#29B6AB");
        textColorgreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#29B6AB");
                mContent.setTextColor(Color.parseColor("#29B6AB"));
                mSample.setTextColor(Color.parseColor("#29B6AB"));
            }
        });

        CircleView textColorblue = (CircleView) findViewById(R.id.text_color_blue);
        textColorblue.setColor("#1299D6");
        textColorblue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#1299D6");
                mContent.setTextColor(Color.parseColor("#1299D6"));
                mSample.setTextColor(Color.parseColor("#1299D6"));
            }
        });

        CircleView textColorpurple = (CircleView) findViewById(R.id.text_color_purple);
        textColorpurple.setColor("#9013FE");
        textColorpurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContentColor("#9013FE");
                mContent.setTextColor(Color.parseColor("#9013FE"));
                mSample.setTextColor(Color.parseColor("#9013FE"));
            }
        });

        // Exactly one size mark is visible at a time; buttons 1, 2 and 3 set editor sizes 18, 16
        // and 14.
        mTextSize1 = (TextView) findViewById(R.id.select_1);
        mTextSize2 = (TextView) findViewById(R.id.select_2);
        mTextSize3 = (TextView) findViewById(R.id.select_3);
        mTextSize1.setVisibility(View.GONE);
        mTextSize2.setVisibility(View.GONE);
        mTextSize3.setVisibility(View.VISIBLE);

        findViewById(R.id.text_size_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextSize1.setVisibility(View.VISIBLE);
                mTextSize2.setVisibility(View.GONE);
                mTextSize3.setVisibility(View.GONE);
                mContent.setEditorFontSize(18);
            }
        });
        findViewById(R.id.text_size_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextSize1.setVisibility(View.GONE);
                mTextSize2.setVisibility(View.VISIBLE);
                mTextSize3.setVisibility(View.GONE);
                mContent.setEditorFontSize(16);
            }
        });
        findViewById(R.id.text_size_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setEditorFontSize(14);
                mTextSize1.setVisibility(View.GONE);
                mTextSize2.setVisibility(View.GONE);
                mTextSize3.setVisibility(View.VISIBLE);
            }
        });

        // getProducts returns null when nothing is cached, hence the null check before copying
        // into mDatas.
        List<ProductItem> datas = getProducts();
        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
        }

        mProductListView = (RecyclerView) findViewById(R.id.product_list);
        mProductListView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        myAdapter = new MyAdapter();
        mProductListView.setAdapter(myAdapter);
        // Turned off so the product list does not take part in nested scrolling with its parent.
        mProductListView.setNestedScrollingEnabled(false);
    }

    public void hideInput(Context context) {
        // The focused view's window token is required; with no focused view nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds the request body from stored values and the product ids, POSTs it, and on success
     * deletes every draft key before finishing.
     */
    private void commit() {
        if(mIsPublishing) {
            return;
        }
        mIsPublishing = true;

        // store album in server
        String body = ValdaraApplication.getNetworkUtils()
                .buildAlbumBody(CommonUtils.getUserToken(), getHeadTitle(), getCoverUri(),
                        getContent(), getDescription(), getAppIds());

        String url = NetworkUtils.saveArticleUrl;
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Only the cover key is removed here, unlike deleteCoverUri, so the
                        // uploaded cover image is not deleted on the server after it has been
                        // published.
                        ValdaraApplication.getPreferences().remove(cover_key);
                        deleteHeadTitle();
                        deleteDescription();
                        deleteProduct();
                        deleteContent();
                        // Posts the integer 3 on the default EventBus for subscribers elsewhere in
                        // the app.
                        EventBus.getDefault().post(3);

                        hideInput(UgcActivity.this);
                        mActivity.finish();
                        mIsPublishing = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "error = " + error.toString());
                // Clearing the flag lets the user tap publish again after an error.
                mIsPublishing = false;
                mPublish.setEnabled(true);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back always goes through this save-or-discard
        // check before finishing.
        if (!TextUtils.isEmpty(getCoverUri())
                || !TextUtils.isEmpty(getHeadTitle())
                || !TextUtils.isEmpty(getContent())
                || !TextUtils.isEmpty(getDescription())
                || mDatas.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("是否保存内容");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveContent();
                    hideInput(UgcActivity.this);
                    finish();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // delete picture
                    deleteCoverUri();
                    deleteHeadTitle();
                    deleteDescription();
                    deleteProduct();
                    clearContent();
                    hideInput(UgcActivity.this);
                    finish();
                }
            });
            builder.show();
        } else {
            hideInput(UgcActivity.this);
            finish();
        }
    }

    /**
     * Shows a gallery/camera chooser. A missing permission triggers a request and returns, so the
     * user has to tap again once it is granted. The gallery path keeps the dialog open while
     * requesting; the camera path dismisses it.
     */
    private void showChoiceDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_select_photo, null);
        TextView tvGallery = (TextView) view.findViewById(R.id.tv_select_gallery);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_select_camera);
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtils.hasStoragePermission(mActivity)) {
                    PermissionUtils.requestStoragePermission(mActivity);
                } else {
                    pickImage();
                    dialog.dismiss();
                }
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtils.hasCameraPermission(mActivity)) {
                    dialog.dismiss();
                    PermissionUtils.requestCameraPermission(mActivity);
                    return;
                }
                if (!PermissionUtils.hasStoragePermission(mActivity)) {
                    dialog.dismiss();
                    PermissionUtils.requestStoragePermission(mActivity);
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to cover.jpg in the external storage root in both modes; the
                // CAPTURE_PICTURE branch reads back that same path.
                File file = new File(Environment.getExternalStorageDirectory(), "cover.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, CAPTURE_PICTURE);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product picker result is handled before the RESULT_OK check. The picker leaves
        // selections in the static AppCache.intCache map. Non-null values are appended, and the
        // map is set to null so the same items are not added again.
        if (requestCode == 100 && resultCode == 200) {
            Map<Integer, Object> maps = AppCache.intCache;
            if (maps == null) {
                return;
            }
            Iterator iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ProductItem item = (ProductItem) entry.getValue();
                if (item == null) {
                    continue;
                }
                mDatas.add(item);
            }
            myAdapter.notifyDataSetChanged();
            AppCache.intCache = null;
            saveProducts(mDatas);
            return;
        }

        // Any other result is ignored unless it is RESULT_OK, so a cancelled pick, capture or crop
        // leaves the state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Cover pick from the selector: the single path becomes a file Uri and goes to
                // cropping; getImageUri returns null when the file does not exist, and that case
                // is skipped.
                case SINGLE_PICK: {
                    mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        LogUtils.debug(TAG, "file is " + mSelectPath.get(0));
                        String url = mSelectPath.get(0);
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = getImageUri(url);
                            if (uri != null) {
                                cropPhoto(uri);
                            }
                        }
                    }
                    break;
                }
                // A new body batch resets the URL list and the index to 0, then starts the
                // sequential upload chain.
                case MULTI_PICTURE: {
                    mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        if (mImageUrl == null) {
                            mImageUrl = new ArrayList<>();
                        } else {
                            mImageUrl.clear();
                        }
                        mUploadIndex = 0;
                        startUpload();
                    }
                    break;
                }
                case PICK_PICTURE: {
                    // Cover images are cropped first; body images are resolved from their Uri to a
                    // file and uploaded.
                    if (isAddCoverPic) {
                        cropPhoto(data.getData());
                    } else {
                        File pickedFile = getFileByUri(data.getData(), mActivity);
                        try {
                            toUploadFile(pickedFile, isAddCoverPic);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case CAPTURE_PICTURE: {
                    File photoFile = new File(Environment.getExternalStorageDirectory() + "/cover.jpg");
                    // Marks a body capture so the upload callback inserts it directly instead of
                    // advancing a batch.
                    mIsCapture = !isAddCoverPic;
                    if (isAddCoverPic) {
                        cropPhoto(Uri.fromFile(photoFile));
                    } else {
                        try {
                            toUploadFile(photoFile, isAddCoverPic);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case CROP_PICTURE:
                    try {
                        // The crop activity wrote its JPEG to imageUri, which is converted to a
                        // File and uploaded; isAddCoverPic is still true from the cover flow.
                        toUploadFile(new File(new URI(imageUri.toString())), isAddCoverPic);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    private void pickImage() {
        // The cover allows one image in single mode; the body allows up to nine in multi mode. The
        // request code tells onActivityResult which case applies.
        int maxCount = isAddCoverPic ? 1 : 9;

        // 启动多选, 从相册选择图片
        MultiImageSelector selector = MultiImageSelector.create(mActivity);
        selector.showCamera(false);
        selector.count(maxCount);
        if (isAddCoverPic) {
            selector.single();
        } else {
            selector.multi();
        }
        mSelectPath = null;
        // mSelectPath is cleared just before this call, so the selector opens with no preselected
        // images.
        selector.origin(mSelectPath);
        if (isAddCoverPic) {
            selector.start(mActivity, SINGLE_PICK);
        } else {
            selector.start(mActivity, MULTI_PICTURE);
        }
    }

    /**
     * Multi-image uploads run one at a time. An index of -1 means no chain is running. Each
     * successful upload appends its URL to mImageUrl, increments the index and calls this method
     * again. Once the index reaches mSelectPath.size(), all URLs are inserted in selection order
     * and the state is reset. A failed upload is reported and the chain moves on to the next
     * image.
     */
    private void startUpload() {
        if (mUploadIndex < 0 || mSelectPath == null)
            return;

        if (mUploadIndex < mSelectPath.size()) {
            String url = mSelectPath.get(mUploadIndex);
            toUploadFile(new File(url), false);
        } else {
            // Each URL gets the flag set just before its insert, so onTextChange pads after every
            // image. Example: with three paths the index goes 0, 1, 2, 3, and at 3 all three are
            // inserted here.
            for (String string : mImageUrl) {
                isInsertImage = true;
                mContent.insertImage(string, "");
            }
            mUploadIndex = -1;
            mImageUrl.clear();
        }
    }

    /**
     * 图片缩放
     */
    public static Bitmap imageScale(Bitmap origin) {
        // Returns null for null input, and returns images narrower than 600 px unchanged. Wider
        // images are scaled uniformly to 600 px wide, so 1200×900 uses scale 0.5 and becomes
        // 600×450.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        int size = 600;
        if (width < size)
            return origin;

        float scale = ((float) size / width);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into a VeeStore folder under external storage,
     * creating the folder if needed. It returns the absolute path, or null for a null bitmap or
     * any IOException.
     */
    public String savePicture(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }

        File extFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/VeeStore");
        if (!extFile.exists()) {
            extFile.mkdirs();
        }
        File file = new File(extFile, name);
        BufferedOutputStream bos;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void toUploadFile(File file, final boolean isCover) {
        File fileToUpload = file;
        // Body images are decoded, scaled down to at most 600 px wide and re-saved before upload.
        // If decoding or saving fails, the original file is uploaded; cover images are already
        // cropped and go up unchanged.
        if (!isCover) {
            try {
                Bitmap scaled = BitmapFactory.decodeFile(file.getPath());
                scaled = imageScale(scaled);
                String scaledPath = CommonUtils.saveBitmap(scaled, "temp.jpg");
                if (scaledPath != null)
                    fileToUpload = new File(scaledPath);
            } catch (Exception e) {
                LogUtils.error(TAG, "exception occer " + e);
            }
        }

        UploadManager uploadManager = UploadManager.getInstance();
        // The listener is set on the shared UploadManager singleton, and its callbacks switch to
        // the UI thread before touching views or chain state.
        uploadManager.setOnUploadProcessListener(new UploadManager.UploadListener() {
            public void initUpload(int fileSize) {
            }

            @Override
            public void onUploadDone(int responseCode, String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // The upload reply must be JSON with the image URL under "data". If that key
                    // is missing, a JSONException is thrown and handled as a failed upload.
                    final String picUrl = json.getString("data");
                    // Cover success stores the URL first, so the reload on the UI thread and any
                    // later getCoverUri read the new value.
                    if (picUrl != null) {
                        if (isCover) {
                            saveCoverUri(picUrl);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils.loadImage(mActivity, mCoverImage, getCoverUri(), 0);
                                    findViewById(R.id.add_picture).setVisibility(View.INVISIBLE);
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A camera photo is inserted on its own and ends there. A
                                    // batch image appends its URL and moves the chain forward, and
                                    // startUpload inserts the batch once the last image is done.
                                    if (mIsCapture) {
                                        mIsCapture = false;
                                        mContent.insertImage(picUrl, "");
                                        isInsertImage = true;
                                    } else {
                                        mImageUrl.add(picUrl);
                                        mUploadIndex++;
                                        startUpload();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.info(TAG, "exception " + e);
                    onUploadFail();
                }
            }

            @Override
            public void onUploadFail() {
                LogUtils.error(TAG, "onUploadFail ");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast("上传失败", mActivity);
                        // Inside a running batch, a failure skips to the next path so the chain
                        // still reaches the end and inserts the URLs that did succeed. Cover and
                        // camera failures only show the toast.
                        if (!isCover && !mIsCapture && mUploadIndex >= 0) {
                            mUploadIndex++;
                            startUpload();
                        }
                    }
                });
            }

            public void onUploadProcess(int uploadSize) {

            }
        });

        // Sends the file as multipart field "file" to storeUrl plus "/store/article/upload" with
        // no extra parameters; the reply is parsed in onUploadDone.
        Map<String, String> params = new HashMap<String, String>();
        String requestURl = NetworkUtils.storeUrl + "/store/article/upload";
        uploadManager.uploadFile(fileToUpload, "file", requestURl, params);
    }

    public void cropPhoto(Uri uri) {
        // Asks the system crop activity to write a JPEG to imageUri instead of returning bitmap
        // data; no aspect ratio is fixed, and the result arrives as CROP_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP_PICTURE);
    }

    public static Uri getImageUri(String urlpath) {
        File f = new File(urlpath);
        if (f.exists()) {
            return Uri.fromFile(f);
        }
        return null;
    }

    public static File getFileByUri(Uri uri, Context context) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{path}, null);
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();

            return new File(path);
        }
        return null;
    }

    private void saveCoverUri(String path) {
        ValdaraApplication.getPreferences().putString(cover_key, path);
    }

    private String getCoverUri() {
        // Getters default to an empty string, so TextUtils.isEmpty treats a missing key the same
        // as a cleared field.
        return ValdaraApplication.getPreferences().getString(cover_key, "");
    }

    private void deleteCoverUri() {
        // Asks the server to delete the cover image, then drops the key; the DELETE is sent even
        // when no cover is stored.
        String cover = getCoverUri();
        deletePicture(cover);
        ValdaraApplication.getPreferences().remove(cover_key);
    }

    private void saveHeadTitle(String content) {
        ValdaraApplication.getPreferences().putString(titile_key, content);
    }

    private String getHeadTitle() {
        return ValdaraApplication.getPreferences().getString(titile_key, "");
    }

    private void deleteHeadTitle() {
        ValdaraApplication.getPreferences().remove(titile_key);
    }

    private void saveDesction(String desc) {
        ValdaraApplication.getPreferences().putString(desc_key, desc);
    }

    private String getDescription() {
        return ValdaraApplication.getPreferences().getString(desc_key, "");
    }

    private void deleteDescription() {
        ValdaraApplication.getPreferences().remove(desc_key);
    }

    private List<Integer> getAppIds() {
        // Returns null rather than an empty list when no products are attached; otherwise it
        // returns the app ids in mDatas order.
        if (mDatas == null || mDatas.size() == 0) {
            return null;
        }

        List<Integer> data = new ArrayList<>();
        for (ProductItem item : mDatas) {
            data.add(item.appId);
        }
        return data;
    }

    /**
     * Stores appId, appLogo and appName for each product as a JSONArray. getProducts parses the
     * array back into ProductItem with fastjson by these same field names, so the names must stay
     * in step with ProductItem.
     */
    private void saveProducts(List<ProductItem> datas) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("appId", datas.get(i).appId);
                object.put("appLogo", datas.get(i).appLogo);
                object.put("appName", datas.get(i).appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        ValdaraApplication.getCacheManager().put(product_key, array);
    }

    private List<ProductItem> getProducts() {
        JSONArray array = ValdaraApplication.getCacheManager().getJSONArray(product_key);
        if (array == null) {
            return null;
        }
        return JSON.parseArray(array.toString(), ProductItem.class);
    }

    private void deleteProduct() {
        ValdaraApplication.getCacheManager().remove(product_key);
    }

    private void saveContent() {
        String value = mContent.getHtml();
        // Reads the live editor HTML and adds the inline max-width 98% and auto height styles to
        // each image tag with empty alt. That way the stored and published HTML keep the sizing
        // the JavaScript applies only to the live page. For example, <img src="u" alt=""> becomes
        // <img src="u" alt="" style="max-width: 98%; height: auto;">.
        if (!TextUtils.isEmpty(value) && value.contains("alt=\"\">")) {
            String style = "alt=\"\" style=\"max-width: 98%; height: auto;\">";
            value = value.replaceAll("alt=\"\">", style);
            ValdaraApplication.getPreferences().putString(content_key, value);
        } else {
            ValdaraApplication.getPreferences().putString(content_key, value);
        }
    }

    private String getContent() {
        return ValdaraApplication.getPreferences().getString(content_key, "");
    }

    private void deleteContent() {
        ValdaraApplication.getPreferences().remove(content_key);
    }

    private void saveContentColor(String color) {
        ValdaraApplication.getPreferences().putString("content_color", color);
    }

    private String getContentColor() {
        return ValdaraApplication.getPreferences().getString("content_color", "#000000");
    }

    private void deleteContentColor() {
        ValdaraApplication.getPreferences().remove("content_color");
    }

    private void clearContent() {
        // Deletes every image referenced by the stored body from the server, then removes the body
        // key; an empty body yields an empty set and only the key removal.
        String value = getContent();
        Set<String> images = getImgStr(value);
        for (String url : images) {
            deletePicture(url);
        }
        deleteContent();
    }

    private Set<String> getImgStr(String htmlStr) {
        Set<String> img = new HashSet<String>();
        Pattern p;
        Matcher m;

        // The greedy .* can stretch one outer match over several tags on the same line. The inner
        // find loop still collects each src= inside that span, so no image is missed.
        p = Pattern.compile("<img.*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE);
        m = p.matcher(htmlStr);

        while (m.find()) {
            String imgTag = m.group();
            // Captures the value after src=, with the opening quote optional, up to a quote, a >
            // or whitespace. For example, src="a.jpg" alt="" yields a.jpg. The HashSet drops
            // repeated URLs.
            Pattern srcPattern = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
            Matcher srcMatcher = srcPattern.matcher(imgTag);
            while (srcMatcher.find()) {
                img.add(srcMatcher.group(1));
            }
        }
        return img;
    }

    private void deletePicture(String url) {
        // Sends a DELETE with the image URL as the imgUrl query parameter; both outcomes are only
        // logged, and the draft change does not wait for it.
        String requestURl = NetworkUtils.storeUrl + "/store/article/image/remove?";
        UrlParamBuilder builder = new UrlParamBuilder();
        builder.appendParam("imgUrl", url);
        requestURl += builder.toString();

        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.DELETE,
                requestURl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.error(TAG, "deletePicture onResponse " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.error(TAG, "deletePicture onErrorResponse " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end for analytics use TAG as the page name and are paired across onResume
        // and onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity's listener from the UploadManager singleton, which lives longer
        // than the activity.
        UploadManager.getInstance().setOnUploadProcessListener(null);
    }

    /**
     * Shows one row per attached product, read directly from mDatas, with a cancel control that
     * removes that product and saves the new list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UgcActivity.this).inflate(R.layout.item_ugc_product_added, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            final ProductItem item = mDatas.get(position);
            View container = holder.container;

            ImageView logo = (ImageView) container.findViewById(R.id.logo);
            TextView productName = (TextView) container.findViewById(R.id.product_name);
            TextView cancel = (TextView) container.findViewById(R.id.cancel);

            if (logo != null) {
                CommonUtils.loadRoundedImage(UgcActivity.this, logo, item.appLogo, 5, R.drawable.icon_product_default);
            }
            if (productName != null) {
                productName.setText(item.getAppName());
            }
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position was captured when the row was bound. notifyDataSetChanged
                        // rebinds every row, so the remaining rows get new positions before the
                        // next tap.
                        mDatas.remove(position);
                        myAdapter.notifyDataSetChanged();
                        saveProducts(mDatas);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Keeps only the row root view; the logo, name and cancel views are looked up again on
         * each bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View container;

            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView;
            }
        }
    }
}
