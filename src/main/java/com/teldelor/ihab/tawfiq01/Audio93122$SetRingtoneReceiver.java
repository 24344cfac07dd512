/*
 * Receives the ringtone service's result and error broadcasts for the activity; both branches are
 * empty, so receiving either changes nothing on screen. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages from SetRingtoneService. */
public class Audio93122$SetRingtoneReceiver
	extends BroadcastReceiver
{
	final Audio93122 activity;
    
	public Audio93122$SetRingtoneReceiver(Audio93122 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do.
		}
		else if("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do.
		}
	}
}
