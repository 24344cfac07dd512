/*
 * Runs in the background over Audio93124's playlist and reconciles each track's cache entry with
 * storage, network and player state. doInBackground writes cached flags and statuses in the cache
 * service and returns a Boolean telling whether it wrote any. onPostExecute then redraws the list
 * adapter when that Boolean is true and the task was not cancelled. When either the playlist or
 * the cache service is null, nothing is written and false is returned. The activity field has to
 * be assigned before execute, since the worker thread dereferences it right away.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask
        extends AsyncTask
{
    /**
     * Activity whose playlist, cache service, audio service and list adapter this task uses on
     * both threads.
     */
    Audio93124 activity;

    protected final Object doInBackground(Object... params)
    {
        // Set on every write to the cache service; onPostExecute redraws only when it is true.
        boolean modified = false;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Sampled once, so all items in one pass see the same mount and network state.
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean networkAvailable = ConnectivityChecker.isAvailable();
            if (this.activity.audioService != null) {
                // True only when the service holds this same playlist; otherwise no item is
                // treated as current, and neither the STOPPED reset test nor the live status
                // update can match a track.
                boolean activePlaylist = (this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist()));
                AudioItem current = null;
                if (activePlaylist) {
                    current = this.activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                // Size is read once; each index is fetched, and a null entry is skipped.
                int numItems = this.activity.playlist.size();
                for (int i = 0; i < numItems; i++) {
                    AudioItem item = null;
                    String fileName = null;
                    boolean currentTrack = false;
                    // Cancellation is polled once per item, so a cancel stops the scan at the next
                    // index and keeps earlier writes.
                    if (!isCancelled()) {
                        item = this.activity.playlist.getItem(i);
                        if (item == null) {
                            // no item at this index
                            continue;
                        }
                        fileName = item.getUri();
                        currentTrack = item.isSameAs(current);
                    } else {
                        break;
                    }
                    // Tracks without a cache entry skip straight to the live status check below.
                    if (this.activity.cacheService.hasItem(fileName)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(fileName);
                        if (cacheItem.isCached()) {
                            // The cached flag drops whenever external storage is unmounted or the track is not
                            // active.
                            if (!mediaMounted || !Audio93124.isTrackActive(this.activity, fileName)) {
                                this.activity.cacheService.setCached(fileName, false);
                                modified = true;
                            }
                        }
                        CacheStatus status = cacheItem.getStatus();
                        // A QUEUED item downloads only with a network, and only if it is cacheable
                        // and not a live stream. Otherwise a stale PLAYING or STREAMING status on a
                        // non-current track becomes STOPPED.
                        if (networkAvailable && (status == CacheStatus.QUEUED)) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                this.activity.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else {
                            if ((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) {
                                // Example: the service is on track 1 of this list and track 4
                                // still says PLAYING; track 4 becomes STOPPED, and track 1 is left
                                // for the update below.
                                if (!activePlaylist || !currentTrack) {
                                    this.activity.cacheService.setStatus(fileName, CacheStatus.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                    }
                    // The current track of the active list always mirrors the service: STREAMING
                    // or PLAYING while it plays, PAUSED when it is paused, unchanged when neither;
                    // every such write marks the run as modified.
                    if (activePlaylist && currentTrack) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(fileName, CacheStatus.STREAMING);
                                modified = true;
                            } else {
                                this.activity.cacheService.setStatus(fileName, CacheStatus.PLAYING);
                                modified = true;
                            }
                        } else {
                            if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(fileName, CacheStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
                // end for
            } else {
                // no audio service: only reset the cached flag of the items
                int numItems = this.activity.playlist.size();
                for (int i = 0; i < numItems; i++) {
                    AudioItem item = null;
                    String fileName = null;
                    if (!isCancelled()) {
                        item = this.activity.playlist.getItem(i);
                        if (item == null) {
                            // no item at this index
                            continue;
                        }
                        fileName = item.getUri();
                    } else {
                        break;
                    }
                    if (this.activity.cacheService.hasItem(fileName)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(fileName);
                        if (cacheItem.isCached()) {
                            if (!mediaMounted || !Audio93124.isTrackActive(this.activity, fileName)) {
                                this.activity.cacheService.setCached(fileName, false);
                                modified = true;
                            }
                        }
                    }
                }
                // end for
            }
        }
        // Boxed for the untyped AsyncTask, which passes it as an Object to onPostExecute.
        return new Boolean(modified);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean modified = (Boolean) result;
        // The redraw happens only for a finished, uncancelled run that changed something; a null
        // adapter is skipped below.
        if ((!isCancelled()) && (modified.booleanValue() == true)) {
            BaseAdapter list = (BaseAdapter) this.activity.getListAdapter();
            if (list != null) {
                list.notifyDataSetChanged();
            }
        }
    }
}
