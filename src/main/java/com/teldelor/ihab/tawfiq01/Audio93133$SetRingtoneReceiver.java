/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on the activity's behalf;
 * Audio93133 registers it in onStart, unregisters it in onStop and starts SetRingtoneService from
 * requestSetSound.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the result broadcasts of the ringtone service; neither result is acted upon.
 */
public class Audio93133$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio93133 activity;

    public Audio93133$SetRingtoneReceiver( Audio93133 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
