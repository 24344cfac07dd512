/*
 * Stores the bound playback service, updates the seek bar and mode icons, and reconciles
 * playlists. If the service holds a non-empty playlist that matches the local one, the activity
 * and adapter switch to the service's instance. If the service holds none or an empty one, the
 * local playlist is handed over. A different non-empty service playlist is left untouched.
 * Disconnect only clears serviceBound and leaves audioService set.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio93114PlaybackServiceConnection implements ServiceConnection {

   final Audio93114 audio;

   Audio93114PlaybackServiceConnection(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.updateSeekBar();
      Audio93114.traceStateEnabled();
      // A service already paused when bound hides the progress indicator.
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         Audio93114.hideProgressIndicator(this.audio);
      }

      // With no local playlist, no reconciliation or auto-play happens, but the icons still
      // update.
      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist playlist = this.audio.audioService.getPlaylist();
         if(playlist != null && playlist.size() != 0) {
            if(this.audio.playlist.isSamePlaylist(playlist)) {
               // After this assignment, activity and service share one Playlist object.
               this.audio.playlist = playlist;
               this.audio.audioService.refresh();
               this.audio.audioService.configure(Audio93114.defaultFlag);
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            // An empty or missing service playlist is replaced by the local one, then refreshed
            // and configured like the adopted case.
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refresh();
            this.audio.audioService.configure(Audio93114.defaultFlag);
         }

         // First-launch auto-play runs only when a local playlist exists.
         if(this.audio.firstLaunch) {
            // playFirstTrack runs before clearFirstLaunch, so only the first connect after launch
            // starts playback.
            Audio93114.playFirstTrack(this.audio);
            Audio93114.clearFirstLaunch(this.audio);
         }
      }

      Audio93114.updateModeIcons(this.audio);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceBound = false;
   }
}
