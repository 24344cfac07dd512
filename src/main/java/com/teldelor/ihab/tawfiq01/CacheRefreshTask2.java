/*
 * Re-checks, on a background thread, the cache entry for each item in the screen's playlist and
 * reports whether any entry changed. A cached flag is dropped when storage is unmounted or the
 * file check fails. When the audio service is bound, it also restarts queued downloads if the
 * network is up and aligns the playing, streaming or paused status with the service's current
 * item. onPostExecute refreshes the list adapter only when something changed and the task was not
 * cancelled.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    Audio93122 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to check, and the result is
        // false.
        if(this.audio.playlist != null && this.audio.audioCacheService != null) {
            // Storage and network state are read once, before the loop, and used for every item.
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean networkAvailable = ConnectivityChecker.isAvailable();
            if(this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem current;
                // An item can only be current when the screen shows the same playlist as the
                // service; otherwise each item is compared with AudioItem.empty().
                if(samePlaylist) {
                    current = this.audio.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }

                int count = this.audio.playlist.size();
                changed = false;

                // The loop ends early once the task is cancelled, keeping any changes already
                // made.
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        // The item's URI is the key into the cache service.
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if(this.audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                            // The cached flag is dropped when storage is unmounted, or when the check on this
                            // key returns false.
                            if(cacheItem.isCached() && (!mediaMounted || !this.audio.isCached(key))) {
                                this.audio.audioCacheService.setCached(key, false);
                                changed = true;
                            }

                            CacheStatus state = cacheItem.getStatus();
                            // With a network connection, queued items are started again, except those that
                            // are not cacheable or are live streams.
                            if(networkAvailable && state == CacheStatus.QUEUED) {
                                if(item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.audio.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's status follows the service: STREAMING when streaming,
                        // PLAYING for other playback, PAUSED when paused. In any other state it
                        // keeps what was set above.
                        if(samePlaylist && isCurrent) {
                            if(this.audio.audioService.isPlaying()) {
                                if(this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if(this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached flags are checked.
                int count = this.audio.playlist.size();
                changed = false;

                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        if(this.audio.audioCacheService.hasItem(key) && this.audio.audioCacheService.getItem(key).isCached() && (!mediaMounted || !this.audio.isCached(key))) {
                            this.audio.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }

        // The result is boxed for the untyped AsyncTask and unboxed again in onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // Skipped after cancellation, so a stale result does not refresh the list.
        if(!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
