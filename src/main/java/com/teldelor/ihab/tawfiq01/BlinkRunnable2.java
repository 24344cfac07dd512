package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio93118 audio;

    BlinkRunnable2(Audio93118 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips blinkVisible, so repeated runs make the time view blink: it is shown when
     * the flag was true and hidden when it was false. Without a view, nothing happens.
     */
    @Override
    public final void run() {
        if(this.audio.currentTimeView != null) {
            if(this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
