/*
 * Runs off the UI thread to reconcile each playlist entry's cache record with current storage,
 * network and playback state, then on the UI thread refreshes the list only if a record changed.
 * doInBackground reads the player's playlist, cacheService and audioService; with no audio service
 * it only clears stale cached flags, otherwise it also starts queued downloads and rewrites
 * playing, streaming and paused statuses. Its Boolean result goes to onPostExecute, which calls
 * notifyDataSetChanged on the list adapter. The player field is read without a null check, so it
 * must be set before the task runs.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask<Object, Object, Object> {
	Audio93125 player;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed;

		// Without a playlist or a cache service nothing can be checked, so the result is false and
		// the list is not redrawn.
		if ((this.player.playlist == null) || (this.player.cacheService == null)) {
			changed = false;
		}
		else
		{
			boolean mediaMounted = ConnectivityChecker.isMediaMounted();
			boolean networkAvailable = ConnectivityChecker.isAvailable();
			if (this.player.audioService != null) {
				// The service's current item is used only when the service plays this same
				// playlist; otherwise each entry is compared with AudioItem.empty().
				boolean samePlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
				AudioItem currentItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
				int size = this.player.playlist.size();
				changed = false;
				// isCancelled is checked on every pass so a cancelled task stops early;
				// onPostExecute then ignores the partial result.
				for (int index = 0; (index < size) && (!isCancelled()); ++index) {
					AudioItem item = this.player.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						boolean matches = item.isSameAs(currentItem);
						if (this.player.cacheService.hasItem(uri))
						{
							CacheItem cacheItem = this.player.cacheService.getItem(uri);
							// The cached flag is cleared when the item is cached and either external
							// storage is unmounted or its cached file is missing.
							if ((cacheItem.isCached()) && (!mediaMounted || (!this.player.isCached(uri))))
							{
								this.player.cacheService.setCached(uri, false);
								changed = true;
							}
							CacheStatus status = cacheItem.getStatus();
							// With a network connection, a queued entry starts downloading only if it is cacheable
							// and not a live stream.
							if ((networkAvailable) && (status == CacheStatus.QUEUED))
							{
								if ((item.isCacheable()) && (!item.getType().isLiveStream())) {
									this.player.cacheService.startDownload(item.getUri(), false, false);
								}
							}
							else if ((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) {
								if ((!samePlaylist) || (!matches))
								{
									this.player.cacheService.setStatus(uri, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						// The service's current entry gets STREAMING, PLAYING or PAUSED from the
						// live service state, or keeps its status if neither playing nor paused.
						// changed is set even when the status was already the same, so every run
						// during playback ends in a list refresh.
						if ((samePlaylist) && (matches))
						{
							if (this.player.audioService.isPlaying())
							{
								if (this.player.audioService.isStreaming())
								{
									this.player.cacheService.setStatus(uri, CacheStatus.STREAMING);
									changed = true;
								}
								else
								{
									this.player.cacheService.setStatus(uri, CacheStatus.PLAYING);
									changed = true;
								}
							}
							else if (this.player.audioService.isPaused())
							{
								this.player.cacheService.setStatus(uri, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Without an audio service only the stale cached flag is cleared; statuses and
				// queued downloads are left untouched.
				int size = this.player.playlist.size();
				changed = false;

				for (int index = 0; (index < size) && (!isCancelled()); ++index)
				{
					AudioItem item = this.player.playlist.getItem(index);
					if (item != null)
					{
						String uri = item.getUri();
						if ((this.player.cacheService.hasItem(uri)) && (this.player.cacheService.getItem(uri).isCached()) && (!mediaMounted || (!this.player.isCached(uri))))
						{
							this.player.cacheService.setCached(uri, false);
							changed = true;
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		if ((!isCancelled()) && (changed))
		{
			BaseAdapter listAdapter = (BaseAdapter)this.player.getListAdapter();
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
