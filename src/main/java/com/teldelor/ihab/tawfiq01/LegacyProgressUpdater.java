/*
 * Each run copies the service position into the seek bar and time label, then reposts
 * player.seekUpdater one second later while audio plays, so the ticks stop with playback.
 */
package com.teldelor.ihab.tawfiq01;

final class LegacyProgressUpdater implements Runnable
{
	final Audio93126 player;

	LegacyProgressUpdater(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		if (this.player.audioService == null)
		{
			return;
		}
		if (this.player.seekBar != null)
		{
			int getPlayerPosition = this.player.audioService.getPosition();
			// A position of -1 still goes to the bar, but the label shows 0:00 instead of a
			// formatted time.
			if (getPlayerPosition != -1)
			{
				this.player.seekBar.setProgress(getPlayerPosition);
				this.player.setCurrentTime(Audio93126.formatTime(getPlayerPosition));
			}
			else
			{
				this.player.seekBar.setProgress(getPlayerPosition);
				this.player.setCurrentTime("0:00");
			}
			if (this.player.audioService.isPlaying())
			{
				this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
			}
		}
		else
		{
			Audio93126.clearProgressState();
		}
	}
}
