/*
 * On cancel of the attached dialog, an existing trackInfoLoaderTask is cancelled with
 * interruption, loading and track fields are cleared and dialog 3 is removed; with no task,
 * nothing happens.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class LegacyLoadCancelListener implements DialogInterface.OnCancelListener
{
	final Audio93126 player;

	LegacyLoadCancelListener(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (this.player.trackInfoLoaderTask != null)
		{
			this.player.trackInfoLoaderTask.cancel(true);
			this.player.stopTrackInfoLoading();
			this.player.clearTrackInfo();
			this.player.removeDialog(3);
		}
	}
}
