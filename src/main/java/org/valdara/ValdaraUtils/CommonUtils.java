/*
 * Gathers the static helpers and process-wide state that the app's screens share: toasts, dialogs
 * and overlays, Glide image loading, date and text formatting, JSON merging, and Android package
 * and device queries. Wallet code builds on web3j: listWalletFiles maps addresses to keystore file
 * names in the wallet directory, getWalletFiles caches that map in walletFiles, and
 * loadCredentials reads from it, so the cache must be refreshed after keystore files are added.
 * The user token and the current wallet live in static fields that are filled lazily from the
 * application preferences and written back through their setters. Action reports go out as queued
 * Volley requests, and a positive answer to submitAction triggers refreshTokenAndContribution,
 * which updates the current user and notifies listeners through EventDispatcher. Task progress and
 * the two counters are guarded by the class lock through static synchronized methods.
 */
package org.valdara.ValdaraUtils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraModel.AdItem;
import org.valdara.ValdaraModel.User;
import org.valdara.ValdaraModel.Wallet;
import org.valdara.ValdaraUI.ValdaraActivity.AgentWebViewActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AlbumDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppActivity;
import org.valdara.ValdaraUI.ValdaraActivity.AppDetailActivity;
import org.valdara.ValdaraUI.ValdaraActivity.BrowserActivity;
import org.valdara.ValdaraUI.ValdaraActivity.CityParnterActivity;
import org.valdara.ValdaraUI.ValdaraActivity.PlusMemberActivity;
import org.valdara.ValdaraUI.ValdaraActivity.RechangeActivity;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.WalletUtils;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;

public class CommonUtils {
    public static String TAG = "CommonUtils";
    /**
     * One Toast instance is shared by both showToast overloads. Reusing it makes a new message
     * replace the one on screen instead of queuing behind it. It stays bound to the context passed
     * when it was first created.
     */
    public static Toast toast;

