/*
 * Reacts only to user drags with a bound service: the label always follows the dragged position,
 * but the service seeks only while isPlaybackActive is true. Touch start and stop do nothing.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class LegacySeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio93126 player;

	LegacySeekBarListener(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if ((fromUser) && (this.player.audioService != null))
		{
			if (this.player.isPlaybackActive())
			{
				this.player.audioService.seekTo(progress);
			}
			this.player.setCurrentTime(Audio93126.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
