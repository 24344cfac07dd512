/*
 * Copies the audio service's position into Audio93133's seek bar and time label, then reposts
 * activity.progressRunnable one second later while the service is playing, so updates repeat until
 * playback stops.
 */
package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateRunnable3
        implements Runnable
{
    final Audio93133 activity;

    ProgressUpdateRunnable3(Audio93133 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                // update the seekbar position
                int position = this.activity.audioService.getPosition();

                // A position of -1 is shown as 0:00 instead of being formatted, while the bar is
                // still given -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    this.activity.setCurrentTime(time);
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                // set up next update if playing
                if (this.activity.audioService.isPlaying()) {
                    // Reposting through the seek bar's handler keeps the loop running; once the
                    // service is not playing, the chain ends here.
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
