/*
 * On a background thread, reconciles the flags the cache service keeps for each playlist item with
 * the real cache and playback state, then refreshes the list if anything changed. A cached flag is
 * cleared when media is not mounted or the file is not really cached. With a playback service
 * bound it also restarts queued downloads, turns stale PLAYING or STREAMING marks into STOPPED,
 * and marks the current track. doInBackground returns whether any flag changed, and onPostExecute
 * uses that to decide on notifyDataSetChanged.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache state shown in the playlist with the actual cache state.
 */
final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * Must be set before execute, since every step reads the screen through it.
     */
    Audio93115 audio;

	@Override
	protected Object doInBackground(Object... params) {
		boolean isCurrent;
		boolean samePlaylist;
		boolean wasChanged = false;
		CacheStatus state;
		CacheItem cacheItem;
		AudioItem currentItem;
		AudioItem item;
		int i;
		int n;
		String link;
		// Without a playlist or a cache service nothing is checked, and false is returned.
		if (audio.playlist == null || audio.audioCacheService == null) {
			if (audio.playlist != null) {
				AudioCacheService cacheService = audio.audioCacheService;
			}
		} else {
			// When media is not mounted, cacheAllowed is false, so every item's cached flag gets
			// cleared below.
			final boolean cacheAllowed = ConnectivityChecker.isMediaMounted();
			final boolean isBackgroundDownloadAllowed = ConnectivityChecker.isAvailable();
			// Update displayed cache state based on what's actually in cache
			if (audio.audioService != null) {
				samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				if (samePlaylist) {
					currentItem = audio.audioService.getCurrentItem();
				}
				else {
					// An empty item stands in as current. Marking the current track below also
					// requires samePlaylist.
					currentItem = AudioItem.empty();
				}
				n = audio.playlist.size();
				// Cancellation is checked before each item. Flags changed before a cancel stay
				// changed.
				for (i = 0; i < n && !isCancelled(); ++i) {
					if ((item = audio.playlist.getItem(i)) != null) {
						link = item.getUri();
						isCurrent = item.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(link)) {
							cacheItem = audio.audioCacheService.getItem(link);
                            // Example: an item marked cached while media is unmounted gives
                            // cacheAllowed false, so the negated test is true and the flag is
                            // cleared.
                            if (cacheItem.isCached() &&
									!(cacheAllowed && audio.isCached(link))) {
								audio.audioCacheService.setCached(link, false);
                                wasChanged = true;
							}

                            state = cacheItem.getStatus();
                            // Queued entries are started again only with a network connection
                            // and when the item is cacheable and not a live stream. PLAYING or
                            // STREAMING on a track that is not current becomes STOPPED.
                            if (isBackgroundDownloadAllowed && state == CacheStatus.QUEUED) {
								if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) &&
								(!samePlaylist || !isCurrent)) {
								audio.audioCacheService.setStatus(link, CacheStatus.STOPPED);
                                wasChanged = true;
							}
						}
						// Mark the current track with its playback state
						if (samePlaylist && isCurrent) {
                            // Runs even if the cache service does not track the link. A current
                            // track that is neither playing nor paused keeps its status.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(link, CacheStatus.STREAMING);
                                    wasChanged = true;
								} else {
                                    audio.audioCacheService.setStatus(link, CacheStatus.PLAYING);
                                    wasChanged = true;
								}
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(link, CacheStatus.PAUSED);
                                wasChanged = true;
                            }
                        }
					}
				}
			} else {
				// Without a playback service, only the cached flags are reconciled.
				n = audio.playlist.size();
				for (i = 0; i < n && !isCancelled(); ++i) {
					if ((item = audio.playlist.getItem(i)) != null) {
						link = item.getUri();
						if (audio.audioCacheService.hasItem(link)
								&& audio.audioCacheService.getItem(link).isCached()
								&& !(cacheAllowed && audio.isCached(link))) {
							audio.audioCacheService.setCached(link, false);
                            wasChanged = true;
						}
					}
				}
			}
		}
		return new Boolean(wasChanged);
	}

	@Override
	protected void onCancelled() {
		// Do nothing
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean returned = (Boolean)result;
        // Only a finished, uncancelled run that changed something refreshes the list. onCancelled
        // does nothing, so a cancelled run leaves the display as it was.
        if (!isCancelled() && returned) {
			final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
