/*
 * Listens for the set-ringtone service's success and error broadcasts for Audio93115; both actions
 * are matched, and both branches are empty, so receiving either has no visible effect.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93115$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio93115 activity;

    public Audio93115$SetRingtoneReceiver(final Audio93115 listActivity)
    {
        activity = listActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String receivedAction = intent.getAction();
        // Each action is the package prefix with a suffix appended, matching the filter registered
        // in Audio93115.onStart.
        if ("com.teldelor.ihab.tawfiq01".concat(".SetRingtoneService.RINGTONE_SET").equals(receivedAction))
        {
        }
        else if ("com.teldelor.ihab.tawfiq01".concat(".SetRingtoneService.ERROR").equals(receivedAction))
        {
        }
    }

}
