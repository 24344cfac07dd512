/*
 * Wires Audio93113 to AudioService once the bind completes and reconciles their playlists. On
 * connect it stores the service, marks it bound and syncs. If the service already holds a
 * non-empty playlist that matches the activity's, the activity and its adapter adopt the service's
 * copy; if the service holds none, the activity's playlist is pushed to it. Disconnect only clears
 * the bound flag.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio93113 audio;

   AudioServiceConnection(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw.
      this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
      this.audio.audioServiceBound = true;
      this.audio.syncWithService();
      Audio93113.access$4000();
      // A service that is already paused on connect gets the extra access$6800 step.
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         Audio93113.access$6800(this.audio);
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist that does not match is left alone on both sides.
            if(this.audio.playlist.matches(servicePlaylist)) {
               // Both sides now share the service's Playlist instance, and the adapter is pointed
               // at it as well.
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.refresh();
               this.audio.audioService.configure(Audio93113.access$4800());
               Audio93113.access$4800();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // Null or empty on the service side: the activity's playlist is installed, refreshed
            // and configured.
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.configure(Audio93113.access$4800());
         }

         Audio93113.access$4800();
         // A pending auto-start is handled only on this path, where the activity has a playlist.
         if(this.audio.autoStartPending) {
            Audio93113.access$7600(this.audio);
            Audio93113.access$7700(this.audio);
         }
      }

      // Runs on every connect, including when the activity has no playlist.
      Audio93113.access$7100(this.audio);
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      // The audioService reference is kept; only the flag changes.
      this.audio.audioServiceBound = false;
   }
}
