/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY with x fixed at 0. The value is read
 * when run executes, not when the task is created.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final ScrollView scrollView;
    final Audio93121 audio;

    ScrollToPositionTask(Audio93121 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
