package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class PlayerTwoBlinkRunnable implements Runnable {
    final Audio93120 audio;
    
    PlayerTwoBlinkRunnable(Audio93120 audio) {
        super();
        this.audio = audio;
    }

	/**
	 * Applies the current visibility, then flips blinkVisible, so repeated runs alternate the
	 * label. Nothing happens without the view.
	 */
	@Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
