/*
 * Forwards user drags of the Audio93116 seek bar. The service seeks only while it plays this
 * screen's playlist, and the time label always updates. Progress set by code is ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class AudioVariantSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final Audio93116 audio;

    AudioVariantSeekBarListener(Audio93116 audio) {
        this.audio = audio;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
