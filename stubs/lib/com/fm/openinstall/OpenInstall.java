/*
 * Stand-in for the OpenInstall SDK (com.fm.openinstall), which no registry serves. Install
 * attribution is an outside service: this reports only what the Intent that launched the app's
 * first screen carries, the "channel" and "data" query parameters of its URI (or extras of those
 * names), and nothing when it carries neither.
 */
package com.fm.openinstall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    private static Intent launchIntent;

    /** Remembers the Intent of the first screen that the app creates from now on. */
    public static void init(Context context) {
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                launchIntent = activity.getIntent();
                app.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void getInstall(AppInstallAdapter adapter) {
        if (launchIntent == null) {
            return;
        }
        String channel = value(launchIntent, "channel");
        String data = value(launchIntent, "data");
        if (channel != null || data != null) {
            adapter.onInstall(new AppData(channel, data));
        }
    }

    private static String value(Intent intent, String name) {
        Uri uri = intent.getData();
        String value = uri != null && uri.isHierarchical() ? uri.getQueryParameter(name) : null;
        return value != null ? value : intent.getStringExtra(name);
    }
}
