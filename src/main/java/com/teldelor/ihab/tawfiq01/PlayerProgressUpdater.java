/*
 * Each run copies the service position into the seek bar and time label, showing 0:00 when it is
 * -1, and reposts player.progressUpdater one second later while audio plays; with no service or
 * seek bar it does nothing and schedules nothing.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerProgressUpdater implements Runnable
{
	final Audio93125 player;

	PlayerProgressUpdater(Audio93125 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		if ((this.player.audioService == null))
		{
			return;
		}
		if (this.player.seekBar != null)
		{
			int position = this.player.audioService.getPosition();
			if (position != -1)
			{
				this.player.seekBar.setProgress(position);
				this.player.setCurrentTime(TimeFormatter.format(position));
			}
			else
			{
				this.player.seekBar.setProgress(position);
				this.player.setCurrentTime("0:00");
			}
			if (this.player.audioService.isPlaying())
			{
				this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
			}
		}
	}
}
