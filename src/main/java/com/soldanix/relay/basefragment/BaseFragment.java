/*
 * Abstract fragment requiring subclasses to implement updateOn and update.
 */
package com.soldanix.relay.basefragment;

import android.support.v4.app.Fragment;

/**
 * <p>
 * 创建Fragment的抽象类
 *
 */
public abstract class BaseFragment extends Fragment {

    public abstract void updateOn();

    public abstract void update();
}
