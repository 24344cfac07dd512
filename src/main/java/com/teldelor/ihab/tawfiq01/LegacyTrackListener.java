/*
 * For one item, a result goes to Audio93126.showTrackInfo, while an error code of -3 or -1 stores
 * its URL in lastBadHtml; any other code is ignored.
 */
package com.teldelor.ihab.tawfiq01;

final class LegacyTrackListener implements TrackCallback
{
	final Audio93126 player;

	final AudioItem item;

	LegacyTrackListener(Audio93126 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onResult(StreamMetadata metadata)
	{
		Audio93126.showTrackInfo(this.player, this.item, metadata);
	}

	@Override
	public final void onError(String url, int error)
	{
		switch (error)
		{
			case -3:
			case -1:
				this.player.lastBadHtml = url;
				break;
			default:
				break;
		}
	}
}
