/*
 * Removes dialog 3 and shows a long toast that track info could not be obtained; it needs the UI
 * thread.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class Audio93114ErrorToastRunnable implements Runnable {

   final Audio93114 audio;

   Audio93114ErrorToastRunnable(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      // The duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
   }
}
