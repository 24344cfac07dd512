package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class ScrollPositionRestorer implements Runnable {
    final ScrollView scrollView;
    final Audio93134 audio;
    
    ScrollPositionRestorer(Audio93134 audio, ScrollView scrollView) {
        super();
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    /**
     * Restores audio.infoScrollY as the vertical offset; the horizontal offset is always 0.
     */
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.infoScrollY);
    }
}
