/*
 * Broadcast receiver that, on each incoming broadcast, reads the intent's action and compares it
 * with the system time-tick action.
 */
package com.zalvolia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	private boolean isServiceRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        action.equals(Intent.ACTION_TIME_TICK);
    }
}
