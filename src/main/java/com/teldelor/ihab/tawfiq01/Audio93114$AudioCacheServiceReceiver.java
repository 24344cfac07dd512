/*
 * Receives the audio cache service's broadcasts that the activity registers in onStart; each
 * delivery only calls the cache trace switch and discards its result.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93114$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio93114 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio93114.traceCacheEnabled();
    }
}
