/*
 * When the track-info loading dialog of Audio93116 is cancelled, cancels the running loader with
 * interruption, forgets the loader and the pending item, and removes the METADATA_DIALOG.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Audio93116 activity;

    MetadataCancelListener(Audio93116 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader running, nothing is done and the dialog is not removed here.
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            this.activity.trackInfoLoader = null;
            this.activity.gettingTrackItem = null;
            this.activity.removeDialog(Audio93116.METADATA_DIALOG);
        }
    }
}
