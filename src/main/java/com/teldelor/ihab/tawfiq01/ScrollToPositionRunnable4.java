package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final ScrollView scrollView;
    final Audio93129 audio;
    
    ScrollToPositionRunnable4(Audio93129 audio, ScrollView scrollView) {
        super();
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    /**
     * Restores audio.scrollPosition as the vertical offset; the horizontal offset is always 0.
     */
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollPosition);
    }
}
