/*
 * When the dialog this listener is attached to is cancelled, showingTrackInfo is cleared so the
 * player no longer records track info as shown.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class LegacyCancelListener implements DialogInterface.OnCancelListener
{
	final Audio93126 player;

	LegacyCancelListener(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.player.showingTrackInfo = false;
	}
}
