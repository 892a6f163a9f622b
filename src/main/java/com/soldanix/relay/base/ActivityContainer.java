/*
 * Keeps a process-wide singleton list of open activities that callers register and unregister
 * themselves. Each call to addActivity should be paired with removeActivity.
 * removeAllActivityNotHome finishes every registered activity that is not a HomeActivity and
 * leaves the list itself unchanged.
 */
package com.soldanix.relay.base;

import android.app.Activity;

import com.soldanix.wifirelay.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面
 */
public class ActivityContainer {
    private static final ActivityContainer instance = new ActivityContainer();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityContainer getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps duplicates out, so a single removeActivity call fully
        // unregisters an activity.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭主界面以外的所有界面
     */
    public void removeAllActivityNotHome() {
        // Loops over a copy so the iteration stays valid even if activities changes while the loop
        // runs.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof HomeActivity)) {
                activity.finish();
            }
        }
    }
}
