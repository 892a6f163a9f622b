/*
 * Application subclass holding a single static frame counter, initially zero.
 */
package com.soldanix.bean.base;

import android.app.Application;

public class ApplicationVariable extends Application {
    /**
     * 全局帧编号
     */
    public static int receiveFrameFrameNumber = 0;

}
