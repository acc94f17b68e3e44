/*
 * Turns each connectivity broadcast into one listener call. It asks ConnectivityManager for the
 * active network and passes that network's type, or -1 when there is none or it is not connected.
 * setListener must run before the first broadcast, because onReceive calls the listener without a
 * check.
 */
package org.valdara.ValdaraBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.valdara.ValdaraUI.ValdaraActivity.BroadcastReceiverActivity;

/**
 * 网络变化的广播：把当前网络类型交给监听器，ConnectivityManager.TYPE_MOBILE (0)、TYPE_WIFI (1)
 * 等，没有网络时为 -1。
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    private BroadcastReceiverActivity.OnNetChangeListener listener;

    public void setListener(BroadcastReceiverActivity.OnNetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also gives -1.
        listener.onNetChange(info != null && info.isConnected() ? info.getType() : -1);
    }
}
