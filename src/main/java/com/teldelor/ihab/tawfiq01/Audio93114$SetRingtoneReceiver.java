/*
 * Receives the ringtone service's result broadcasts that onStart registers; it compares the action
 * with the success and error actions but changes no state in the activity.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93114$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio93114 audio;

    public Audio93114$SetRingtoneReceiver(Audio93114 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action);
        }
    }
}
