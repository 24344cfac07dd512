/*
 * Broadcast receiver tied to one Audio93121 through a final field set in its constructor; onStart
 * registers it for the SetRingtoneService RINGTONE_SET and ERROR actions, and onStop unregisters
 * it.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93121$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio93121 activity;

    public Audio93121$SetRingtoneReceiver(Audio93121 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        if (!"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action);
        }
    }
}
