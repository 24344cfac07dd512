/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio93120; onReceive
 * compares the action against both names but changes no state and shows nothing.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93120$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio93120 activity;

	public Audio93120$SetRingtoneReceiver(Audio93120 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (!"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action);
		}
	}
}
