package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class PlayerTwoCancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio93120 audio;
    
    PlayerTwoCancelDialogListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio93120.stopInfoLoading(audio);
            Audio93120.clearInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
