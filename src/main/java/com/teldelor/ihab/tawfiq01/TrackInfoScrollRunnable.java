/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY, always at
 * horizontal position 0. An offset of 0 puts it back at the top.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
    final Audio93116 activity;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Audio93116 audio, ScrollView view) {
        this.activity = audio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
