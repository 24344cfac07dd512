package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateRunnable3
        implements Runnable
{
    final Audio93124 activity;

    ProgressUpdateRunnable3(Audio93124 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                // update the seekbar position
                int position = this.activity.audioService.getPosition();

                // A position of -1 means none is available. The label then shows 0:00, and
                // ProgressBar clamps the -1 to its minimum.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    String time = Audio93124.formatTime(position);
                    this.activity.setCurrentTime(time);
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                // set up next update if playing
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar there is nothing to update, so only the playlist state is
                // refreshed.
                Audio93124.refreshPlaylistState();
            }
        }
    }
}
