/*
 * Restores the saved track info scroll position by scrolling the given ScrollView to
 * trackInfoScrollY of the Audio93122 screen, with x at 0.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio93122 audio;
    final ScrollView view;

    ScrollToPositionRunnable2(Audio93122 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
