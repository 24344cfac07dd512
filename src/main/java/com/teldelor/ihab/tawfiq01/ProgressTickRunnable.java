/*
 * Updates the seek bar and position text from the service's current position, then reposts
 * audio.progressRunnable after 1000 ms while playback continues; once the service stops playing,
 * the ticks end.
 */
package com.teldelor.ihab.tawfiq01;

final class ProgressTickRunnable implements Runnable {
    final Audio93130 audio;
    
    ProgressTickRunnable(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00 instead
                // of formatting -1.
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setPositionText(Audio93130.access$3000(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setPositionText("0:00");
                }

                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                }
            }
            else {
                Audio93130.access$4000();
            }
        }
    }
}
