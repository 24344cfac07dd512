package com.teldelor.ihab.tawfiq01;

/**
 * Refreshes the Audio93129 seek bar and position label. It does nothing until audioService is set.
 */
final class ProgressUpdater implements Runnable {
    final Audio93129 audio;

    ProgressUpdater(final Audio93129 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                final int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00"; any other position is passed to access$3000 for
                // the label.
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setPositionText(Audio93129.access$3000(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setPositionText("0:00");
                }

                // Reposts itself after 1000 ms only while playing, so pausing ends the loop.
                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                }
            }
            else {
                Audio93129.access$4000();
            }
        }
    }
}
