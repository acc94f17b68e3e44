/*
 * Gates android.util.Log calls by LEVEL: a call logs only when LEVEL is at or below its severity.
 * The default NOTHING (6) is above every severity, so all output is off; with LEVEL set to WARN,
 * only w and e log.
 */
package org.valdara.ValdaraUtils;

import android.util.Log;

public class LogUtil {
    public static final int VERBOSE = 1;

    public static final int DEBUG = 2;

    public static final int INFO = 3;

    public static final int WARN = 4;

    public static final int ERROR = 5;

    public static final int NOTHING = 6;

    public static int LEVEL = NOTHING;

    public static void v(String tag, String msg) {
        if (LEVEL <= VERBOSE)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LEVEL <= DEBUG)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LEVEL <= INFO)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LEVEL <= WARN)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LEVEL <= ERROR)
            Log.e(tag, msg);
    }
}
