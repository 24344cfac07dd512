package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio93127 activity;

    DialogDismissListener(Audio93127 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Backing out of the dialog clears the flag the same way a button click does.
        this.activity.showingTrackInfo = false;
    }
}
