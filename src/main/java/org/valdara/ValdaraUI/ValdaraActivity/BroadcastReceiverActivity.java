/*
 * Base activity that, from onCreate to onDestroy, turns package and connectivity broadcasts into
 * local updates and takes device orientation readings. A timer re-registers the accelerometer and
 * magnetic sensors one second after creation and then every five seconds. Each sensor event
 * recomputes the orientation, and the first non-zero result is stored as a comma-separated string,
 * after which the listeners are removed until the next tick. installComplete and replaceComplete
 * clean up the download bookkeeping only for packages that have a recorded task progress and then
 * notify the application, while uninstallComplete only posts an EventBus event.
 */
package org.valdara.ValdaraUI.ValdaraActivity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.valdara.R;
import org.valdara.ValdaraBroadcastReceiver.InstallBroadcastReceiver;
import org.valdara.ValdaraBroadcastReceiver.NetWorkBroadcastReceiver;
import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraLogic.ValdaraObjectRequest;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.ValdaraUtils.DownloadTaskManager;
import org.valdara.ValdaraUtils.EventDispatcher;
import org.valdara.ValdaraUtils.LogUtils;
import org.valdara.ValdaraUtils.NetworkUtils;
import org.valdara.ValdaraWidget.DownloadButton;

/**
 * Base activity that holds the package and connectivity receivers for its whole lifetime. It also
 * samples device orientation into ValdaraObjectRequest.sensor. Subclasses override onNetEvent.
 */
public class BroadcastReceiverActivity extends FragmentActivity{

    private BroadcastReceiver mInstallReceiver;
    private NetWorkBroadcastReceiver mNetWorkReceiver;
    private OnNetChangeListener listener;



    private String TAG = "BroadcastReceiverActivity";

    protected boolean isAnyInstallComplete = false;
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetic;

    /**
     * One listener instance serves both sensors, so the single unregisterListener call in
     * unregisterSensor removes both.
     */
    private MySensorEventListener mListener;

    /**
     * Each array holds the latest reading of its sensor; calculateOrientation always combines the
     * two most recent arrays.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];

    /**
     * Scheduled in onCreate and cancelled in onDestroy; its task runs on the timer's own thread.
     */
    private Timer timer = new Timer();

