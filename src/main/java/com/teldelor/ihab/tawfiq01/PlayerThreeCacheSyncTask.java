/*
 * Runs on a background thread and reconciles each playlist entry's cache record with storage,
 * network and player state. Stale cached flags are cleared, and queued items may start
 * downloading. With an audio service bound, the current track takes the service's live status and
 * other active entries are stopped. onPostExecute refreshes the list adapter when the Boolean
 * result is true.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerThreeCacheSyncTask extends AsyncTask {
    /**
     * Read by doInBackground and onPostExecute without a null check, so it has to be assigned
     * before the task executes.
     */
    Audio93120 activity;
    
    PlayerThreeCacheSyncTask() {
        super();
    }

	// Brings the cache entries of the playlist in line with the player and network state
	@Override
	protected final Object doInBackground(Object aobj[]) {
        boolean changed;
        // Missing playlist or cache service means nothing to reconcile; the task returns false and
        // no refresh follows.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean downloadAllowed = ConnectivityChecker.isAvailable();
            if (activity.audioService != null) {
                // The current-track match applies only when both sides hold the same playlist;
                // otherwise an empty item takes the place of the current track.
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // The loop checks cancellation before each item, so a cancel leaves earlier
                // changes in place but suppresses the refresh.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (activity.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A cached flag survives only while external storage is mounted and while the key is
                            // downloadable.
                            if (cacheItem.isCached() && !(mediaMounted && activity.isCached(key))) {
                                activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheStatus state = cacheItem.getStatus();
                            // Downloads start only for queued items while downloads are allowed,
                            // and only for cacheable items that are not live streams; this does
                            // not count as a change.
                            if (downloadAllowed && state == CacheStatus.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    activity.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // Entries left PLAYING or STREAMING that are not the service's
                                // current track become STOPPED.
                                activity.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track gets its status from the service even with no cache
                        // entry. Playing and streaming gives STREAMING, playing otherwise gives
                        // PLAYING, and paused gives PAUSED. Because changed is set every run while
                        // it plays or is paused, the list refreshes each time.
                        if (samePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only stale cached flags are cleared.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (activity.audioCacheService.hasItem(key) && activity.audioCacheService.getItem(key).isCached() && !(mediaMounted && activity.isCached(key))) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }
	
	@Override
	protected final void onCancelled() {

	}
	
	@Override
	protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean)obj;
        // No refresh happens after cancellation, even when entries have already changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
