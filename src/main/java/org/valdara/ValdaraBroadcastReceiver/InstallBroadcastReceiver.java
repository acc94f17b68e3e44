/*
 * Routes package broadcasts to a BroadcastReceiverActivity that is held only through a weak
 * reference. onReceive takes the package name from the intent's data and calls one of three
 * activity callbacks, chosen by the action and the EXTRA_REPLACING flag.
 */
package org.valdara.ValdaraBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import org.valdara.ValdaraUI.ValdaraActivity.BroadcastReceiverActivity;

/**
 * 应用安装、覆盖安装和卸载的广播，转给注册它的 BroadcastReceiverActivity。覆盖安装时系统还会发带
 * EXTRA_REPLACING 的卸载和安装广播，这两个不当作单独的卸载或安装。
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {

    /**
     * Weak so the receiver does not keep a closed activity alive; once it has been collected,
     * onReceive drops every broadcast.
     */
    private final WeakReference<BroadcastReceiverActivity> activityRef;

    public InstallBroadcastReceiver(WeakReference<BroadcastReceiverActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastReceiverActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            activity.installComplete(packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            activity.replaceComplete(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            activity.uninstallComplete(packageName);
        }
    }
}
