/*
 * Copies the audio service's position to the seek bar and time label. While playback continues it
 * reposts audio.progressUpdater after 1000 ms, so the updates repeat.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerTwoProgressRunnable implements Runnable {
    final Audio93120 audio;
    
    PlayerTwoProgressRunnable(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 still reaches the seek bar as -1, but the label shows "0:00".
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Once playback stops, no further update is posted and the chain ends.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
