/*
 * Robolectric tests for AudioService playback. ShadowMediaPlayer gives every source a length of
 * one second and 10 ms of preparing, so the tests advance the main looper's clock to move tracks
 * through preparing, playing and completion. The service is bound with a START intent and given a
 * two-track asset playlist. Each control action is sent straight to onStartCommand, and the
 * STATE_CHANGED broadcasts collected since the last check are compared with the expected sequence.
 * The tests cover playing to the end under each repeat mode and under shuffle, pause, resume,
 * next, previous and stop, and the error broadcast for a source that fails to open.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Package prefix shared by the action, extra and broadcast names.
     */
    private static final String P = "com.teldelor.ihab.tawfiq01";
    /**
     * The one source the shadow player is set up to fail on.
     */
    private static final String BAD_URL = "http://127.0.0.1:9/missing.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every source plays for one second, after 10 ms of preparing; the bad URL cannot be opened.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        // Registers an IOException for BAD_URL's data source, so setting that source on a player
        // throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD_URL), new IOException("unreachable"));
        // A screen binds with START, then hands over its playlist.
        Intent bind = new Intent(P + ".audio.action.START", null, app, AudioService.class);
        // Creates the service with the bind intent, then unwraps the returned binder to reach the
        // AudioService instance directly.
        service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class, bind)
                .create().get().onBind(bind)).getService();
        playlist = new Playlist("Audio93114/playlist_test", "Test", "", "", new ArrayList<>(Arrays.asList(
                new AudioItem("track1.wav", "Track 1", "", MediaType.ASSET, "", "", ""),
                new AudioItem("track2.wav", "Track 2", "", MediaType.ASSET, "", "", ""))));
        service.setPlaylist(playlist);
        service.refresh();
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index sends no TRACK_INDEX extra, for actions that act on the current track.
        if (index >= 0) intent.putExtra(P + ".extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        // 20 ms covers the 10 ms preparing delay, so a play action has reached Playing when send
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The STATE extras of the state broadcasts sent so far, then forgets them. */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + ".broadcast.STATE_CHANGED").equals(intent.getAction())) {
                states.add(intent.getStringExtra(P + ".extra.STATE"));
            }
        }
        // Clearing makes each call return only the states broadcast since the previous call.
        shadowOf(app).clearBroadcastIntents();
        return states;
    }

    private void playToEnd() {
        // 1100 ms passes the one-second track length with 100 ms to spare: one completion, and the
        // next track has time to get through preparing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void playsToTheEndUnderRepeatAndShuffle() {
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals("Track 1", service.getNowPlayingText());
        playToEnd();
        // With repeat off, the end of track 0 moves on to track 1.
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        playToEnd();
        // The end of the last track under repeat off stops playback and sets the index to -1.
        assertEquals(Arrays.asList("Stopped"), states());
        assertEquals(-1, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK, the end of track 1 replays track 1, which gives a second Preparing,
        // Playing pair.
        send(service.getPlayAction(), 1);
        playToEnd();
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Three completions under ALL_TRACKS and shuffle each start another track, so playback
        // never stops.
        playToEnd();
        playToEnd();
        playToEnd();
        // Two tracks in any order: each plays once per round, and the round starts again.
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(PlaybackState.Playing, playlist.getState());
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing", "Preparing", "Playing"),
                states());
    }

    @Test
    public void pauseResumeStopPreviousNext() {
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        assertEquals(PlaybackState.Paused, service.getState());
        // Play on a paused service resumes without a Preparing state, as the Paused, Playing tail
        // shows.
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states());
        send(service.getNextAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        send(service.getPreviousAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Stopped"), states());
        // After stop the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void unplayableTrackBroadcastsError() {
        playlist = new Playlist("Audio93114/playlist_bad", "Bad", "", "", new ArrayList<>(Arrays.asList(
                new AudioItem(BAD_URL, "Gone", "", MediaType.URL, "", "", ""))));
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The error is the second-to-last broadcast; the last is the Stopped state change that
        // follows it.
        Intent error = sent.get(sent.size() - 2);
        assertEquals(P + ".broadcast.ERROR", error.getAction());
        assertEquals("Could not play Gone", error.getStringExtra(P + ".extra.ERROR_MESSAGE"));
        // Only Stopped is reported, because the failing source never reaches Preparing.
        assertEquals(Arrays.asList("Stopped"), states());
    }
}
