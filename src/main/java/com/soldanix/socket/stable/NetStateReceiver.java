/*
 * Keeps the last known mobile-data and Wi-Fi connection state, read once at construction. On each
 * broadcast it checks both again and calls the listener only for a state that flipped, so repeated
 * broadcasts with no change stay silent.
 */
package com.soldanix.socket.stable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStateReceiver extends BroadcastReceiver {
    private boolean isMobileNetConnected;
    private boolean isWiFiConnected;
    private OnNetStateChangedListener onNetStateChangedListener;

    public NetStateReceiver(Context context,OnNetStateChangedListener onNetStateChangedListener) {
        this.onNetStateChangedListener = onNetStateChangedListener;
        init(context);
    }

    private void init(Context context) {
       isMobileNetConnected = NetUtil.isMobileNetConnected(context);
       isWiFiConnected = NetUtil.isWifiConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // One broadcast can fire both callbacks, mobile first: if mobile was on and Wi-Fi off, and
        // now mobile is off and Wi-Fi on, it calls onMobileNetStateChanged(false), then
        // onWifiStateChanged(true).
        boolean isConnected = NetUtil.isMobileNetConnected(context);
        if (isConnected != isMobileNetConnected) {
            isMobileNetConnected = isConnected;
            onNetStateChangedListener.onMobileNetStateChanged(isMobileNetConnected);
        }
        isConnected = NetUtil.isWifiConnected(context);
        if (isConnected != isWiFiConnected) {
            isWiFiConnected = isConnected;
            onNetStateChangedListener.onWifiStateChanged(isWiFiConnected);
        }
    }

    public interface OnNetStateChangedListener {
        void onWifiStateChanged(boolean isConnected);
        void onMobileNetStateChanged(boolean isConnected);
    }
}
