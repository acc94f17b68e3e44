/*
 * Stand-in for Mob's MobSDK (com.mob), which no registry serves. The share service is an outside
 * service: init only keeps the application context; sharing goes to Android's share sheet
 * (see cn.sharesdk.onekeyshare.OnekeyShare).
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }
}
