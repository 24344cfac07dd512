/*
 * Clears showingTrackInfo on Audio93116 when any dialog button is clicked, whatever the value of
 * which.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio93116 activity;

    DialogClickListener2(Audio93116 audio) {
        this.activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
