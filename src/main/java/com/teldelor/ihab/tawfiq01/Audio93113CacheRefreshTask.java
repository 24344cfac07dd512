/*
 * Walks the activity's playlist on a background thread, clearing stale cached flags, starting
 * queued downloads and updating play statuses through the cache service. Once that finishes, it
 * notifies the list adapter on the UI thread, but only if some entry was changed. It reads the
 * activity's playlist, cacheService and audioService fields directly. With no playback service
 * bound, only the cached-flag pass runs. Cancelling stops the walk between items and skips the
 * adapter refresh.
 */
package com.teldelor.ihab.tawfiq01;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with playback; yields whether anything changed.
final class Audio93113CacheRefreshTask extends AsyncTask {

   /**
    * The activity whose playlist, services and adapter are used. Nothing here assigns it, so it
    * must be set before execute.
    */
   Audio93113 audio;

   @Override
   protected final Object doInBackground(Object[] param) {
      // Becomes true on any setCached or setStatus call. A startDownload call alone leaves it
      // false.
      boolean changed = false;
      // With no playlist or no cache service, nothing is touched and false is returned.
      if(this.audio.playlist != null && this.audio.cacheService != null) {
         // Storage and network state are read once per run, so a change partway through is only
         // acted on by the next run.
         boolean mediaMounted = ConnectivityChecker.isMediaMounted();
         boolean allowed = ConnectivityChecker.isAvailable();
         if(this.audio.audioService != null) {
            // When the service plays some other playlist, current is AudioItem.empty(). Every
            // later use of isCurrent is also gated on samePlaylist.
            boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem current = samePlaylist?this.audio.audioService.getCurrentItem():AudioItem.empty();
            int size = this.audio.playlist.size();

            // isCancelled is checked before each item, so a cancel ends the walk after the item in
            // progress.
            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  // The item's URI is its key in the cache service.
                  String key = item.getUri();
                  boolean isCurrent = item.isSameAs(current);
                  if(this.audio.cacheService.hasItem(key)) {
                     CacheItem cacheItem = this.audio.cacheService.getItem(key);
                     // A downloaded entry loses its cached flag when storage is unmounted or when the item is
                     // not kept.
                     if(cacheItem.isCached() && (!mediaMounted || !this.audio.isItemKept(key))) {
                        this.audio.cacheService.setCached(key, false);
                        changed = true;
                     }

                     CacheStatus status = cacheItem.getStatus();
                     // Queued entries start downloading only with a network connection, the item is
                     // cacheable and it is not a live stream.
                     if(allowed && status == CacheStatus.QUEUED) {
                        if(item.isCacheable() && !item.getType().isLiveStream()) {
                           // Starting a download does not set changed, so on its own it does not
                           // redraw the list.
                           this.audio.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // For example, after the service moves from track 3 to track 4, track 3's
                        // leftover PLAYING status becomes STOPPED here.
                        this.audio.cacheService.setStatus(key, CacheStatus.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs even when the cache service has no entry for the key. Changed is set
                  // on every such run while the item plays or is paused, so the list is redrawn
                  // each time.
                  if(samePlaylist && isCurrent) {
                     if(this.audio.audioService.isPlaying()) {
                        if(this.audio.audioService.isStreaming()) {
                           this.audio.cacheService.setStatus(key, CacheStatus.STREAMING);
                           changed = true;
                        } else {
                           this.audio.cacheService.setStatus(key, CacheStatus.PLAYING);
                           changed = true;
                        }
                     } else if(this.audio.audioService.isPaused()) {
                        // A current item that is neither playing nor paused keeps whatever status
                        // it had.
                        this.audio.cacheService.setStatus(key, CacheStatus.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service, statuses and queued downloads are left alone.
            int size = this.audio.playlist.size();

            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  if(this.audio.cacheService.hasItem(key)) {
                     CacheItem cacheItem = this.audio.cacheService.getItem(key);
                     if(cacheItem.isCached() && (!mediaMounted || !this.audio.isItemKept(key))) {
                        this.audio.cacheService.setCached(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else if(this.audio.playlist != null) {
         AudioCacheService service = this.audio.cacheService;
      }

      // Boxed because this raw AsyncTask returns Object.
      return new Boolean(changed);
   }

   /**
    * AsyncTask calls this instead of onPostExecute once cancelled, and no cleanup is needed.
    */
   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      boolean changed = ((Boolean)result).booleanValue();
      // A cancelled task or an unchanged result leaves the list as drawn.
      if(!this.isCancelled() && changed) {
         // The cast requires the list adapter to be a BaseAdapter.
         BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
