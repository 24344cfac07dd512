package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio93129 activity;

    BlinkRunnableAlt(Audio93129 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        // Each run applies the flag and then inverts it, so repeated posts alternate shown and
        // hidden. Nothing happens while the view is null.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            Audio93129 audio = this.activity;
            boolean visible = !this.activity.blinkVisible;
            audio.blinkVisible = visible;
        }
    }
}
