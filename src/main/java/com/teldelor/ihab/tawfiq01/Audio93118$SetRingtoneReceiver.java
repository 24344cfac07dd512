/*
 * Receiver that Audio93118.onStart registers for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts and that onStop unregisters; it keeps the activity passed to its constructor.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93118$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio93118 activity;

    public Audio93118$SetRingtoneReceiver(Audio93118 audio) {
        this.activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action);
        }
    }
}
