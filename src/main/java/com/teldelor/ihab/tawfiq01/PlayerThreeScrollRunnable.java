/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, read at run time,
 * with the horizontal offset kept at 0.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class PlayerThreeScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio93120 audio;
    
    PlayerThreeScrollRunnable(Audio93120 audio, ScrollView scrollview) {
        super();
        this.audio = audio;
        scrollView = scrollview;
    }

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
