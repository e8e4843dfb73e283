/*
 * Keeps an ordered list of the live activities, filled by lifecycle callbacks, and on request
 * finishes all of them, the newest, or all but the newest. AppBootstrap.goToLogin and
 * AppUtils.isTopActivity reach it through the shared instance. Finishing only asks an activity to
 * close; the activity leaves the list when onActivityDestroyed runs.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities of the app, oldest first. MyApplication registers it as lifecycle callbacks,
 * so every activity is added on create and removed on destroy.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Finishes every tracked activity.
     */
    public void finishAll() {
        // Iterates a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Finishes the newest activity.
     */
    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).finish();
        }
    }

    /**
     * Finishes every activity except the newest.
     */
    public void finishOthers() {
        // The bound size - 1 skips the last entry, so with zero or one activity the loop never
        // runs.
        for (int i = 0; i < activities.size() - 1; i++) {
            activities.get(i).finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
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
