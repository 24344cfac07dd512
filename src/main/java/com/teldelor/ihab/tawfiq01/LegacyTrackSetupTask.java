/*
 * Shows dialog 2 for an item without looked-up info: after closing dialog 3 and clearing old
 * fields and loading, it takes title and detail from the item, blanks artist, album, year and
 * shoutcast, refreshes the views and sets showingTrackInfo.
 */
package com.teldelor.ihab.tawfiq01;

final class LegacyTrackSetupTask implements Runnable
{
	final Audio93126 player;

	final AudioItem item;

	LegacyTrackSetupTask(Audio93126 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		this.player.clearTrackInfo();
		this.player.stopTrackInfoLoading();

		this.player.trackInfoTitle = this.item.getTitle();
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDetail = this.item.getDetail();
		this.player.refreshTrackViews();
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
