/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as context.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class LegacyTrackInfoToast implements Runnable
{
	final Audio93126 player;

	LegacyTrackInfoToast(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
