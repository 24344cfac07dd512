package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class PlayerTwoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93120 audio;
    
    PlayerTwoSeekBarListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }

	@Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags seek. Progress set from code arrives with flag false, so periodic
        // updates cannot cause a seek.
        if (flag && audio.audioService != null) {
            boolean flag1 = audio.isServicePlayingPlaylist();
            if (flag1) {
                audio.audioService.seekTo(i);
            }
            // The time label follows the thumb even when seeking is refused.
            audio.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
