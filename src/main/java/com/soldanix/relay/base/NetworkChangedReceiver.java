/*
 * Broadcast receiver that, on each delivered network change, first notifies the ConnectionManager
 * singleton through onNetChange and then walks all networks known to ConnectivityManager. For
 * each, it tests whether it is a connected mobile link, a connected Wi‑Fi link or a disconnected
 * mobile link.
 */
package com.soldanix.relay.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldanix.relay.ConnectionManager;

public class NetworkChangedReceiver extends BroadcastReceiver {

    private final String TAG = "NetworkChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "网络状态发生变化");

        // Runs before the walk and regardless of its outcome, so ConnectionManager is told even
        // when no network is connected.
        ConnectionManager.getInstance().onNetChange();

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            NetworkInfo network = connectivityManager.getNetworkInfo(networks[i]);
            // getNetworkInfo returns null for a network that is no longer known, which can happen
            // between getAllNetworks and this call.
            if (null != network) {
                if (network.getType() == ConnectivityManager.TYPE_MOBILE && network.isConnected()) {
                    //移动网络
                }

                if (network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected()) {
                    //无线网络
                }

                if(network.getType() == ConnectivityManager.TYPE_MOBILE && !network.isConnected()){

                }
            }
        }


    }
}
