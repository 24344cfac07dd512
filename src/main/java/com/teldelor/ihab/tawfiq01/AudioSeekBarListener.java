/*
 * Forwards user drags of the Audio93115 seek bar. The service seeks only while it plays this
 * screen's playlist, and the time label always updates. Progress set by code is ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final Audio93115 audio;

    AudioSeekBarListener(Audio93115 audio) {
        this.audio = audio;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
