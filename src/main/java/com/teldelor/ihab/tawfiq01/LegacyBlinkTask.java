/*
 * Toggles the current-time view between visible and invisible on each run, using hasPendingSetup
 * as the phase flag, so repeated runs make it blink; does nothing while currentTime is null.
 */
package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class LegacyBlinkTask implements Runnable
{
	final Audio93126 player;

	LegacyBlinkTask(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		if (this.player.currentTime != null)
		{
			if (this.player.hasPendingSetup)
			{
				this.player.currentTime.setVisibility(View.VISIBLE);
			}
			else
			{
				this.player.currentTime.setVisibility(View.INVISIBLE);
			}
			this.player.hasPendingSetup = !this.player.hasPendingSetup;
		}
	}
}
