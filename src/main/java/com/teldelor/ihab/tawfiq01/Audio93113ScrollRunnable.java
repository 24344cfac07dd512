/*
 * Scrolls the given ScrollView to x 0 and to the offset in trackInfoScrollY. The offset is read
 * when run, not when built.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class Audio93113ScrollRunnable implements Runnable {

   final Audio93113 audio;
   final ScrollView scrollView;

   Audio93113ScrollRunnable(Audio93113 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
