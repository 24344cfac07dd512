/*
 * Closes dialog 3, applies the given metadata to the player's fields for the item, refreshes the
 * views and shows dialog 2, then refreshes the cache state for the item's path.
 */
package com.teldelor.ihab.tawfiq01;

final class LegacyPlayTrackTask implements Runnable
{
	final Audio93126 player;
	final AudioItem item;
	final TrackMetadata result;

	LegacyPlayTrackTask(Audio93126 player, AudioItem item, TrackMetadata metadata)
	{
		this.player = player;
		this.item = item;
		this.result = metadata;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		this.player.applyTrackMetadata(this.item, this.result);
		this.player.refreshTrackViews();
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
		this.player.refreshCacheState(this.item.getPath());
	}
}
