/*
 * Gates logcat output behind one static threshold compared with android.util.Log priorities.
 */
package org.valdara.ValdaraUtils;

import android.util.Log;

public class LogUtils {
    /**
     * ERROR (6) is above every gate below, so nothing is logged by default; VERBOSE enables all
     * three methods.
     */
    public static int logLevel = Log.ERROR;

    /**
     * Each method needs a level one step below its own priority; debug and info drop null
     * messages.
     */
    public static void debug(String tag, String msg) {
        if (logLevel <= Log.VERBOSE) {
            if(msg != null){
                Log.d(tag, msg);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            if(msg != null){
                Log.i(tag, msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.e(tag, msg);
        }
    }
}
