/*
 * Receiver for the cache service broadcasts; onStart creates it and sets its activity field
 * directly.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93121$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio93121 activity;

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
    }
}
