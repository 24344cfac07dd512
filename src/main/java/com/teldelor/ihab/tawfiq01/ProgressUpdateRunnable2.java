package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio93123 audio;

    ProgressUpdateRunnable2(Audio93123 audio) {
        this.audio = audio;
    }

    /**
     * Syncs the seek bar and time label with the service position. A position of -1 shows "0:00".
     * seekUpdater is posted again after 1000 ms only while playing, so pausing ends the updates.
     */
    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    String time = Audio93123.access$3000(position);
                    this.audio.setCurrentTime(time);
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }

                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
                }
            } else {
                Audio93123.access$4000();
            }
        }

    }
}
