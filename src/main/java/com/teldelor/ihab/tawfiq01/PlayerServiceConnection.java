package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// define callbacks for binding to the player service
final class PlayerServiceConnection
        implements ServiceConnection
{
    final Audio93124 activity;

    PlayerServiceConnection(Audio93124 activity)
    {
        this.activity = activity;
    }

    /**
     * On bind this stores the service, refreshes the UI, resumes a paused player, and then
     * reconciles the activity's playlist with the service's.
     */
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // this gets called when the service is first connected
        // get a reference to it here so we can interact with it
        this.activity.audioService = ((AudioService) ((ServiceBinder) service).getService());

        // now update the UI
        this.activity.connected = true;
        this.activity.updateSeekBar();

        // set current play state
        Audio93124.refreshPlaylistState();

        // is it paused?
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            // A service found in the Paused state is resumed as soon as the activity connects.
            Audio93124.resumePlayback(this.activity);
        }

        // sync the playlists, if any change
        if (this.activity.playlist != null) {
            if (this.activity.audioService != null) {
                Playlist oldPlaylist = this.activity.playlist;

                // ask the service for its playlist
                Playlist newPlaylist = this.activity.audioService.getPlaylist();

                // if the service playlist is null or empty, update it from ours
                if ((newPlaylist == null) || (newPlaylist.size() == 0)) {

                    // update the audio service with our playlist and refresh
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                    this.activity.audioService.setOffset(Audio93124.getPlaybackOffset());

                } else {
                    // if the service playlist not matching ours,
                    // update our playlist, refresh the ui, and refresh the service
                    if (oldPlaylist.isDifferent(newPlaylist)) {
                        // sync them by copying new over old, then refresh
                        this.activity.playlist = newPlaylist;
                        this.activity.audioService.refresh();
                        this.activity.audioService.setOffset(Audio93124.getPlaybackOffset());
                        Audio93124.getPlaybackOffset();

                        // update the ui
                        PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                        // The list adapter may not be set yet, in which case only the field is
                        // updated.
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                }

                Audio93124.getPlaybackOffset();

                // List position and track info are restored only on the initial load, not on later
                // rebinds.
                if (this.activity.initialLoad) {
                    Audio93124.restoreListPosition(this.activity);
                    Audio93124.restoreTrackInfo(this.activity);
                }
            }
        }

        // and update the controls
        Audio93124.updateControls(this.activity);
    }

    /**
     * Only the connected flag is cleared. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className)
    {
        this.activity.connected = false;
    }
}
