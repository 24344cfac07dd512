package com.teldelor.ihab.tawfiq01;

/**
 * Fills the track info fields from the lookup result and opens dialog 2.
 */
final class PlayerInfoListener implements TrackInfoListener
{
	final Audio93125 player;

	final AudioItem item;

	PlayerInfoListener(Audio93125 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Dialog 3 is closed and the pending item cleared before the new values are written.
		this.player.removeDialog(3);
		this.player.pendingItem = null;

		this.player.trackInfoTitle = this.item.getTitle();
		// A null result blanks artist, album and year rather than keeping earlier values.
		if (info != null)
		{
			this.player.trackInfoArtist = info.getArtist();
			this.player.trackInfoAlbum = info.getAlbum();
			this.player.trackInfoYear = info.getYear();
		}
		else
		{
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		this.player.trackInfoScrollY = 0;
		// The flag is set before dialog 2 is shown, and the pending task is cleared only after the
		// scroll position is reset.
		this.player.showingTrackInfo = true;
		this.player.pendingTask = null;
		this.player.showDialog(2);
	}
}
