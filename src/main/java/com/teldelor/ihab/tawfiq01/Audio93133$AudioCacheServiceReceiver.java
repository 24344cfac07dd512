/*
 * Receiver for cache-service broadcasts; Audio93133 creates it in onStart, sets its activity field
 * and unregisters it in onStop.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93133$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio93133 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No cache broadcasts are acted upon.
    }
}
