package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio93118 audio;

    ProgressUpdateRunnable2(Audio93118 audio) {
        this.audio = audio;
    }

    /**
     * Syncs the seek bar and time label with the service position. A position of -1 shows "0:00".
     * positionUpdater is posted again after 1000 ms only while playing, so pausing ends the updates.
     */
    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    this.audio.setCurrentTime(time);
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }

                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000L);
                }
            }
        }

    }
}
