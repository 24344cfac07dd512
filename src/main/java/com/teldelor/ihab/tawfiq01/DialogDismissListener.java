/*
 * Clears showingTrackInfo on Audio93116 when the dialog is cancelled, for example by the back key,
 * rather than dismissed by a button.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio93116 activity;

    DialogDismissListener(Audio93116 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
