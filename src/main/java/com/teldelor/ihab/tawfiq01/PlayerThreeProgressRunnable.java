/*
 * Updates the seek bar and the current-time label of Audio93121 from the playback position. While
 * the service reports playing, it posts seekBarUpdater again after 1000 ms, so updates repeat once
 * a second. Once isPlaying returns false, this method schedules nothing more.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerThreeProgressRunnable implements Runnable {
    final Audio93121 audio;

    PlayerThreeProgressRunnable(Audio93121 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int pos = this.audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted -1.
                if (pos != -1) {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000);
                }
            }
        }
    }
}
