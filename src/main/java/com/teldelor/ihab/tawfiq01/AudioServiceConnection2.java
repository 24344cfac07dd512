package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio93123 audio;

    AudioServiceConnection2(Audio93123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio93123.access$4000();
        // A paused service gets extra handling as soon as it connects.
        if(this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio93123.access$6800(this.audio);
        }

        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A non-empty service playlist from the same source replaces ours, so both share one
            // object. One from another source is left alone. An empty or null one is replaced by
            // ours.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.audio.playlist.hasSameSource(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.prepare();
                    AudioService service = this.audio.audioService;
                    service.applySettings(Audio93123.access$4800());
                    Audio93123.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.prepare();
                AudioService service = this.audio.audioService;
                service.applySettings(Audio93123.access$4800());
            }

            Audio93123.access$4800();
            // The initial-load steps run only after the playlist has been settled above.
            if(this.audio.initialLoad) {
                Audio93123.access$7600(this.audio);
                Audio93123.access$7700(this.audio);
            }
        }

        Audio93123.access$7100(this.audio);
    }

    /**
     * Only clears the bound flag. audioService still holds its last reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
