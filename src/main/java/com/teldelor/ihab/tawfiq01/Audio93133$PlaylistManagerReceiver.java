/*
 * Applies the playlist manager's broadcasts to the activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both adopt the list the manager holds through getCurrentPlaylist, re-apply the repeat and
 * shuffle modes read from the activity's preferences, hand the list to the audio service through
 * syncServicePlaylist and redraw the list and mode icons; LOADED also saves the list, and EXPANDED
 * clears the refresh progress. PLAYLIST_NOT_LOADED makes the activity expand the list instead, and
 * an ERROR carrying ERROR_EXPANDING clears the progress. The activity registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio93133$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio93133 activity;
    public Audio93133$PlaylistManagerReceiver( Audio93133 activity1)
    {
        activity = activity1;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old local list: true when the service has no list or holds the old one, in
            // which case the new list is pushed to the service again and refreshed.
            boolean resetService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist( activity.playlist)));

            // Modes are taken from the activity's stored settings so the adopted list carries the
            // repeat and shuffle choices the activity last saved.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist newList = Audio93133_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist( activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());


                // The loaded list is saved back through the manager with the modes just applied.
                activity.savePlaylist();

                if (resetService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // The time blinks when the service is paused on this list.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.startBlinking();
                    }
                }
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved list to load, the list is rebuilt from the resource arrays; the reply
            // comes back later as PLAYLIST_EXPANDED or an ERROR.
            activity.expandPlaylist();
        }
        else if ("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean resetService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist( activity.playlist)));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist newList = Audio93133_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist( activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if (resetService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
             }


            // Progress is cleared even when the manager had no list to hand over.
            activity.hideProgress();
        }
        else if ("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {

        }
        else if ("com.teldelor.ihab.tawfiq01.Audio93133.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch(status)
                {
                    case ERROR_EXPANDING: {
                        activity.hideProgress();
                    }
                    break;

                    default:
                    break;
                }
            }

        }

    }
}
