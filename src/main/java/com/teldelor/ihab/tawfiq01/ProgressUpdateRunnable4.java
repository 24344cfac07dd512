/*
 * Runs one tick of the seek bar refresh for Audio93127. It copies the player position into the
 * seek bar and time label, and reposts activity.seekUpdater one second later while playback
 * continues, so the updates stop when playing stops.
 */
package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio93127 activity;

    ProgressUpdateRunnable4(Audio93127 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();

                // A position of -1 is still written to the bar, and the label then shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio93127.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                }
            } else {
                // Without a seek bar, it calls refreshPlayerState and does not repost.
                Audio93127 audio93127 = this.activity;
                Audio93127.refreshPlayerState();
            }
        }
    }
}
