package com.teldelor.ihab.tawfiq01;

import android.os.Handler;

/** Blinks the time view while playback is paused: runs the screen's blink Runnable every half second until stopped. */
final class ProgressIndicator {
    private final Handler handler = new Handler();
    private final Runnable blink;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            blink.run();
            handler.postDelayed(this, 500);
        }
    };

    ProgressIndicator(Runnable blink) {
        this.blink = blink;
    }

    void startBlinking() {
        handler.removeCallbacks(repeat);
        handler.post(repeat);
    }

    /** The screen sets the view back to visible itself. */
    void stopBlinking() {
        handler.removeCallbacks(repeat);
    }
}
