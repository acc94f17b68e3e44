package org.valdara;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.valdara.ValdaraUtils.CommonUtils;

/**
 * Android starts the app in a new process; Robolectric creates a new Application for each test but
 * keeps the classes it loaded, and with them their static fields. Before each application is
 * created this clears what a new process would not hold: LeakCanary's installed watcher (it refuses
 * a second install) and the session the app keeps in CommonUtils.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LeakCanaryInternals.installedRefWatcher = null;
        CommonUtils.userToken = null;
        CommonUtils.setCurrentUser(null);
    }
}
