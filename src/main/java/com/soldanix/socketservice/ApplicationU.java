/*
 * Stores the application Context when the component is initialised so other code can reach it
 * statically; getContext returns null until init runs.
 */
package com.soldanix.socketservice;

import android.app.Application;
import android.content.Context;

import com.soldanix.base.IComponentApplication;

public class ApplicationU implements IComponentApplication {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void init(Application application) {
        context=application.getApplicationContext();
    }
}
