/*
 * When any button of the dialog this listener is attached to is clicked, showingTrackInfo is
 * cleared; the button id is ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class LegacyDismissListener implements DialogInterface.OnClickListener
{
	final Audio93126 player;

	LegacyDismissListener(Audio93126 player)
	{
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface d, int id)
	{
		this.player.showingTrackInfo = false;
	}
}
