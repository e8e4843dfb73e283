/*
 * Forwards connectivity changes to the home screen as 1 or 0. It reads the current state through
 * NetworkUtils instead of the intent's extras.
 */
package com.meltatec.crm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltatec.crm.activity.HomeActivity;
import com.meltatec.crm.utlis.NetworkUtils;

/**
 * Registered by HomeActivity for Wi-Fi and connectivity changes. Each change tells the home
 * screen the state: 1 connected, 0 not, which its web tabs pass to the page.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a HomeActivity context is handled; under any other context the broadcast is
        // ignored.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).notifyNetworkState(NetworkUtils.isConnected() ? 1 : 0);
        }
    }
}
