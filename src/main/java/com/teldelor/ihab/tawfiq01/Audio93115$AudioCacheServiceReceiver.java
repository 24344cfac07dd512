package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts, holding an Audio93115 reference.
 */
public class Audio93115$AudioCacheServiceReceiver extends BroadcastReceiver{

	Audio93115 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted on here.
	}
}