    private long lastSample = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_reveiver);
        registerBroadcastReceiver();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mListener = new MySensorEventListener();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                registerSensor();
            }
        };
        // The first run comes after 1000 ms and then every 5000 ms, so a fresh orientation reading
        // is attempted about every five seconds.
        timer.schedule(task, 1000, 5000);
    }


    class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values;
            }
            // Recomputed on each event from either sensor, using the newest stored values of both.
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    private void registerSensor() {
        lastSample = System.currentTimeMillis();
        mSensorManager.registerListener(mListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mListener, magnetic, SensorManager.SENSOR_DELAY_UI);
    }

    private void unregisterSensor(){
        mSensorManager.unregisterListener(mListener);
    }


    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        // The inclination matrix is not needed, so null is passed; getOrientation then fills in
        // azimuth, pitch and roll in radians.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        long timeNow = System.currentTimeMillis(); //获取当前时间
        // A result of all zeros is not stored and the listeners stay registered; any non-zero
        // angle ends sampling until the timer registers them again.
        if(0.0f != Math.abs(values[0])
                || 0.0f != Math.abs(values[1])
                || 0.0 != Math.abs(values[2])){
            unregisterSensor();
            ValdaraObjectRequest.sensor = values[0] + "," + values[1] + "," + values[2];
        }
    }


    /**
     * 注册应用安装的Receiver用于监测是否安装成功
     */
    private void registerBroadcastReceiver() {
        // The receiver gets only a weak reference, so it does not keep this activity alive.
        mInstallReceiver = new InstallBroadcastReceiver(new WeakReference<BroadcastReceiverActivity>(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry the package name in a package: data URI, so the filter needs
        // this scheme to match them.
        filter.addDataScheme("package");
        registerReceiver(mInstallReceiver, filter);

        mNetWorkReceiver = new NetWorkBroadcastReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes are forwarded to onNetEvent, which subclasses override; the default
        // does nothing.
        listener = new OnNetChangeListener() {
            @Override
            public void onNetChange(int type) {
                onNetEvent(type);
            }
        };
        mNetWorkReceiver.setListener(listener);
        registerReceiver(mNetWorkReceiver, filter1);
    }

    protected void onNetEvent(int type) {

    }

    public interface OnNetChangeListener{
        void onNetChange(int type);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the sensors are unregistered, so no later tick registers
        // them again.
        timer.cancel();
        unregisterSensor();
        unRegisterBroadcast();
        super.onDestroy();
    }

    private void unRegisterBroadcast(){
        // The listener is detached before unregistering, so the receiver no longer refers back to
        // this activity.
        mNetWorkReceiver.setListener(null);
        unregisterReceiver(mInstallReceiver);
        unregisterReceiver(mNetWorkReceiver);
    }


    /**
     * Returns early for packages with no task progress entry, so those get no toast, cleanup,
     * application notice or DownloadEvent.
     */
    public void installComplete(String packageName) {
        if (!CommonUtils.hasTaskProgress(packageName)) {
            return;
        }
        CommonUtils.showToast(packageName + " setup success", this);
        DownloadTaskManager.getInstance().removeModel(CommonUtils.getTaskProgress(packageName));
        CommonUtils.removeTaskProgress(packageName);
        CommonUtils.getInstalledVersions(getApplicationContext(), true);
        DownloadTaskManager.getInstance().reloadModels();


        ValdaraApplication zoneApp = ValdaraApplication.getInstance();
        if (null != zoneApp) {
            zoneApp.notifyCompletion(packageName, false);
        }
        DownloadButton.DownloadEvent event = new DownloadButton.DownloadEvent();
        event.packageName = packageName;
        event.action = 1;
        EventBus.getDefault().post(event);
    }

    /**
     * Does the same cleanup as installComplete, but passes true to notifyCompletion and posts no
     * DownloadEvent.
     */
    public void replaceComplete(String packageName) {
        if (!CommonUtils.hasTaskProgress(packageName)) {
            return;
        }
        CommonUtils.showToast(packageName + " setup success", this);
        DownloadTaskManager.getInstance().removeModel(CommonUtils.getTaskProgress(packageName));
        CommonUtils.removeTaskProgress(packageName);
        CommonUtils.getInstalledVersions(getApplicationContext(), true);
        DownloadTaskManager.getInstance().reloadModels();

        ValdaraApplication zoneApp = ValdaraApplication.getInstance();
        if (null != zoneApp) {
            zoneApp.notifyCompletion(packageName, true);
        }
    }

    /**
     * Posts action 2 for any removed package, with no task progress check.
     */
    public void uninstallComplete(String packageName) {
        DownloadButton.DownloadEvent event = new DownloadButton.DownloadEvent();
        event.packageName = packageName;
        event.action = 2;
        EventBus.getDefault().post(event);
    }

    /**
     * Reports an Install_App behavior by PUT; with no current user the token is an empty string,
     * and errors are only logged.
     */
    protected void submitBehavior(String packageName) {
        String authToken = "";
        if (null != CommonUtils.getCurrentUser()) {
            authToken = CommonUtils.getCurrentUser().getUserToken();
        }
        String body = ValdaraApplication.getNetworkUtils().buildBehaviorBody(authToken, CommonUtils.getImei(getApplicationContext()), "Install_App", packageName);
        LogUtils.debug(TAG, " install info = " + body.toString() + "url = " + NetworkUtils.behaviorUrl);
        ValdaraObjectRequest request = new ValdaraObjectRequest(Request.Method.PUT, NetworkUtils.behaviorUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, " result = " + response.toString());
                // On success, listeners of MSG_USER_GET_COMPLETE are notified.
                EventDispatcher.notify(EventDispatcher.MSG_USER_GET_COMPLETE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug(TAG, "VolleyError  = " + error.toString());
            }
        });
        ValdaraApplication.getNetworkUtils().addRequest(request);
    }
}
