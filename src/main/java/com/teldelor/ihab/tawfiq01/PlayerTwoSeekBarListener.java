package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class PlayerTwoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93120 audio;
    
    PlayerTwoSeekBarListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }

	@Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Only user drags seek. Progress set from code arrives with fromUser false, so periodic
        // updates cannot cause a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when seeking is refused.
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
