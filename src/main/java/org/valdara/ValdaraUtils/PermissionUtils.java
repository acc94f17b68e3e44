/*
 * Checks and requests Android runtime permissions in groups, each with its own request code. Below
 * API 23 (M) permissions are granted at install time, so request methods return at once and has
 * methods return true. requestPermissions only shows the system prompt. The answer arrives later
 * in the activity's onRequestPermissionsResult with the code used here, so grants should be
 * checked there, not right after requesting.
 */
package org.valdara.ValdaraUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    private static String tag = "PermissionUtils";
    /**
     * Both are requested, but only WRITE_EXTERNAL_STORAGE is checked first.
     */
    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static String[] phonePermissions = {
            "android.permission.READ_PHONE_STATE"};

    /**
     * Both are requested, but only ACCESS_WIFI_STATE is checked first.
     */
    private static String[] netPermissions = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"};

    private static String[] cameraPermissions = {
            "android.permission.CAMERA"};

    private static String[] installPermissions = {
            "android.permission.REQUEST_INSTALL_PACKAGES"};

    private static String[] shortcutPermissions = {
            "com.android.launcher.permission.INSTALL_SHORTCUT"};

    /**
     * Both are requested whenever either one is missing.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static String[] contactsPermissions = {
            "android.permission.READ_CONTACTS"};

    /**
     * Request code 1. Exceptions from the check or request are printed and swallowed, so the
     * caller sees none.
     */
    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            // The logged value is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
            LogUtils.debug(tag, "verifyStoragePermissions permission = " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(tag, "requestPermissions");
                ActivityCompat.requestPermissions(activity, storagePermissions, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 2.
     */
    public static void requestPhonePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE");
            LogUtils.debug(tag, "verifyPhonePermissions permission = " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(tag, "requestPermissions");
                ActivityCompat.requestPermissions(activity, phonePermissions, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 3.
     */
    public static void requestNetPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_WIFI_STATE");
            LogUtils.debug(tag, "verifyNetPermissions permission = " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(tag, "requestPermissions");
                ActivityCompat.requestPermissions(activity, netPermissions, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 4.
     */
    public static void requestCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA");
            LogUtils.debug(tag, "verifyCameraPermissions permission = " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(tag, "requestPermissions");
                ActivityCompat.requestPermissions(activity, cameraPermissions, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 8; unlike the other request methods it logs nothing.
     */
    public static void requestContactsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, contactsPermissions, 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 7; it asks when fine or coarse location is missing.
     */
    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarsePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            LogUtils.debug(tag, "verifyNetPermissions permission = " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED || coarsePermission != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(tag, "requestPermissions");
                ActivityCompat.requestPermissions(activity, locationPermissions, 7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both fine and coarse location are granted. Unlike the request methods, these
     * checks have no try/catch.
     */
    public static boolean hasLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED || coarsePermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * True when READ_CONTACTS is granted.
     */
    public static boolean hasContactsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS");
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, matching requestStoragePermission.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when CAMERA is granted.
     */
    public static boolean hasCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }
}
