/*
 * Reconciles the cache entries of audio.playlist with file availability and playback state in the
 * background, then refreshes the list once back on the UI thread. doInBackground walks every
 * playlist item, changes entries through audio.cacheService, and returns a Boolean that says
 * whether any entry changed. onPostExecute uses that flag to call notifyDataSetChanged. The audio
 * field must be assigned before execute, because doInBackground dereferences it without a check.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    Audio93129 audio;
    
    CacheRefreshTask5() {
        super();
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // Without a playlist or a cache service no entry is touched and the result is false.
        if(this.audio.playlist == null || this.audio.cacheService == null) {
            if(this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }

            changed = false;
        }
        else {
            // Media and network state are read once before the loop, so every item is judged
            // against the same snapshot.
            boolean mediaMounted = ConnectivityChecker.isMediaMounted();
            boolean networkAvailable = ConnectivityChecker.isAvailable();
            // With a bound audio service there is a full reconcile; without one, the else branch
            // only clears cached flags.
            if(this.audio.audioService != null) {
                // When the service plays another playlist, current becomes AudioItem.empty(), and
                // that value is what the isSameAs checks below compare against.
                boolean currentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem current = currentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // Cancellation stops the walk early, and changed keeps whatever was set up to that
                // point.
                for(int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    // Null items are skipped, and their entries stay as they are.
                    if(item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if(this.audio.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(url);
                            // A cached entry whose file is no longer available is marked as not cached
                            if(cacheItem.isCached() && !(mediaMounted && Audio93129.access$3400(this.audio, url))) {
                                this.audio.cacheService.setCached(url, false);
                                changed = true;
                            }

                            CacheStatus state = cacheItem.getStatus();
                            // Queued entries start downloading only while networkAvailable, and only for
                            // cacheable items that are not live streams. PLAYING or STREAMING on any item but the
                            // current one becomes STOPPED.
                            if(networkAvailable && state == CacheStatus.QUEUED) {
                                if(item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!currentPlaylist || !isCurrent)) {
                                this.audio.cacheService.setStatus(url, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item gets its live status after the stale-state reset above,
                        // which only touches other items. It becomes STREAMING, PLAYING or PAUSED;
                        // if the service is neither playing nor paused, its status is left
                        // unchanged.
                        if(currentPlaylist && isCurrent) {
                            if(this.audio.audioService.isPlaying()) {
                                if(this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.audio.cacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                int count = this.audio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        if(this.audio.cacheService.hasItem(url) && this.audio.cacheService.getItem(url).isCached()
                                && !(mediaMounted && Audio93129.access$3400(this.audio, url))) {
                            this.audio.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // The boxed flag is unwrapped by onPostExecute.
        return new Boolean(changed);
    }
    
    @Override
    protected final void onPostExecute(Object status) {
        boolean changed = ((Boolean)status).booleanValue();
        // A cancelled task or an unchanged playlist leaves the adapter alone.
        if(!this.isCancelled() && changed) {
            ListAdapter adapter = this.audio.getListAdapter();
            if(adapter != null) {
                ((BaseAdapter)adapter).notifyDataSetChanged();
            }
        }
    }
}
