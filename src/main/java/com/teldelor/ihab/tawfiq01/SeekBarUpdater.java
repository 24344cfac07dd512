package com.teldelor.ihab.tawfiq01;

/**
 * Refreshes the Audio93134 seek bar and position label. It does nothing until service is set.
 */
final class SeekBarUpdater implements Runnable {
    final Audio93134 audio;

    SeekBarUpdater(final Audio93134 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if(this.audio.service != null) {
            if(this.audio.seekBar != null) {
                final int position = this.audio.service.getPosition();
                // A position of -1 shows "0:00"; any other position is formatted for the
                // label.
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }

                // Reposts itself after 1000 ms only while playing, so pausing ends the loop.
                if(this.audio.service.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekTicker, 1000);
                }
            }
        }
    }
}
