/*
 * Scrolls the given ScrollView to trackInfoScrollY with x at 0; the offset is read when run, not
 * when built.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class PlayerScrollTask implements Runnable
{
	final Audio93125 player;

	final ScrollView view;

	PlayerScrollTask(Audio93125 player, ScrollView view)
	{
		this.player = player;
		this.view = view;
	}

	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.player.trackInfoScrollY);
	}
}
