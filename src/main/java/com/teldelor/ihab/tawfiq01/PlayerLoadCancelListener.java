package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

/**
 * Acts only when a pending task exists; otherwise cancelling the dialog changes nothing.
 */
final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener
{
	final Audio93125 player;

	PlayerLoadCancelListener(Audio93125 player)
	{
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (this.player.pendingTask != null)
		{
			// The task is cancelled first, then the pending task and item are cleared, and dialog 3
			// is closed last.
			this.player.pendingTask.cancel(true);
			this.player.pendingTask = null;
			this.player.pendingItem = null;
			this.player.removeDialog(3);
		}
	}
}
