/*
 * Runs as an AsyncTask that scans every playlist entry on a background thread and updates the
 * cache service's cached flags and playback statuses, then refreshes the list on the UI thread
 * only if something changed. The audio field is not set by the constructor and is dereferenced
 * without a check, so it must be assigned before execute. doInBackground returns the dirty flag as
 * a Boolean, and onPostExecute reads it to decide whether to call notifyDataSetChanged.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and playback states of the playlist entries in line with the player.
final class CacheRefreshTask extends AsyncTask {
    Audio93121 audio;

    CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true by any change made in the loops, and stays false when nothing is checked.
        boolean dirty;
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            // Mount and network state are read once per run, so every entry in one scan sees the
            // same values.
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean networkAvailable = ConnectivityChecker.isAvailable();
            if (this.audio.audioService != null) {
                // current means the service is playing this playlist; when it is not, playingItem
                // is AudioItem.empty() and matchesPlaying only ever appears next to current, so
                // its value does not matter then.
                boolean current = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem playingItem = current ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                dirty = false;
                // isCancelled is checked on every pass, so a cancelled scan stops part way and
                // keeps whatever changes it already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean matchesPlaying = item.isSameAs(playingItem);
                        if (this.audio.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(uri);
                            // A cached flag survives only while external storage is mounted and the track is
                            // kept. Otherwise it is cleared.
                            if (cacheItem.isCached() && !(mediaMounted && this.audio.isTrackCached(uri))) {
                                this.audio.audioCacheService.setCached(uri, false);
                                dirty = true;
                            }
                            CacheStatus playerState = cacheItem.getStatus();
                            // With a network connection, a queued entry is passed to startDownload only if
                            // it is cacheable and not a live stream. This branch never sets dirty.
                            if (networkAvailable && playerState == CacheStatus.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((playerState == CacheStatus.PLAYING || playerState == CacheStatus.STREAMING) && (!current || !matchesPlaying)) {
                                this.audio.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                                dirty = true;
                            }
                        }
                        // This runs even for entries the cache service has no record of. A
                        // streaming track becomes STREAMING, a playing one PLAYING, a paused one
                        // PAUSED, and otherwise nothing changes. dirty is set without checking the
                        // old status, so the list is redrawn on every run while a track is playing
                        // or paused.
                        if (current && matchesPlaying) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                                    dirty = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                                    dirty = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.audio.playlist.size();
                dirty = false;
                for (int i2 = 0; i2 < count && !isCancelled(); i2++) {
                    AudioItem item2 = this.audio.playlist.getItem(i2);
                    if (item2 != null) {
                        String uri = item2.getUri();
                        if (this.audio.audioCacheService.hasItem(uri) && this.audio.audioCacheService.getItem(uri).isCached() && !(mediaMounted && this.audio.isTrackCached(uri))) {
                            this.audio.audioCacheService.setCached(uri, false);
                            dirty = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.audioCacheService;
            }
            // Without both a playlist and a cache service, nothing is scanned and the result is
            // false.
            dirty = false;
        }
        return new Boolean(dirty);
    }

    /**
     * A cancelled AsyncTask calls onCancelled in place of onPostExecute, so a cancelled scan never
     * redraws the list.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // The isCancelled check skips the redraw if cancellation arrives after the background work
        // has finished.
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
