package org.valdara;

import com.hyphenate.chat.ChatClient;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.services.BaseFileServiceUIGuard;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.message.ChatAccountManager;

/**
 * Android starts the app in a new process; Robolectric creates a new Application for each test but
 * keeps the classes it loaded, and with them their static fields. Before each application is
 * created this clears what a new process would not hold: LeakCanary's installed watcher (it refuses
 * a second install), the session the app keeps in CommonUtils, the helpdesk chat's account and the
 * helpdesk stand-in's sign-in, which live in memory, and FileDownloader's connection to the download
 * service of an earlier application (the app would send its downloads there and bind no other).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LeakCanaryInternals.installedRefWatcher = null;
        CommonUtils.userToken = null;
        CommonUtils.setCurrentUser(null);
        forget(ChatAccountManager.class, null, "instance");
        forget(ChatClient.class, ChatClient.getInstance(), "currentUser");
        if (FileDownloadHelper.getAppContext() != null) {
            forget(BaseFileServiceUIGuard.class, read(FileDownloadServiceProxy.class, FileDownloadServiceProxy.getImpl(), "handler"), "service");
        }
    }

    /** Reads a private field. */
    private static Object read(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a private field to null: state that has no public reset. */
    private static void forget(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
