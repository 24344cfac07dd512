/*
 * Receives the cache service's broadcasts for the activity, which sets the activity field after
 * construction; onReceive ignores every intent.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93122$AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Audio93122 activity;
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
	
}
