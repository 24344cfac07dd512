package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the playlist manager to the activity and to the audio service.
 */
public class Audio93115$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio93115 activity;

    public Audio93115$PlaylistManagerReceiver(final Audio93115 listActivity)
    {
        activity = listActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String receivedAction = intent.getAction();
        // Loaded and expanded playlists are taken from the manager's static slot, not from the
        // intent.
        if ("com.teldelor.ihab.tawfiq01.Audio93115.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(receivedAction))
        {
            // Whether the service has no playlist or is using ours.
            boolean updateService =
                    activity.audioService == null ?
                            false :
                            activity.audioService.getPlaylist() == null ?
                                    true :
                                    activity.audioService.getPlaylist().isSamePlaylist(
                                            activity.playlist);

            // Get the previous repeat and shuffle mode.
            final RepeatMode repeatMode = activity.getRepeatMode();
            // The modes come from the stored preferences and are read before the playlist field
            // changes.
            final PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist localPlaylist =
                    Audio93115_PlaylistManager.getCurrentPlaylist();

            // updateService was computed against the old playlist before it is replaced below. It
            // is false while unbound and true when the service has no playlist.
            if (localPlaylist != null)
            {
                // Set the repeat mode on the activity's playlist.
                activity.playlist = localPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Synchronize the service's playlist with the new one.
                activity.syncServicePlaylist(activity.playlist);

                // Rebind our list adapter.
                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIndicator(activity
                        .getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Save the playlist.
                activity.savePlaylist();

                // If the service has no playlist, or it was using ours, set
                // it to our playlist.
                if (updateService)
                {
                    // The service gets the new playlist only if it had none or was on the old one;
                    // a service on another list is left alone.
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Update the currently playing graphics.
                activity.updateSeekBar();

                // Blink the time if the service is paused on this list.
                if (activity.audioService != null &&
                        activity.isServicePlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.progressController != null)
                    {
                        activity.progressController.startBlinking();
                    }
                }
            }
        }
        else if ("com.teldelor.ihab.tawfiq01".concat(
                ".Audio93115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").equals(receivedAction))
        {
            // A failed load falls back to expanding from the track resource arrays.
            activity.expandPlaylist();
        }
        else if ("com.teldelor.ihab.tawfiq01".concat(
                ".Audio93115.PlaylistManager.broadcast.PLAYLIST_SAVED").equals(receivedAction))
        {
        }
        else if ("com.teldelor.ihab.tawfiq01".concat(
                ".Audio93115.PlaylistManager.broadcast.PLAYLIST_EXPANDED").equals(receivedAction))
        {
            // Whether the service has no playlist or is using ours.
            boolean updateService =
                    activity.audioService == null ?
                            false :
                            activity.audioService.getPlaylist() == null ?
                                    true :
                                    activity.audioService.getPlaylist().isSamePlaylist(
                                            activity.playlist);

            // Get the previous repeat and shuffle mode.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist localPlaylist =
                    Audio93115_PlaylistManager.getCurrentPlaylist();

            // Same steps as the loaded case but without saving here, since expandPlaylist asked
            // the manager to save after expanding.
            if (localPlaylist != null)
            {
                // Set the repeat mode on the playlist object.
                activity.playlist = localPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Synchronize the service's playlist with the new one.
                activity.syncServicePlaylist(activity.playlist);

                // Rebind our list adapter.
                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIndicator(activity
                        .getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // If the service had no playlist or ours, set it to our
                // playlist.
                if (updateService)
                {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The progress is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        }
        else if ("com.teldelor.ihab.tawfiq01".concat(
                ".Audio93115.PlaylistManager.broadcast.ERROR").equals(
                receivedAction))
        {
            // If playlist expanding failed, clear the indeterminate progress
            // indicator.
            final String statusString =
                    intent.getStringExtra("com.teldelor.ihab.tawfiq01" +
                    ".PlaylistManager.extra.STATUS");
            // The STATUS extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING clears
            // the refresh indicator.
            if (statusString != null)
            {
                PlaylistStatus status =
                        PlaylistStatus.valueOf(statusString);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
