/*
 * Sets up process-wide state when Android creates the Application: static helpers, third-party
 * SDKs, a web3j client and a wallet data directory, all read through static getters. onCreate runs
 * initLibraries before initServices, so the instance and web3j fields are still null while the
 * libraries start. The class also holds two install listeners and forwards completion events to
 * one of them.
 */
package org.valdara.ValdaraLogic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.fm.openinstall.OpenInstall;
import com.liulishuo.filedownloader.FileDownloader;
import com.mob.MobSDK;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zzhoujay.richtext.RichText;

import java.io.File;

import org.valdara.ValdaraUtils.ActivityStack;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraUtils.PreferenceHelper;
import org.valdara.ValdaraUtils.StorageHelper;
import org.valdara.message.ChatAccountManager;
import org.valdara.message.MessageManager;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.http.HttpService;

public class ValdaraApplication extends Application {

    /**
     * Assigned in initServices, not at construction, so it stays null until onCreate reaches that
     * step.
     */
    public static ValdaraApplication instance;
    private static PreferenceHelper preferences;
    private static StorageHelper cacheManager;
    private static NetworkUtils networkUtils;

    /**
     * Absolute path chosen in initServices; it stays null if the chosen directory does not exist.
     */
    public static String dataDir;


    public static PreferenceHelper getPreferences() {
        return preferences;
    }

    public static StorageHelper getCacheManager() {
        return cacheManager;
    }

    public static NetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    /**
     * Returns dataDir, so it is null until initServices has found an existing directory.
     */
    public static String getWalletDir() {
        return dataDir;
    }

    public static Web3j getWeb3j() {
        return web3j;
    }

    public static ValdaraApplication getInstance() {
        return instance;
    }

    /**
     * Built once in initServices against NetworkUtils.ethNodeUrl; null before that.
     */
    public static Web3j web3j;

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: initLibraries runs first, so any code it reaches that calls getInstance
        // or getWeb3j sees null.
        initLibraries();
        initServices();
    }

    public void initLibraries() {
        // The static helpers are replaced on each onCreate, and other classes read them through
        // the getters above.
        preferences = new PreferenceHelper(this, "Valdara");
        cacheManager = StorageHelper.getInstance(this);
        networkUtils = new NetworkUtils(this);

        ActivityStack.getInstance().init(this);

        EventDispatcher.init(this);

        FileDownloader.setupOnApplicationOnCreate(this);

        RichText.initCacheDir(this);

        MobSDK.init(this);

        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng",UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET");
        // Turns off MobclickAgent's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);

        registerPush();

        // In LeakCanary's analyzer process the method returns here. Everything above has already
        // run there, but the chat account and message managers are set up only in other processes.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);

        ChatAccountManager.init(this);
        MessageManager.getInstance().init(this);
    }

    private void registerPush(){
        // A successful registration is only logged; the failure callback does nothing.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.info("ValdaraApp", "umeng register success "+s);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    public void initServices() {
        instance = this;
        web3j = Web3j.build(new HttpService(NetworkUtils.ethNodeUrl));

        // Prefer the external documents directory unless external storage is removable and not mounted
        String state = Environment.getExternalStorageState();
        // Uses the external documents directory when external storage is mounted or is not
        // removable, and the internal files directory otherwise. Either way dataDir is set only if
        // that directory exists.
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
            File f = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (f != null && f.exists())
                dataDir = f.getAbsolutePath();

        } else {
            File f = getFilesDir();
            if (f != null && f.exists())
                dataDir = f.getAbsolutePath();
        }
        // OpenInstall is initialised only in the process whose name equals the package name.
        if(isMainProcess())
            OpenInstall.init(this);

        // Debuggable builds get log level 2 and all others get 5; what the levels mean is defined
        // in LogUtils.
        if(isDebuggable(this))
            LogUtils.logLevel = 2;
        else
            LogUtils.logLevel = 5;

    }

    /**
     * Finds this pid among the running processes and compares that process's name with the package
     * name. It returns false if the pid is not listed.
     */
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess :
                mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }
    /**
     * One slot per kind of operation; setCallback and clearCallback pick the slot with the replace
     * flag.
     */
    private InstallListener installCallback, replaceCallback;

    public boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags; a null ApplicationInfo counts as
        // not debuggable.
        return (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }


    public void setCallback(boolean replace, InstallListener callback) {
        if (replace) {
            this.replaceCallback = callback;
        } else {
            this.installCallback = callback;
        }
    }

    public void clearCallback(boolean replace) {
        if (replace) {
            this.replaceCallback = null;
        } else {
            this.installCallback = null;
        }
    }

    /**
     * Empties the activity stack first, then unregisters this application from it.
     */
    public void resetAppState() {
        ActivityStack.getInstance().clear();
        ActivityStack.getInstance().unregister(this);
    }

    /**
     * The replace flag chooses which listener method is called. The listener itself is chosen by
     * presence: installCallback is tried first, and replaceCallback only when installCallback is
     * null, whatever flag is passed. At most one listener is notified.
     */
    public void notifyCompletion(String packageName, boolean replace) {
        if (replace) {
            if (installCallback != null) {
                installCallback.onReplaceCompleted(packageName);
            } else if (replaceCallback != null) {
                replaceCallback.onReplaceCompleted(packageName);
            }
        } else {
            if (installCallback != null) {
                installCallback.onInstallCompleted(packageName);
            } else if (replaceCallback != null) {
                replaceCallback.onInstallCompleted(packageName);
            }
        }
    }

    public interface InstallListener {
        void onInstallCompleted(String packageName);

        void onReplaceCompleted(String packageName);
    }


}
