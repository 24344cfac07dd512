package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93123 audio;

    SeekBarChangeListener(Audio93123 audio) {
        this.audio = audio;
    }

    /**
     * Only user drags act. Seeking happens only for the active playlist, but the time label
     * follows the thumb either way. Nothing happens before the service is bound.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && this.audio.audioService != null) {
            if(this.audio.isPlaylistActive()) {
                this.audio.audioService.seekTo(progress);
            }

            String time = Audio93123.access$3000(progress);
            this.audio.setCurrentTime(time);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
