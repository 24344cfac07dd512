/*
 * Receives the audio cache broadcasts that Audio93125 registers in onStart and takes no action on
 * any of them.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93125$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio93125 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}
}
