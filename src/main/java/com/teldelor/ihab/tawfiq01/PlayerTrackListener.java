package com.teldelor.ihab.tawfiq01;

/**
 * Forwards loaded metadata to the player and records the URL for selected error codes.
 */
final class PlayerTrackListener implements TrackCallback
{
	final Audio93125 player;

	final AudioItem item;

	PlayerTrackListener(Audio93125 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onResult(StreamMetadata metadata)
	{
		this.player.showTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String url, int error)
	{
		// Only codes -3 and -1 store the URL in lastBad7Html. Every other code is ignored.
		switch (error)
		{
			case -3:
			case -1:
				this.player.lastBad7Html = url;
				break;
			default:
				break;
		}
	}
}
