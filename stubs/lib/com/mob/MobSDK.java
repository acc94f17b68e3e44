/*
 * Stand-in for Mob's MobSDK (com.mob), which no registry serves. The share service is an outside
 * service: init has nothing to set up; sharing goes to Android's share sheet
 * (see cn.sharesdk.onekeyshare.OnekeyShare).
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
