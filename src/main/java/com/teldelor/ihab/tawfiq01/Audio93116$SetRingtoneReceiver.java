/*
 * Registered by the activity in onStart for the ringtone service's success and error broadcasts;
 * onReceive tells the two actions apart but does nothing for either.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93116$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio93116 activity;

	public Audio93116$SetRingtoneReceiver(Audio93116 audioActivity) {
		super();
		this.activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
