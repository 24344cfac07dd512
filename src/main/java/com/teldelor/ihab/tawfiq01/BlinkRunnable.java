/*
 * One blink step for the Audio93115 time view: it applies the current blinkVisible value, then
 * flips it, so each posting alternates visibility. Nothing happens while the view is null.
 */
package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class BlinkRunnable implements Runnable {

    private final Audio93115 audio;

    BlinkRunnable(Audio93115 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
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
