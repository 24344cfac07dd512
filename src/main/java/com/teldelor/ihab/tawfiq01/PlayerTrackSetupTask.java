/*
 * Fills the track fields for an item without looked-up info and shows dialog 2: dialog 3 closes,
 * the pending item and task are cleared, title and description come from the item, artist, album,
 * year and shoutcast are blanked and the scroll offset resets to 0.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerTrackSetupTask implements Runnable
{
	final Audio93125 player;

	final AudioItem item;

	PlayerTrackSetupTask(Audio93125 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		this.player.pendingItem = null;
		// The pending task is cleared before the fields are filled, unlike the lookup path.
		this.player.pendingTask = null;

		this.player.trackInfoTitle = this.item.getTitle();
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
