/*
 * Performs one blink step for the current-time view of Audio93134. It shows or hides the view
 * according to blinkVisible, then flips the flag so the next run does the opposite. With a null
 * view, the flag stays as it is.
 */
package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class ProgressIndicatorCallback implements Runnable {
    final Audio93134 activity;

    ProgressIndicatorCallback(Audio93134 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
