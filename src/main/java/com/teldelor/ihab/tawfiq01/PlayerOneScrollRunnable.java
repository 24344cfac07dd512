package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class PlayerOneScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio93120 audio;
    
    PlayerOneScrollRunnable(Audio93120 audio, ScrollView scrollview) {
        super();
        this.audio = audio;
        scrollView = scrollview;
    }
    
    /**
     * Scrolls to trackInfoScrollY as read when this runs. The horizontal offset is always 0.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
