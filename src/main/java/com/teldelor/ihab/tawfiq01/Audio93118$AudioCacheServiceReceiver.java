/*
 * Audio-cache broadcast receiver; onStart sets its activity field before registering it, and
 * onStop unregisters it.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93118$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio93118 activity;

    public void onReceive(Context context, Intent intent) {
    }
}
