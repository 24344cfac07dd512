/*
 * Seeks playback when the user drags the seek bar, and ignores the start and stop of touches.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93122 audio;

    SeekBarListener(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are skipped. A seek happens only while the playlist is active, but
        // the time label follows the drag either way.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlaylistActive()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
