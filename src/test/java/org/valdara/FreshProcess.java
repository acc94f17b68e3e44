package org.valdara;

import com.hyphenate.chat.ChatClient;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.valdara.ValdaraUtils.CommonUtils;
import org.valdara.message.ChatAccountManager;

/**
 * Android starts the app in a new process; Robolectric creates a new Application for each test but
 * keeps the classes it loaded, and with them their static fields. Before each application is
 * created this clears what a new process would not hold: LeakCanary's installed watcher (it refuses
 * a second install), the session the app keeps in CommonUtils, and the helpdesk chat's account and
 * the helpdesk stand-in's sign-in, which live in memory.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LeakCanaryInternals.installedRefWatcher = null;
        CommonUtils.userToken = null;
        CommonUtils.setCurrentUser(null);
        forget(ChatAccountManager.class, null, "instance");
        forget(ChatClient.class, ChatClient.getInstance(), "currentUser");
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
