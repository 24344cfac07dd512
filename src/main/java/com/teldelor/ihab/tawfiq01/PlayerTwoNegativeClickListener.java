package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class PlayerTwoNegativeClickListener implements DialogInterface.OnClickListener {
    final Audio93120 audio;
    
    PlayerTwoNegativeClickListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.infoDialogShowing = false;
    }
}
