/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the current-time
 * text; progress set from code is ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class PlayerThreeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio93121 audio;
    
    PlayerThreeSeekBarListener(Audio93121 audio) {
        super();
        this.audio = audio;
    }

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			// The time text still follows the drag when the service isn't playing this playlist;
			// only the seek is skipped.
			if (audio.isServicePlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
