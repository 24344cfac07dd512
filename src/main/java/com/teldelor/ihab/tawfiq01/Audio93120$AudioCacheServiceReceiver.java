/*
 * Receives the audio cache broadcasts for Audio93120; onReceive leaves both the activity and the
 * intent untouched.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93120$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio93120 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
