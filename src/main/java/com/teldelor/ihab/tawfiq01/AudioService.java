package com.teldelor.ihab.tawfiq01;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the screens' playlist. Screens bind it (START action) to read its state and hand it their
 * Playlist, which the service shares with them and keeps while unbound; they send the commands
 * with startService and the actions from its getters; it answers with the broadcasts their
 * AudioServiceReceivers read. On completion the playlist advances under its shuffle and repeat
 * modes.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.teldelor.ihab.tawfiq01";
    private static final String START_ACTION = PREFIX + ".audio.action.START";
    private static final String EXTRA_TRACK_INDEX = PREFIX + ".extra.TRACK_INDEX";

    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private boolean streaming;
    private boolean autoPlay;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private AudioCacheService cacheService;

    // The cache service tells whether a downloaded copy of a track is there to play instead.
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof ServiceBinder) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    public void onCreate() {
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        release();
        unbindService(cacheConnection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)
                || (START_ACTION.equals(action) && intent.hasExtra(EXTRA_TRACK_INDEX))) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (getPauseAction().equals(action)) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                playlist.previous();
                start();
            }
        } else if (getNextAction().equals(action)) {
            if (playlist != null) {
                playlist.advance(AdvanceReason.MANUAL);
                start();
            }
        }
        return START_NOT_STICKY;
    }

    /** Resumes the paused track when asked for it again; otherwise starts track index. */
    private void play(int index) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        if (state == PlaybackState.Paused && playlist.getItem(index) == currentItem) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            playlist.setCurrentIndex(index);
            start();
        }
    }

    /** Prepares the playlist's current track: asset, cached copy, or the file or URL itself. */
    private void start() {
        release();
        currentItem = playlist.getCurrentItem();
        if (currentItem == null) {
            stop();
            return;
        }
        String uri = currentItem.getUri();
        nowPlayingText = currentItem.getTitle();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            streaming = false;
            if (currentItem.isAsset()) {
                AssetFileDescriptor asset = getAssets().openFd(playlist.getFolder() + "/" + uri);
                try {
                    player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                } finally {
                    asset.close();
                }
            } else if (cacheService != null && cacheService.isCached(uri)) {
                player.setDataSource(cacheService.getPath(uri));
            } else {
                streaming = uri.contains("://");
                player.setDataSource(uri);
            }
            sendBroadcast(new Intent(PREFIX + ".broadcast.TRACK_CHANGED")
                    .putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
            sendBroadcast(new Intent(PREFIX + ".broadcast.NOW_PLAYING_TEXT_CHANGED")
                    .putExtra(PREFIX + ".extra.NOW_PLAYING_TEXT", nowPlayingText));
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            error();
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void error() {
        sendBroadcast(new Intent(PREFIX + ".broadcast.ERROR")
                .putExtra(PREFIX + ".extra.ERROR_MESSAGE", getString(R.string.error_playing, nowPlayingText)));
        stop();
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setState(newState);
        }
        sendBroadcast(new Intent(PREFIX + ".broadcast.STATE_CHANGED")
                .putExtra(PREFIX + ".extra.STATE", newState.name())
                .putExtra(PREFIX + ".extra.PLAYER_TYPE", PlayerType.STREAM.ordinal()));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
        sendBroadcast(new Intent(PREFIX + ".broadcast.POSITION_CHANGED")
                .putExtra(PREFIX + ".extra.SEEK_POSITION", 0));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // ONE_TRACK keeps the index, so the track plays again; past the end with repeat OFF no
        // track is left and playback stops.
        playlist.advance(AdvanceReason.AUTOMATIC);
        start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        error();
        return true;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The caller's object is kept, so screen and service share the index and state. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Re-reads the modes of the playlist; playback goes on. */
    public void refresh() {
        if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
            playlistMode = playlist.getPlaylistMode();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Whether a screen's first load should play its first track. */
    public boolean shouldAutoplay() {
        return autoPlay;
    }

    /** Whether a screen's first load should play its first track when the service holds another list. */
    public boolean shouldAutoplayNewPlaylist() {
        return autoPlay;
    }

    /** The screens hand over their static flag after connecting; playback does not depend on it. */
    public void configure(boolean flag) {
    }

    public String getPlayAction() {
        return PREFIX + ".audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + ".audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + ".audio.action.STOP";
    }

    public String getPreviousAction() {
        return PREFIX + ".audio.action.PREVIOUS";
    }

    public String getNextAction() {
        return PREFIX + ".audio.action.NEXT";
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** Whether the track comes over the network rather than from an asset, the cache or a file. */
    public boolean isStreaming() {
        return streaming;
    }

    /** A prepared track: title, duration and position are valid. */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Milliseconds, or -1 when no track is prepared. */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    /** Milliseconds, or -1 when unknown (no track, or a live stream). */
    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            sendBroadcast(new Intent(PREFIX + ".broadcast.POSITION_CHANGED")
                    .putExtra(PREFIX + ".extra.SEEK_POSITION", position));
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }
}
