/*
 * Reacts only to progress changes made by the user, so setProgress calls from ProgressTickRunnable
 * never trigger a seek. It seeks only when canSeek allows, yet always updates the position text,
 * so the text can move even when the seek is refused.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93130 audio;
    
    SeekProgressListener(final Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int value, final boolean fromUser) {
        if(fromUser && this.audio.audioService != null) {
            if(this.audio.canSeek()) {
                this.audio.audioService.seekTo(value);
            }

            this.audio.setPositionText(Audio93130.access$3000(value));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
