/*
 * Receives the cache service's broadcasts once onStart registers it and sets its activity field;
 * onReceive takes no action on any of them.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93116$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio93116 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
