package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio93123 audio;

    BlinkRunnable2(Audio93123 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips pendingRefresh, so repeated runs make the time view blink: it is shown when
     * the flag was true and hidden when it was false. Without a view, nothing happens.
     */
    @Override
    public final void run() {
        if(this.audio.currentTimeView != null) {
            if(this.audio.pendingRefresh) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            Audio93123 target = this.audio;
            boolean visible;
            if(!this.audio.pendingRefresh) {
                visible = true;
            } else {
                visible = false;
            }

            target.pendingRefresh = visible;
        }
    }
}
