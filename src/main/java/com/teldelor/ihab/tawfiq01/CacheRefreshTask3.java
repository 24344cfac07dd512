/*
 * Runs in the background over the activity's playlist and brings each track's entry in the shared
 * cache service in line with storage, network and player state. doInBackground reads
 * activity.playlist, cacheService and audioService, writes cache flags and statuses, and returns a
 * Boolean saying whether anything was written. onPostExecute then redraws the list adapter only
 * when something changed and the task was not cancelled. With no playlist or no cache service,
 * nothing is touched and false is returned. The activity field must be set before execute, because
 * doInBackground dereferences it on the worker thread.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3
        extends AsyncTask
{
    /**
     * Owner whose playlist, services and list adapter the task reads and writes; it is read from
     * the worker thread and from the UI thread.
     */
    Audio93118 activity;

    protected final Object doInBackground(Object... params)
    {
        // Becomes true once any cached flag or status is written; only then does onPostExecute ask
        // the list to redraw.
        boolean modified = false;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Read once before the loop, so every item in one pass is judged against the same
            // storage and network snapshot.
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean networkAvailable = ConnectivityChecker.isAvailable();
            if (this.activity.audioService != null) {
                // Decides whether the service's current item can count as one of ours; the result
                // also gates the STOPPED reset and the live status update later in each iteration.
                boolean activePlaylist = (this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist()));
                AudioItem current = null;
                if (activePlaylist) {
                    current = this.activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                // Size is read once and items are fetched by index; a null item is skipped without
                // touching the cache.
                int numItems = this.activity.playlist.size();
                for (int i = 0; i < numItems; i++) {
                    AudioItem item = null;
                    String fileName = null;
                    boolean currentTrack = false;
                    // Checking cancellation per item lets cancel() end the scan at the next index,
                    // while changes already written stay in place.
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
                    // A track with no cache entry skips the flag and status checks, but it can
                    // still receive a live status below if it is the current track.
                    if (this.activity.cacheService.hasItem(fileName)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(fileName);
                        if (cacheItem.isCached()) {
                            // A cached flag is cleared whenever external storage is unmounted or the track is not
                            // active.
                            if (!mediaMounted || !this.activity.isCached(fileName)) {
                                this.activity.cacheService.setCached(fileName, false);
                                modified = true;
                            }
                        }
                        CacheStatus status = cacheItem.getStatus();
                        // With a network, a QUEUED item starts downloading if it is cacheable and
                        // not a live stream. Otherwise a PLAYING or STREAMING status left on a track
                        // that is not the current one of the active list is reset to STOPPED.
                        if (networkAvailable && (status == CacheStatus.QUEUED)) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                this.activity.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else {
                            if ((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) {
                                // Example: the service plays track 2 of this playlist and track 5
                                // was left STREAMING; track 5 is reset to STOPPED, while track 2
                                // keeps its status here and is rewritten just below.
                                if (!activePlaylist || !currentTrack) {
                                    this.activity.cacheService.setStatus(fileName, CacheStatus.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                    }
                    // The current track of the active playlist is given the service's live state:
                    // STREAMING or PLAYING while playing, PAUSED when paused, and left as is
                    // otherwise; each write sets modified, so a playing track makes every run
                    // redraw the list.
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
                            if (!mediaMounted || !this.activity.isCached(fileName)) {
                                this.activity.cacheService.setCached(fileName, false);
                                modified = true;
                            }
                        }
                    }
                }
                // end for
            }
        }
        // Boxed, because the untyped AsyncTask hands an Object to onPostExecute.
        return new Boolean(modified);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean modified = (Boolean) result;
        // modified is auto-unboxed here; getListAdapter may return null if no adapter has been
        // set, so the redraw is skipped in that case.
        if (!isCancelled() && modified) {
            BaseAdapter list = (BaseAdapter) this.activity.getListAdapter();
            if (list != null) {
                list.notifyDataSetChanged();
            }
        }
    }
}
