/*
 * Counts started activities from the lifecycle callbacks of the one registered Application and
 * reports transitions to the single listener. init creates the singleton on its first call and
 * registers it with each Application it has not seen yet. Only the started and stopped callbacks
 * change anything, and the listener hears only the 0 to 1 and 1 to 0 edges.
 */
package com.soldanix.relay.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 前后台切换：数启动着的界面，0 变 1 到前台，1 变 0 到后台
 */
public class BaseTaskSwitch implements Application.ActivityLifecycleCallbacks {
    private static BaseTaskSwitch instance;
    private Application application;
    private int started = 0;
    /**
     * One listener only; setting another replaces it, and null turns the callbacks off.
     */
    private OnTaskSwitchListener listener;

    /**
     * synchronized covers only creation and registration; the counter is changed from lifecycle
     * callbacks, which Android delivers on the main thread.
     */
    public static synchronized BaseTaskSwitch init(Application application) {
        if (instance == null) {
            instance = new BaseTaskSwitch();
        }
        // 每个 Application 只注册一次
        if (application != null && application != instance.application) {
            instance.application = application;
            // Counting starts again from zero for the newly registered Application.
            instance.started = 0;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void setOnTaskSwitchListener(OnTaskSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: with nothing started, the first start moves the count from 0 to 1 and reports
        // foreground; a second activity starting on top moves it from 1 to 2 and reports nothing.
        started++;
        if (started == 1 && listener != null) {
            listener.onTaskSwitchToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When moving between activities, Android starts the new one before it stops the old one,
        // so the count goes 1, 2, 1 and never reaches 0; only leaving the app reaches 0 and
        // reports background.
        started--;
        if (started == 0 && listener != null) {
            listener.onTaskSwitchToBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface OnTaskSwitchListener {
        void onTaskSwitchToForeground();

        void onTaskSwitchToBackground();
    }
}