    /**
     * Returns true for null or zero length, so a string made only of spaces counts as non-empty.
     */
    public static boolean isEmptyString(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 显示输入法
     *
     * @param act
     * @param inputView
     */
    public static void showKeyboard(Activity act, EditText inputView) {
        // The field is made focusable in touch mode and given focus before the input method is
        // asked to show, so the keyboard opens for this view.
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, 0);
        }

    }

    /**
     * Shows a string resource in the shared toast. Unlike the String overload it sets no gravity,
     * so it keeps whatever gravity the shared toast last had, which is centered once the String
     * overload has run.
     */
    public static void showToast(int stringId, Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getString(stringId));
        }

        toast.show();
    }

    /**
     * Same reuse as the resource overload, but it also centers the toast on every call.
     */
    public static void showToast(String message, Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        // 设置Toast居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 格式化时间戳到指定时间格式
     *
     * @param timeStamps 时间戳 单位毫秒
     * @param pattern    时间格式
     * @return
     */
    public static String formatTime(long timeStamps, String pattern) {
        // A new SimpleDateFormat is built per call, so no formatter instance is shared between
        // threads. The output uses the default locale and time zone.
        Date date = new Date(timeStamps);
        // pattern is the SimpleDateFormat pattern; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * 将weekdays的英文简称转换成中文简称
     *
     * @param weekDays
     * @return
     */
    public static String translateWeekday(String weekDays) {
        // Matching ignores case, so "mon", "MON" and "Mon" all give 星期一. Null and any other text,
        // including full names such as "Monday", give null.
        if (weekDays == null) {
            return null;
        }
        if (weekDays.equalsIgnoreCase("Mon")) {
            return "星期一";
        } else if (weekDays.equalsIgnoreCase("Tue")) {
            return "星期二";
        } else if (weekDays.equalsIgnoreCase("Wed")) {
            return "星期三";
        } else if (weekDays.equalsIgnoreCase("Thu")) {
            return "星期四";
        } else if (weekDays.equalsIgnoreCase("Fri")) {
            return "星期五";
        } else if (weekDays.equalsIgnoreCase("Sat")) {
            return "星期六";
        } else if (weekDays.equalsIgnoreCase("Sun")) {
            return "星期日";
        } else {
            return null;
        }
    }

    /**
     * The logged-in user, written only through setCurrentUser. refreshTokenAndContribution
     * discards its response while this is null.
     */
    private static User currentUser;
    /**
     * The selected wallet, written by setCurrentWallet. While it is null, getCurrentWallet builds
     * a temporary Wallet from the stored preferences instead.
     */
    public static Wallet currentWallet;
    /**
     * Maps "0x"-prefixed addresses to keystore file names in the wallet directory. getWalletFiles
     * fills it from listWalletFiles, and loadCredentials reads it without rescanning.
     */
    public static HashMap<String, String> walletFiles = new HashMap<>();
    /**
     * Progress values by key. The task-progress methods below read and change it under the class
     * lock.
     */
    public static HashMap<String, Integer> taskProgress =new HashMap<>();
    public static Activity pendingActivity;
    public static Activity lastActivity;
    private static String ZERO_ADDRESS="0x0000000000000000000000000000000000000000";
    /**
     * The default token that getUserToken caches and returns when no user_token preference is
     * stored.
     */
    public static String guestUserId = "GUEST_USER";
    /**
     * openApp sets this to -1 when it reports a launch. The server's result overwrites it when the
     * report's response arrives.
     */
    public static int openAppResult;
    /**
     * The activity that last launched another app through openApp.
     */
    public static Activity openedActivity;
    public static double veeTokenTotal;
    public static int sessionCounter;
    public static boolean flagEnabled;


    /**
     * In-memory copies of the token and of the current wallet's address and name. Each is filled
     * lazily from preferences when empty and is updated by the matching setter.
     */
    public static String userToken, currentAddress, currentName;

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Resolves the keystore file name for the address from the cached walletFiles map and decrypts
     * that file with the password. The address must match a key exactly as listWalletFiles built
     * it, "0x" plus the file-name suffix, because the HashMap lookup is case-sensitive. A wrong
     * password, an unknown address (the path then ends in "null") or a read error is logged, and
     * null is returned.
     */
    public static Credentials loadCredentials(String password, String address) {
        try {
            return WalletUtils.loadCredentials(password, ValdaraApplication.getWalletDir() + File.separator + getWalletFiles(false).get(address));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, e.toString());
            return null;
        }
    }

    public static void loadCircleImage(Context context, ImageView iv, Object object) {
        // Skipping the memory cache means every call decodes the image again. AUTOMATIC lets Glide
        // choose the disk caching by the kind of source.
        RequestOptions options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true);
        Glide.with(context).load(object).apply(options).into(iv);
    }

    public static void loadImage(Context context, ImageView iv, Object object, int resId) {
        // A resId of 0 means no placeholder. Any other value is shown while the image loads.
        if (resId != 0) {
            RequestOptions options = RequestOptions.placeholderOf(resId);
            Glide.with(context).load(object).apply(options).into(iv);
        } else {
            Glide.with(context).load(object).into(iv);
        }

    }


    public static void loadRoundedImage(Context context, ImageView iv, Object object, int radius, int resId) {
        // The radius is given in dp and converted to pixels for RoundedCorners, so a radius of 8
        // on a density-3 screen rounds the corners by 24 px.
        int dpRadius = CommonUtils.dpToPx(context, radius);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(dpRadius));
        if (resId != 0) {
            options.placeholder(resId);
        }
        Glide.with(context).load(object).apply(options).into(iv);
    }

    public static void loadOssImage (Context context, ImageView iv, Object object,int w, int h, int radius, int resId) {
        // Both target sizes scale from the screen width: w against a base of 360, and h against a
        // base of 540. On a 1080 px wide screen, w=180 and h=270 both give 540. Multiplying before
        // dividing keeps integer precision.
        int width =getScreenWidth(context)*w/360;
        int height=getScreenWidth(context)*h/540;
        int dpRadius = CommonUtils.dpToPx(context, radius);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(dpRadius)).override(width, height);
        if (resId != 0) {
            options.placeholder(resId);
        }
        // The object's string form gets a processing query appended that asks the image server for
        // a copy resized to the computed width and height and converted to webp. override() makes
        // Glide decode at that same size. The object must be a URL string without its own query
        // part, because "?" is appended directly.
        Glide.with(context).load(object+"?x-oss-process=image/resize,m_lfit,w_"+width+",h_"+height+"/format,webp").apply(options).into(iv);
    }
    /**
     * dp转换成px
     * @param context
     * @param value
     * @return
     */
    public static int dpToPx(Context context,float value) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, which casts to 28.
        float scale=context.getResources().getDisplayMetrics().density;
        return (int) (value*scale+0.5f);
    }
    /**
     * sp转换成px
     * @param context
     * @param value
     * @return
     */
    public static int spToPx(Context context,float value){
        // scaledDensity includes the user's font-size setting, so the same sp value grows when the
        // system font is enlarged. Rounding works as in dpToPx.
        float scale=context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value*scale+0.5f);
    }

    public static int getScreenWidth(Context context) {
        // The size is in pixels for the current orientation, so width and height swap when the
        // device rotates.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 获取storage location下的钱包文件
     */
    public static HashMap<String, String> listWalletFiles(String storage) {
        // Keys are built from each file name: the text after its last '-', minus the last five
        // characters, prefixed with "0x". A file named "key--abc123.json" maps to "0xabc123".
        // Every entry in the directory is taken, whatever its extension. A missing directory makes
        // listFiles return null, which gives an empty map.
        HashMap<String, String> maps = new HashMap<>();
        File file = new File(storage);
        File[] files = file.listFiles();
        if (files == null) {
            return maps;
        }
        for(int i=0;i< files.length;i++) {
            String filename = files[i].getName();
            maps.put("0x" + filename.substring(filename.lastIndexOf("-") + 1, filename.length() - 5), filename);
        }
        return maps;
    }

    /**
     * Creates a new mnemonic, derives its key and writes the encrypted keystore into
     * destinationDirectory. Any failure is logged and the method returns null, so callers must
     * check the result.
     */
    public static Bip39Wallet generateBip39Wallet(String password, File destinationDirectory) {
        Bip39Wallet wallet = null;
        try {
            wallet = WalletUtils.generateBip39Wallet(password, destinationDirectory);
            LogUtils.debug(TAG, wallet.getFilename());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "IOException e = " + e.toString());
        } catch (CipherException e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "CipherException e = " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "Exception e = " + e.toString());
        }
        return wallet;
    }

    /**
     * 导航栏高度
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform defines no navigation_bar_height dimension,
        // and getDimensionPixelSize(0) then throws Resources.NotFoundException. getStatusBarHeight
        // below returns 0 for that case instead. The value comes from a platform resource, not
        // from the current window.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);

    }

    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void showLoading(Activity activity) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The overlay is found as a RelativeLayout with id loading inside the first child of the
        // content view, so the activity layout must contain it. Otherwise the lookup yields null
        // and the next call throws.
        RelativeLayout show_loading_relative = (RelativeLayout) rootView.getChildAt(0).findViewById(R.id.loading);
        // Setting a click listener, even a null one, makes the overlay clickable. Taps on it are
        // then consumed instead of reaching the views underneath.
        show_loading_relative.setOnClickListener(null);
        show_loading_relative.bringToFront();
        show_loading_relative.setVisibility(View.VISIBLE);
    }

    public static void hideLoading(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Uses the same lookup as showLoading. GONE also frees the space the overlay takes in the
        // layout.
        RelativeLayout close_loading_layout = (RelativeLayout) rootView.getChildAt(0).findViewById(R.id.loading);
        close_loading_layout.setVisibility(View.GONE);
    }

    /**
     * 显示奖励TOAST内容
     */
    public static void showRewardView(final Activity activity, String vee, String weili) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        final RelativeLayout reward_layout = (RelativeLayout) rootView.getChildAt(0).findViewById(R.id.ly_reward);
        // Unlike the loading overlay, a missing ly_reward layout is tolerated, and the call
        // returns quietly.
        if (reward_layout == null) {
            return;
        }
        // Tapping the banner hides it before the countdown ends.
        reward_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reward_layout.setVisibility(View.GONE);
            }
        });
        TextView reward_vee = (TextView) reward_layout.findViewById(R.id.reward_vee);
        // Each text row is shown only when its value is non-null. An empty string still shows an
        // empty row.
        if (reward_vee != null) {
            if (vee != null) {
                reward_vee.setVisibility(View.VISIBLE);
                reward_vee.setText(vee);
            } else {
                reward_vee.setVisibility(View.GONE);
            }
        }
        TextView reward_weili = (TextView) reward_layout.findViewById(R.id.reward_weili);
        if (reward_weili != null) {
            if (weili != null) {
                reward_weili.setVisibility(View.VISIBLE);
                reward_weili.setText(weili);
            } else {
                reward_weili.setVisibility(View.GONE);
            }
        }
        reward_layout.setVisibility(View.VISIBLE);
        reward_layout.bringToFront();
        // The countdown is set to 3000 ms, and its completion callback hides the banner. Each call
        // creates its own helper, so overlapping calls each schedule their own hide.
        CountDownHelper countDownHelper = new CountDownHelper(CountDownHelper.MODE_PLAIN);
        countDownHelper.setOnCountListener(new CountDownHelper.CountListener() {
            @Override
            public void onCountComplete() {
                reward_layout.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View view, long currentMillieSeconds) {
            }

        });
        countDownHelper.setTotalMillis(3 * 1000);
        countDownHelper.restart();

        // The sound plays only when at least one reward value was given.
        if(weili != null || vee !=null) {
            playRewardSound();
        }
    }
    /**
     * Created on first use from the application context and reused for every reward.
     * MediaPlayer.create returns null on failure, so the next call tries again.
     */
    private static MediaPlayer rewardPlayer;
    public static void playRewardSound() {
        if(rewardPlayer == null) {
            rewardPlayer = MediaPlayer.create(ValdaraApplication.getInstance(), R.raw.reward_audio);
        }
        if (rewardPlayer != null) {
            // Calling start again after playback has finished replays the clip from the beginning.
            rewardPlayer.start();
        }
    }

    /**
     * 密码输入框
     */
    public static void showPasswordDialog(final Activity activity, final OnItemClickListener listener) {

        // Both layouts are inflated with a null parent because AlertDialog attaches them itself.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_password_input, null);
        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edit);
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setView(dialogView)
                .setNegativeButton((R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports position 0 with an empty value. An AlertDialog button
                        // closes the dialog on its own after its listener returns.
                        listener.onItemClick(0, "");
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm reports position 1 with the typed text, which may be empty. The
                        // listener must not be null, since both buttons call it directly.
                        String v = editText.getText().toString();
                        listener.onItemClick(1, v);
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
        // getButton returns the buttons only after show() has created them, which is why the
        // styling comes after the show call.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.color_title_blue));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(12);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.color_grey));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(12);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.input_password_background);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        // The dialog width is set to 80% of the display width, for example 864 px on a 1080 px
        // display.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        alertDialog.getWindow().setAttributes(attributes);
    }


    public static String getUserToken(){
        // The cached token is reloaded from preferences when it is null or empty. With nothing
        // stored, the guest id is cached and returned.
        if (TextUtils.isEmpty(userToken)){
            userToken=ValdaraApplication.getPreferences().getString("user_token",guestUserId);
        }
        return userToken;
    }

    public static User getCurrentUser(){
        return currentUser;
    }

    public static Wallet getCurrentWallet(){
        // Until setCurrentWallet runs, each call returns a new Wallet built from the cached or
        // stored address and name. That object is not kept in currentWallet, so changes made to it
        // are lost on the next call. With nothing stored, the address and name are empty strings.
        if (currentWallet==null){
            if (TextUtils.isEmpty(currentAddress)){
                currentAddress=ValdaraApplication.getPreferences().getString("current_address","");
            }
            Wallet wallet=new Wallet(currentAddress);
            if (TextUtils.isEmpty(currentName)){
                currentName=ValdaraApplication.getPreferences().getString("current_name","");
            }
            wallet.setName(currentName);
            return wallet;
        }else {
            return currentWallet;
        }
    }

    public static void putPreference(String key, String value) {
        ValdaraApplication.getPreferences().putString(key,value);
    }

    public static String getPreference(String key) {
        // Returns an empty string when the key is absent.
        return ValdaraApplication.getPreferences().getString(key,"");
    }

    public static void setUserToken(String token){
        // The in-memory and stored tokens are updated together, so getUserToken agrees with what
        // later launches will read.
        userToken=token;
        ValdaraApplication.getPreferences().putString("user_token",token);
    }

    public static void clearUserToken(){
        // After clearing, the next getUserToken finds no stored value and falls back to the guest
        // id.
        userToken=null;
        ValdaraApplication.getPreferences().remove("user_token");
    }

    public static void setCurrentWallet(Wallet wallet){
        // The preferences are written first and the static fields after. A null wallet throws
        // before anything changes.
        ValdaraApplication.getPreferences().putString("current_address",wallet.getAddress());
        ValdaraApplication.getPreferences().putString("current_name",wallet.getName());
        CommonUtils.currentAddress=wallet.getAddress();
        CommonUtils.currentName=wallet.getName();
        CommonUtils.currentWallet=wallet;
    }

    public static HashMap<String,String> getWalletFiles(boolean isForce){
        // With isForce, the wallet directory is always rescanned. Without it, the cache is reused
        // and rescanned only when it is null or empty, so an empty directory is scanned on every
        // call. Pass true after writing or removing a keystore file, so that loadCredentials can
        // find the change.
        if (isForce){
            walletFiles=CommonUtils.listWalletFiles(ValdaraApplication.getWalletDir());
        }else{
            if (walletFiles == null || walletFiles.size() == 0) {
                walletFiles = CommonUtils.listWalletFiles(ValdaraApplication.getWalletDir());
            }
        }
        return walletFiles;
    }

    /**
     * 私钥导入并生成keystore文件
     */
    public static String importPrivateKeyWallet(String fullPassword, String privateKey) {
        try {
            // The key must be plain hex. A "0x" prefix or any non-hex character throws
            // NumberFormatException, which is caught below and gives null.
            ECKeyPair keyPair = ECKeyPair.create(new BigInteger(privateKey, 16));
            // The false flag selects web3j's light scrypt parameters, which decrypt faster than
            // the full ones. The returned value is the generated keystore file name inside the
            // wallet directory.
            String walletFileName = WalletUtils.generateWalletFile(fullPassword, keyPair, new File(ValdaraApplication.getWalletDir()), false);
            return walletFileName;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "importPrivateKeyWallet  e =" + e.toString());
            return null;
        }
    }

    /**
     * 助记词导入并生成keystore文件
     */
    public static Bip39Wallet importMnemonicWallet(String fullPassword, String mnemonic) {
        try {
            // The password doubles as the BIP39 passphrase, so the same words with another
            // password derive a different key. Hashing the seed with SHA-256 into the private key
            // matches web3j's generateBip39Wallet. A mnemonic created there therefore restores the
            // same address when the same password is given.
            byte[] seed = MnemonicUtils.generateSeed(mnemonic, fullPassword);
            ECKeyPair ecKeyPair = ECKeyPair.create(Hash.sha256(seed));
            String importMnemonicWalletName = WalletUtils.generateWalletFile(fullPassword, ecKeyPair, new File(ValdaraApplication.getWalletDir()), false);
            // The result pairs the new keystore file name with the mnemonic that was passed in.
            return new Bip39Wallet(importMnemonicWalletName, mnemonic);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "importMemonicWallet  e =" + e.toString());
            return null;
        }
    }

    /**
     * 将address写到数据目录下的文件中保存
     */
    public static boolean exportWallet(Context context, String abiJson, String address, String keystoreFileName){
        // Writes the address text to "import--" + keystoreFileName + ".json" in the wallet
        // directory, overwriting any file of that name. Because the file lands in the wallet
        // directory, a forced getWalletFiles will also list it, under a key taken from its name.
        return saveDataToFile(context, address, ValdaraApplication.getWalletDir() + File.separator + "import--" + keystoreFileName + ".json");
    }

    private static boolean saveDataToFile(Context context, String data ,String filename){
        File file = new File(filename);
        FileOutputStream outStream = null;
        BufferedWriter bufWriter = null;
        boolean result = false;
        try {
            // 写入
            outStream = new FileOutputStream(file, false);
            bufWriter = new BufferedWriter(new OutputStreamWriter(outStream));
            bufWriter.write(data);
            result = true;
        } catch(IOException e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "saveDataToFile  e =" + e.toString());
        } finally {
            // Closing the buffered writer flushes it and closes the underlying stream. A failed
            // close sets the result to false, because the data may not have reached the file. If
            // opening the stream failed, nothing was opened and nothing is closed.
            if(bufWriter != null) {
                try {
                    bufWriter.close();
                } catch(IOException e) {
                    e.printStackTrace();
                    LogUtils.debug(TAG, "saveDataToFile  e =" + e.toString());
                    result = false;
                }
            }
        }
        return result;
    }

    public static boolean hasCameraPermission(Context context) {
        // From API 23 the runtime permission grant is checked. Older versions have no runtime
        // grant, so the code tries to open the camera instead. Success means the camera is usable,
        // and the camera is released at once so other code can open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED){
                return false;
            }else {
                return true;
            }
        }else {
            boolean isCanUse = false;
            Camera mCamera = null;
            try {
                mCamera = Camera.open();
                isCanUse = true;
            } catch (Exception e) {
                // 相机无法打开，视为不可用
            }

            if (isCanUse && mCamera != null) {
                mCamera.release();
            }
            return isCanUse;
        }
    }

    public static void shareLink(Context context, String title, String imageUrl, String content, String targetUrl, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(title);
        oks.setImageUrl(imageUrl);
        // 分享文本
        oks.setText(content);
        // 分享链接
        oks.setUrl(targetUrl);
        // 标题的网络链接
        oks.setTitleUrl(targetUrl);

        // 启动分享GUI
        if (listener != null) {
            // The callback is attached only when one is given. Without it, share results are not
            // reported back.
            oks.setCallback(listener);
        }
        oks.show(context);
    }

    public static void shareImage(Activity activity, Bitmap bitmap, String imagePath,PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        // A non-null bitmap takes precedence: it is saved as temp.jpg, and its path replaces
        // imagePath. Every call writes the same file name, so an earlier shared image is
        // overwritten. If saving fails, saveBitmap returns null and no image path is set.
        if (bitmap != null) {
            imagePath = CommonUtils.saveBitmap(bitmap, "temp" + ".jpg");
        }
        if(imagePath != null){
            oks.setImagePath(imagePath);
        }
        if (listener != null) {
            oks.setCallback(listener);
        }
        oks.show(activity);
    }
    /**
     * 将图片保存到本地
     *
     * @param bm
     *            ：图片bitmap
     * @param picname
     *            ：图片名称
     * @return
     */
    public static String saveBitmap(Bitmap bm, String picname) {
        if(bm == null) {
            return null;
        }
        // Images go to a VeeStore folder at the external storage root. mkdirs also creates any
        // missing parent folders.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VeeStore");
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(f, picname);
        try {
            // An existing file of that name is truncated and overwritten by the FileOutputStream
            // below.
            if (!f.exists())
                f.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(f));
            try {
                // The image is written as JPEG at quality 90. The inner finally closes the stream
                // even if compress or flush throws, and an IOException makes the method return
                // null instead of a path.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return f.getAbsolutePath();
    }

    public static String getImei(Context context){
        try {
            String imei = null;
            // getDeviceId throws SecurityException when the phone-state permission is missing.
            // That exception is caught and null is returned. A null TelephonyManager also yields
            // null.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei =  tm.getDeviceId();
            }
            return imei;
        } catch (SecurityException e) {
            LogUtils.debug(TAG, " getImei =" + e.toString());
        }
        return null;
    }

    public static String getDateOffset(long firstInstallTime, int offset) {
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date installDate = new Date(firstInstallTime);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(installDate);
        // Calendar is lenient by default, so a day past the month's end rolls over. An install
        // time on the 30th of a 31-day month with offset 5 gives the 4th of the next month, and a
        // negative offset moves the date back.
        currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH)+offset);
        Date currentDate = null;
        try {
            // Formatting and parsing back through yyyyMMdd drops the time of day. The result is
            // the shifted date as an eight-digit string in the default time zone.
            currentDate = currentDateFormat.parse(currentDateFormat.format(currentCalendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDateFormat.format(currentDate);
    }

    public static void addToHistory(String item, String key) {
        if(TextUtils.isEmpty(item)) {
            return;
        }
        // The history is stored as one comma-joined preference string under key.
        String[] entries = ValdaraApplication.getPreferences().getString(key,"").split(",");
        List<String> list = new ArrayList<String>(Arrays.asList(entries));
        if(list.size() > 0) {
            // An existing equal entry is removed, so the item moves to the front instead of
            // appearing twice.
            for(int i=0;i< list.size();i++) {
                if(item.equals(list.get(i))) {
                    list.remove(i);
                    break;
                }
            }
            list.add(0, item);
            // At most 10 entries are kept, and adding an 11th drops the last, oldest one. One
            // removal is enough because each call adds only one item.
            if(list.size() > 10) {
                list.remove(list.size()-1);
            }
            // Every entry is written with a trailing comma, so stored "a,b," plus item "c" becomes
            // "c,a,b,". When the string is read back, String.split drops the trailing empty piece.
            StringBuilder sb = new StringBuilder();
            for(int j=0;j< list.size();j++) {
                sb.append(list.get(j)+",");
            }
            ValdaraApplication.getPreferences().putString(key, sb.toString());
        } else {
            ValdaraApplication.getPreferences().putString(key, item+",");
        }
    }
    public static <T> List<List<T>> partitionList(List<T> list, int pageSize) {

        // The slices are subList views of the input, not copies, so changing the input's size
        // later invalidates them. pageSize must be positive for i to advance. Five items with
        // pageSize 2 give the ranges [0,2), [2,4) and [4,5).
        List<List<T>> listArray = new ArrayList<List<T>>();
        for (int i = 0; i < list.size();) {
            int index = i + pageSize;
            if (index < list.size()) {

                List<T> subList = list.subList(i, i + pageSize);
                listArray.add(subList);

            } else {

                List<T> subList = list.subList(i, list.size());
                listArray.add(subList);

            }
            i = index;
        }
        return listArray;
    }

    public static EthGetBalance getEthBalance(String senderAddress) {
        EthGetBalance balance = null;
        try {
            // send() waits on the calling thread for the node's answer about the latest block. Any
            // exception is printed and null is returned. A JSON-RPC error reply still comes back
            // as a response object.
            balance = ValdaraApplication.getWeb3j().ethGetBalance(senderAddress, DefaultBlockParameterName.LATEST)
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return balance;
    }

    /**
     * 获取Nonce
     */
    public static BigInteger getTransactionCount(String senderAddress) {
        // PENDING also counts transactions still waiting to be mined, so the nonce follows
        // unconfirmed sends from the same address. An IOException leaves the nonce at zero, and
        // other exceptions propagate to the caller.
        BigInteger nonce = BigInteger.ZERO;
        try {
            EthGetTransactionCount transactionCount = ValdaraApplication.getWeb3j().ethGetTransactionCount(
                    senderAddress, DefaultBlockParameterName.PENDING).send();
            nonce = transactionCount.getTransactionCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nonce;
    }

    public static int getVersionCode(Context context) {
        // Returns 0 when the package cannot be found.
        int versionCode = 0;
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isOldVersion(){
       // Any version code of this app below 10000 counts as old.
       return getVersionCode(ValdaraApplication.getInstance()) < 10000;
    }


    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * A cache of non-system packages, each stored as a map with the keys bundleId and versionCode.
     * It is filled once and reused while non-empty, so apps installed or removed after the first
     * call are not reflected.
     */
    public static List <HashMap<String,Object>> installedApps;
    public static List <HashMap<String,Object>> getInstalledApps(Context context) {
        if (installedApps == null || installedApps.size() == 0) {
            PackageManager p = context.getPackageManager();
            List<PackageInfo> packList = p.getInstalledPackages(0);
            installedApps = new ArrayList<>();
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                // FLAG_SYSTEM is a single bit, so the masked value is 0 for user-installed apps
                // and positive for system apps. Only user-installed apps are listed.
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    HashMap <String,Object> app=new HashMap<String,Object>();
                    app.put("bundleId",packInfo.packageName);
                    app.put("versionCode",packInfo.versionCode);
                    installedApps.add(app);
                }
            }
        }
        return installedApps;
    }

    public static HashMap<String,Integer> installedVersions;
    public static HashMap<String,Integer> getInstalledVersions(Context context,boolean forcePop){
        // Uses the same filter as getInstalledApps but keys the map by package name. forcePop
        // rebuilds the map so that newly installed or updated apps show up.
        if (installedVersions == null || installedVersions.size() == 0||forcePop) {
            PackageManager p = context.getPackageManager();
            List<PackageInfo> packList = p.getInstalledPackages(0);
            installedVersions = new HashMap<>();
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    installedVersions.put(packInfo.packageName,packInfo.versionCode);
                }
            }
        }
        return installedVersions;
    }


    /**
     * Unlike getVersionCode, these two methods pass NameNotFoundException on to the caller.
     */
    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pi.versionCode;
    }

    public static String getPackageName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pi.packageName;
    }

    public static void showConfirmDialog(final Activity activity, String title , String content, final OnItemClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton((R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClick(0, "");
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons report an empty value, so only the position tells them
                        // apart.
                        listener.onItemClick(1, "");
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
        // Taps outside the dialog no longer dismiss it. The back key still cancels it without
        // calling the listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.color_title_blue));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(12);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.color_grey));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(12);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.input_password_background);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        attributes.width = (int) (defaultDisplay.getWidth() * 0.8);
        alertDialog.getWindow().setAttributes(attributes);
    }

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            File file = new File(filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(context, "org.valdara.fileProvider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        // NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(intent);
    }

    /**
     * Dialog callback: position 0 is cancel and 1 is confirm in the dialogs above. value carries
     * the password text or an empty string.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String value);
    }
    /**
     * Receives the integer data field from an action report's response.
     */
    public interface OnResultListener {
        void onResult(int value);
    }
    public static void submitAction(String bundleId,String actionName,final OnResultListener listener) {
        // The body carries the user token (the guest id if none is stored), the app's bundle id,
        // the action name and the device IMEI. The IMEI is null when the permission is missing.
        String jb = ValdaraApplication.getNetworkUtils().buildBundleSceneBody(getUserToken(),bundleId,actionName,getImei(ValdaraApplication.getInstance()));
        LogUtils.info(TAG, "jb is" + jb);
        // The request is queued and runs asynchronously. The listener is called only on a
        // successful parse, after any refresh has been queued.
        ValdaraObjectRequest request = new ValdaraObjectRequest(
                Request.Method.POST, NetworkUtils.appBehaviorUrl, jb,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtils.info(TAG, "onResponse " + jsonObject.toString());
                        try {
                            int result = jsonObject.getInt("data");
                            // A positive data value queues a refresh of the token and contribution
                            // before the listener runs. Zero or negative values only reach the
                            // listener.
                            if (result > 0) {
                                refreshTokenAndContribution();
                            }
                            if(listener != null) {
                                listener.onResult(result);
                            }
                        } catch (JSONException e) {
                            // A response without an integer data field is only logged, and the
                            // listener is not called.
                            LogUtils.info(TAG, "exception " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the listener is not called.
                LogUtils.info(TAG, "onErrorResponse " + error);
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }

   public static void refreshTokenAndContribution(){
        // The GET URL is built from the current token. The response is applied only if a user is
        // logged in when it arrives.
        String url = ValdaraApplication.getNetworkUtils().buildContributionTokenUrl(getUserToken());
        LogUtils.info(CommonUtils.TAG, "updateTokenAndContribution url " + url);
        ValdaraObjectRequest request = new ValdaraObjectRequest(
                Request.Method.GET, url
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (getCurrentUser() == null) {
                        return;
                    }
                    // Both fields are read before either is set. A missing veeToken or
                    // contributionValue throws JSONException, which is logged, and the user stays
                    // unchanged.
                    double veeToken = jsonObject.getDouble("veeToken");
                    int contributionValue = jsonObject.getInt("contributionValue");
                    LogUtils.info(CommonUtils.TAG, "updateTokenAndContribution result " + veeToken + " contribution " + contributionValue);
                    getCurrentUser().setContributionValue(contributionValue);
                    // BigDecimal.valueOf keeps the double's shortest decimal text, e.g. 0.3 stays 0.3.
                    getCurrentUser().setValdaraToken(BigDecimal.valueOf(veeToken));
                    // 通知用户token和贡献值已更新
                    EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);

                } catch (JSONException e) {
                    LogUtils.info(CommonUtils.TAG, "exception " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.info(CommonUtils.TAG, "error = " + error.toString());
            }
        });

        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
    /**
     * These methods lock on the class, so they serialize with each other and with the counter
     * methods below.
     */
    public static synchronized void putTaskProgress(String key, int value) {
        if(taskProgress != null) {
            taskProgress.put(key, value);
        }
    }

    public static synchronized void removeTaskProgress(String key) {
        if(taskProgress != null && taskProgress.containsKey(key)) {
            taskProgress.remove(key);
        }
    }

    public static synchronized boolean hasTaskProgress(String key) {
        if(taskProgress != null && taskProgress.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    public static synchronized int getTaskProgress(String key) {
        if(taskProgress != null) {
            // A missing key makes get return null, and unboxing that to int throws
            // NullPointerException, so check hasTaskProgress first.
            return taskProgress.get(key);
        }
        return 0;
    }
    /**
     * 根据包名启动第三方app
     * @param packName 包名
     * @param context
     */
    public static void launchApp(String packName, Context context) {
        // A null context or an empty package name is ignored without any message.
        if (context == null || TextUtils.isEmpty(packName)) {
            return;
        }
        //开启直接包名跳转
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packName);

        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity. The user then sees a toast instead.
        if (launchIntent == null) {
            CommonUtils.showToast(R.string.app_no_exist, context.getApplicationContext());
        } else {
            context.startActivity(launchIntent);
        }
    }


    /**
     * 根据包名启动第三方app，并上报Open_App行为
     * @param packName 包名
     * @param activity
     */
    public static void openApp(final String packName, final Activity activity) {
        //开启直接包名跳转
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packName);

        if (launchIntent == null) {
            CommonUtils.showToast(R.string.app_no_exist, activity.getApplicationContext());
        } else {
            activity.startActivity(launchIntent);
            // openedActivity and the -1 result are set right after launching. Code that checks
            // openAppResult can then tell a pending report (-1) from the server's answer.
            CommonUtils.openedActivity = activity;
            openAppResult = -1;
            // submitAction already queues a refresh for a positive result before it calls this
            // listener, so a positive value here queues another one.
            CommonUtils.submitAction(packName, "Open_App", new OnResultListener() {
                @Override
                public void onResult(int value) {
                    openAppResult = value;
                    if (value > 0) {
                        refreshTokenAndContribution();
                    }
                }
            });
        }
    }

    public static String formatDateMinute(long timestamp) {
        // Takes milliseconds. DateFormat.format accepts the boxed Long as a time value and formats
        // it in the default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(timestamp);
    }

    public static String formatDateSecond(long timestamp) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Takes seconds and multiplies by 1000 to get milliseconds, unlike the other three
        // formatters here.
        return formatter.format(timestamp*1000);
    }

    public static String formatSlashDate(long timestamp){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(timestamp);
    }

    public static String formatDotDate(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return formatter.format(timestamp);
    }


    public static String formatRelativeTime(Context context, String dateTime, String formatString) {
        String result = "";
        if(dateTime != null) {
            try {
                // A null formatString falls back to yyyy/MM/dd HH:mm. A dateTime that does not fit
                // the pattern throws ParseException, which is caught below and leaves the empty
                // result.
                if(formatString == null) {
                    formatString = "yyyy/MM/dd HH:mm";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(formatString);
                Date time = sdf.parse(dateTime);  // publish last time

                Date today = new Date();  // current time
                SimpleDateFormat year = new SimpleDateFormat("yyyy");
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format_today = new SimpleDateFormat(
                        "yyyy年MM月dd日");
                // Formatting and then parsing today with yyyy gives midnight on the first day of
                // this year, and with yyyy-MM-dd gives midnight today, both in the default zone.
                Date thisYear = year.parse(year.format(today));
                Date this_year = new Date(thisYear.getTime());
                Date thisDay = day.parse(day.format(today));
                Date this_today = new Date(thisDay.getTime());

                long oneDay = 86400000;
                // Midnight yesterday, found by subtracting 24 hours from today's midnight.
                Date today_yester = new Date(this_today.getTime() - oneDay);

                if (time != null) {
                    SimpleDateFormat format_yester = new SimpleDateFormat(
                            "MM月dd日");
                    long diff_ms = today.getTime() - time.getTime();

                    if (time.before(this_year)) {
                        result = format_today.format(time);
                    } else {

                        long minute_ms = 60000;
                        long hour_ms = 3600000;

                        // A difference under a minute shows the just-now string. A future time
                        // also lands here, because its difference is negative.
                        if (diff_ms < minute_ms){
                            result = context.getResources().getString(R.string.time_ago);
                        } else if (diff_ms < hour_ms) {
                            // The integer division happens before Math.ceil, so the value is
                            // floored: 150000 ms gives 2 minutes, not 3.
                            result = (int) Math.ceil(diff_ms / minute_ms) + context.getResources().getString(R.string.time_min);
                        } else {
                            // From one hour on, times since today's midnight show whole hours, so
                            // 5400000 ms floors to 1. Times from yesterday's midnight up to
                            // today's midnight show the yesterday string plus HH:mm.
                            if (diff_ms < oneDay && time.after(this_today)) {
                                result = (int) Math.ceil(diff_ms / hour_ms) + context.getResources().getString(R.string.time_hour);
                            } else if (time.after(today_yester)
                                    && time.before(this_today)) {
                                SimpleDateFormat format_hms = new SimpleDateFormat(
                                        "HH:mm");
                                result = context.getResources().getString(R.string.time_yesterday) + " "
                                        + format_hms.format(time);
                            } else {
                                // 其他情况保留原始时间字符串
                                result = dateTime;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String formatTimeAgo(long then) {
        long now = System.currentTimeMillis();
        // A future time, or any difference under an hour, shows 刚刚.
        if(now <= then) {
            return "刚刚";
        }
        long diff = now -then;
        if(diff < 60*60*1000) {
            return "刚刚";
        }
        // Hours are floored to whole numbers, so 90 minutes gives 1小时前. From 24 hours on the
        // result is whole days, so 50 hours gives 2天前.
        if(diff >= 60*60*1000 && diff < 24*60*60*1000) {
            return diff/(60*60*1000)+"小时前";
        }
        return diff/(24*60*60*1000)+"天前";
    }

    /**
     * 将list中的字符串使用某个字符链接起来 <br/>
     *
     * @param list      要链接的字符串集合
     * @param separator 链接字符
     */
    public static String joinList(List list, String separator) {
        // Every element, including the last, is followed by the separator, and the substring keeps
        // the whole text, so ["a","b"] with "," gives "a,b,". Elements are appended through
        // String.valueOf, so a null element shows as "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, sb.toString().length());
    }

    /**
     * 字符串按regex(正则)分割 成列表
     * @param str
     * @param regex
     * @return
     */
    public static List<String> splitString(String str, String regex){
        // regex is a regular expression, so "." or "|" must be escaped to split on them literally.
        // Trailing empty strings are dropped. The returned list is fixed-size, so add and remove
        // throw UnsupportedOperationException.
        return Arrays.asList(str.split(regex));
    }

    public static boolean isAppInForeground(Activity activity){
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        String mPackageName ="org.valdara";
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Only the process named exactly "org.valdara" is matched. Visible counts as foreground
            // along with foreground itself.
            if (appProcess.processName.equals(mPackageName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;

    }

    public static void openAdItem(AdItem item, Context context) {
        Intent intent = new Intent();
        // contentType picks the target screen: 2 and 12 open the in-app browser with the full ad
        // details, 1 opens the app detail page, and 3, 4, 5, 6, 8 or 9, and 11 open their own
        // screens. Any other type returns without starting anything.
        if(item.getContentType() == 2 || item.getContentType() == 12) {
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("id", item.getStoreApplicationId());
            intent.putExtra("url", item.getExternalLink());
            intent.putExtra("title", item.getAdName());
            intent.putExtra("icon", item.getAdLogo());
            intent.putExtra("type", "WEB_APP");
            intent.putExtra("packageName", item.getBundleId());
            intent.putExtra("kernel", item.getAdKernelDesc());
            intent.putExtra("desc", item.getAdKernelDesc());
            intent.putExtra("contentType", item.getContentType());
            String tokenUrl = item.getTokenUrl();
            // tokenUrl is added only when it is non-empty, so otherwise the receiving screen gets
            // no such extra at all.
            if(!TextUtils.isEmpty(tokenUrl)) {
                intent.putExtra("tokenUrl", tokenUrl);
            }
        } else if(item.getContentType() == 1) {
            intent.setClass(context, AppDetailActivity.class);
            if(item.getApplication() != null) {
                intent.putExtra("appitem", item.getApplication());
            }
        } else if(item.getContentType() == 3) {
            intent.setClass(context, PlusMemberActivity.class);
        } else if(item.getContentType() == 4) {
            intent.setClass(context, RechangeActivity.class);
        } else if(item.getContentType() == 5) {
            intent.setClass(context, AlbumDetailActivity.class);
            intent.putExtra("id", item.getStoreApplicationId());
        } else if(item.getContentType() == 6) {
            String tokenUrl = item.getTokenUrl();
            intent.setClass(context, AgentWebViewActivity.class);
            intent.putExtra("url", item.getExternalLink());
            if(!TextUtils.isEmpty(tokenUrl)) {
                intent.putExtra("tokenUrl", tokenUrl);
            }
        } else if(item.getContentType() == 8 || item.getContentType() == 9) {
            intent.setClass(context, AppActivity.class);
            // The content type itself is passed along, so one screen serves both 8 and 9.
            intent.putExtra("type", item.getContentType());
        } else if(item.getContentType() == 11) {
            intent.setClass(context, CityParnterActivity.class);
            intent.putExtra("url", item.getExternalLink());
        } else {
            return;
        }
        context.startActivity(intent);
    }

    public static JSONObject mergeJson(JSONObject json1, JSONObject json2) throws JSONException {
        Iterator<String> it = json2.keys();
        while (it.hasNext()) {
            String key = it.next();
            // Copies every key of json2 into json1, overwriting duplicates. optString turns each
            // value into text, so the number 5 arrives as "5" and a nested object arrives as its
            // JSON text. json1 is changed in place and also returned.
            json1.put(key, json2.optString(key));
        }
        return json1;
    }
    public static String trimTrailingZeros(String value) {
        String resultValue = value;
        // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros
        // and ".50" is left as is. "1.500" becomes "1.5", and "2.000" becomes "2." and then "2".
        // Although +? is reluctant, the $ anchor makes it match the whole run of trailing zeros.
        if(value.indexOf(".") > 0){
            resultValue = resultValue.replaceAll("0+?$", "");//去掉多余的0
            resultValue = resultValue.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return resultValue;
    }
    /**
     * Merge two JSONArrays into one JSONArray.
     * @param ja1 JSONArray
     * @param ja2 JSONArray
     * @return JSONArray
     */
    public static JSONArray mergeJsonArrays(JSONArray ja1, JSONArray ja2) {
        // Both arrays are turned back into text, joined into one "[...]" string and parsed again.
        // The comma between the two parts is added only when both arrays are non-empty. Every
        // element must be a JSONObject: any other element, or a null array, ends in the catch, and
        // null is returned. The input arrays are not modified.
        StringBuffer sb = new StringBuffer();
        try {
            int je1 = ja1.length();
            for (int i=0; i<je1; i++) {
                JSONObject jo = (JSONObject) ja1.get(i);
                if (i == je1-1) {
                    sb.append(jo.toString());
                } else {
                    sb.append(jo.toString()).append(",");
                }
            }

            int je2 = ja2.length();
            if (je2 > 0 && ja1.length() > 0) {
                sb.append(",");
            }
            for (int i=0; i<je2; i++) {
                JSONObject jo = (JSONObject) ja2.get(i);
                if (i == je2-1) {
                    sb.append(jo.toString());
                } else {
                    sb.append(jo.toString()).append(",");
                }
            }
            sb.insert(0, "[").append("]");
            return new JSONArray(sb.toString());
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * 提取图片标签集合<img.../>
     *
     * @param htmlStr
     * @return
     */
    public static Set<String> extractImgTags(String htmlStr) {
        Set<String> imgTagSet = new HashSet<>();
        // Matching ignores case. Each match's full text, from <img up to a closing >, is
        // collected, and the set keeps one copy of repeated identical tags. Since . does not match
        // line breaks, a tag split across lines is not found.
        String reg = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
        Pattern p_img = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher m_img = p_img.matcher(htmlStr);
        while (m_img.find()) {
            imgTagSet.add(m_img.group());
        }
        return imgTagSet;
    }


    /**
     * 移除 img标签
     *
     * @param htmlStr
     * @return
     */
    public static String removeImgTags(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            return htmlStr;
        }
        Set<String> imgTagSet = extractImgTags(htmlStr);
        if (imgTagSet == null || imgTagSet.size() == 0) {
            return htmlStr;
        }
        // Each distinct tag text is removed everywhere it occurs, which is why a set of texts is
        // enough.
        for (String imgTag : imgTagSet) {
            htmlStr = htmlStr.replace(imgTag, "");
        }
        return htmlStr;
    }

    /**
     * offsetCounter moves in steps of 1000 and requestCounter in steps of 1. The synchronized
     * methods below read and change them under the class lock.
     */
    public static int offsetCounter;
    public static int requestCounter;
    public static synchronized int getOffsetCounter() {
        return offsetCounter;
    }

    public static synchronized int getRequestCounter() {
        return requestCounter;
    }

    public static synchronized void increaseOffset() {
        offsetCounter = offsetCounter + 1000;
    }

    public static synchronized void decreaseOffset() {
        offsetCounter = offsetCounter - 1000;
    }

    public static synchronized void increaseRequestCounter() {
        requestCounter = requestCounter + 1;
    }

    public static String getDefaultLogoUrl() {
        return "https://img.store.example/app/logo/logo.png";
    }

}
