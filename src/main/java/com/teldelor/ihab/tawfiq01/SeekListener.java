/*
 * Applies user drags on the Audio93127 seek bar. The player seeks only while isPlaybackActive
 * holds, but the time label follows the drag whenever the service exists. Changes made by code,
 * with fromUser false, are ignored, so the setProgress calls in ProgressUpdateRunnable4 never
 * trigger a seek.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93127 activity;

    SeekListener(Audio93127 audio) {
        this.activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlaybackActive()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio93127.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
