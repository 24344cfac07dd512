/*
 * Scrolls a track info ScrollView to trackInfoScrollY. The value is read when the runnable runs,
 * not when it is built, so a later posting applies the latest offset.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    private final Audio93115 audio;
    private final ScrollView scrollView;

    ScrollToPositionRunnable(Audio93115 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
