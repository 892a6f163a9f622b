/*
 * Contract for a component that sets itself up from the app's Application.
 */
package com.soldanix.base;

import android.app.Application;

/**
 * 组件间通信接口
 */
public interface IComponentApplication {
    void init(Application application);
}
