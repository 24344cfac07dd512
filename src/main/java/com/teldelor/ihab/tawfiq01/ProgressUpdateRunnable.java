package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateRunnable implements Runnable {

    private final Audio93115 audio;

    ProgressUpdateRunnable(Audio93115 audio) {
        this.audio = audio;
    }

    /**
     * Moves the seek bar to the service position and reposts itself after 1000 ms while playing. A
     * position of -1 shows 0:00. Without a seek bar it does nothing.
     */
    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int p = audio.audioService.getPosition();
                if (p != -1) {
                    audio.seekBar.setProgress(p);
                    audio.setCurrentTime(TimeFormatter.format(p));
                } else {
                    audio.seekBar.setProgress(p);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }
}
