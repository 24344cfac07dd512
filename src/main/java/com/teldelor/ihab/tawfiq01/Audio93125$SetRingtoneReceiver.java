/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, registered in
 * Audio93125.onStart, and changes nothing in the activity for either of them.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93125$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio93125 activity;

    public Audio93125$SetRingtoneReceiver(Audio93125 audio) {
        super();
        activity = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action);
		}
	}
}
