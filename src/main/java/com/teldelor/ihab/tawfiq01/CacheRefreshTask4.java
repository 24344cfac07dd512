/*
 * Background job that walks the playlist of Audio93126 and brings each entry of the audio cache
 * service into line with storage, network and player state. It clears stale cached flags, starts
 * queued downloads, stops entries that no longer play, and marks the current item as playing,
 * streaming or paused. doInBackground returns whether any flag or status was written, and
 * onPostExecute then asks the list adapter to redraw. The activity field is read without a null
 * check, so it must be assigned before execute.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    Audio93126 activity;

    // Syncs the cache entries of the playlist with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;

        // With no playlist or no cache service, the run changes nothing and reports false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean downloadAllowed = ConnectivityChecker.isAvailable();

            if (this.activity.audioService != null) {
                // inPlaylist is true only when the player service holds this same playlist.
                // Otherwise AudioItem.empty() is compared against, and the !inPlaylist test alone
                // sends every PLAYING or STREAMING entry to STOPPED below.
                boolean inPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem current = inPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

                int count = this.activity.playlist.size();
                changed = false;

                // isCancelled is checked before each item, so a cancelled run stops at the next
                // item and returns whatever it had changed so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        boolean sameAsCurrent = audioItem.isSameAs(current);

                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(id);

                            if (cacheItem.isCached()) {
                                // A cached entry keeps its flag only while external storage is mounted
                                // and the item is in use. Unmounted, every cached flag is cleared.
                                boolean inUse = mediaMounted && Audio93126.isItemInUse(this.activity, id);
                                if (!inUse) {
                                    this.activity.audioCacheService.setCached(id, false);
                                    changed = true;
                                }
                            }

                            CacheStatus status = cacheItem.getStatus();
                            // Downloads start only with a network connection, for queued entries that are cacheable
                            // and not live streams. Starting one does not mark the run as changed.
                            if (downloadAllowed && status == CacheStatus.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                    this.activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!inPlaylist || !sameAsCurrent)) {
                                // Reached when the entry is PLAYING or STREAMING and is not the
                                // current item of this playlist. A QUEUED entry while offline fits
                                // neither branch and is left as it is.
                                this.activity.audioCacheService.setStatus(id, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // Runs even when the cache service has no entry for this id. It sets
                        // changed on every run while the item plays or is paused, so the adapter
                        // redraws each time. A stopped player leaves the status untouched.
                        if (inPlaylist && sameAsCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(id, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(id, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(id, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service, only the cached flags are checked. No downloads start
                // and no status is touched.
                int count = this.activity.playlist.size();
                changed = false;

                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String id = audioItem.getUri();
                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                boolean inUse = mediaMounted && Audio93126.isItemInUse(this.activity, id);
                                if (!inUse) {
                                    this.activity.audioCacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            changed = false;
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }
        }

        return new Boolean(changed);
    }

    /**
     * Nothing to undo here, because AsyncTask calls onCancelled instead of onPostExecute once the
     * task is cancelled.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changedObj = (Boolean) result;
        if (!isCancelled() && changedObj) {
            ListAdapter adapter = this.activity.getListAdapter();
            // The adapter must be a BaseAdapter or the cast throws. A null adapter is skipped.
            BaseAdapter listAdapter = (BaseAdapter) adapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
