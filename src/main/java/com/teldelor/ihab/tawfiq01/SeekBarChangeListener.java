/*
 * Lets the user seek by dragging the Audio93134 seek bar; the start and end of a touch are
 * ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93134 audio;

    SeekBarChangeListener(Audio93134 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes not made by the user, and changes while no service is bound, are
        // ignored.
        if(fromUser && this.audio.service != null) {
            // The service seeks only when the screen's playlist is the active one, but the time
            // label follows the thumb either way.
            if(this.audio.isCurrentPlaylistActive()) {
                this.audio.service.seekTo(progress);
            }

            String time = TimeFormatter.format(progress);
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
