/*
 * Keeps the app's live activities, oldest first, once init has registered the shared instance for
 * the Application's lifecycle callbacks. Entries are added on create and removed on destroy.
 * popActivity and clear finish activities from the list. The methods that touch the list are
 * synchronized.
 */
package org.valdara.ValdaraUtils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, kept from the Application's lifecycle callbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * The single shared instance; init must be called before the list starts filling.
     */
    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    /**
     * Finishes the newest activity.
     */
    public synchronized void popActivity() {
        if (!activities.isEmpty()) {
            // The activity is removed right away, so a second call finishes the next one even
            // before onActivityDestroyed runs; that later removal then finds nothing to remove.
            activities.remove(activities.size() - 1).finish();
        }
    }

    /**
     * Finishes every activity.
     */
    public synchronized void clear() {
        // Iterates over a copy, since finish() returns before onActivityDestroyed changes the
        // list; the list is then emptied at once.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removes the entry equal to this activity; if it was already popped or cleared, nothing
        // changes.
        activities.remove(activity);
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
}
