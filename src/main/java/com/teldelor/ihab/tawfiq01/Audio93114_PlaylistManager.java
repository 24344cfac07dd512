/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on its worker thread, while a CANCEL intent is caught in onStartCommand on the main thread so it
 * can take effect during a running job. LOAD reads a file through PlaylistStorage and, if it is
 * fresh, stores it as the static current playlist. EXPAND appends tracks from four string-array
 * resources to that playlist through PlaylistExpander, and SAVE writes the current playlist to a
 * file. Each step records its PlaylistStatus in a private SharedPreferences file that other
 * components can poll with readStatus, and each outcome is announced by a broadcast. EXPAND and
 * SAVE rely on a playlist set earlier by LOAD or setCurrentPlaylist.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio93114_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance in the process and outlives one run of the
     * service; a successful LOAD or EXPAND writes it, and EXPAND and SAVE read it.
     */
    private static Playlist      currentPlaylist = null;

    /**
     * This preferences file holds only KEY_STATUS, the last status name written by setStatus.
     */
    public  static final String  PREFS_FILE = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager";
    public  static final String  KEY_STATUS = "STATUS";
    /**
     * Prefix of every action and broadcast name below; extra keys use the separate EXTRAS prefix.
     */
    private static final String  RECEIVER   = "com.teldelor.ihab.tawfiq01.Audio93114.PlaylistManager";
    private static final String  EXTRAS     = "com.teldelor.ihab.tawfiq01.PlaylistManager";

    public  static final String  ACTION_LOAD   = RECEIVER + ".action.LOAD";
    public  static final String  ACTION_EXPAND = RECEIVER + ".action.EXPAND";
    public  static final String  ACTION_SAVE   = RECEIVER + ".action.SAVE";
    public  static final String  ACTION_CANCEL = RECEIVER + ".action.CANCEL";

    public  static final String  BROADCAST_PLAYLIST_LOADED     = RECEIVER + ".broadcast.PLAYLIST_LOADED";
    public  static final String  BROADCAST_PLAYLIST_EXPANDED   = RECEIVER + ".broadcast.PLAYLIST_EXPANDED";
    public  static final String  BROADCAST_PLAYLIST_SAVED      = RECEIVER + ".broadcast.PLAYLIST_SAVED";
    public  static final String  BROADCAST_PLAYLIST_NOT_LOADED = RECEIVER + ".broadcast.PLAYLIST_NOT_LOADED";
    public  static final String  BROADCAST_ERROR               = RECEIVER + ".broadcast.ERROR";

    public  static final String  EXTRA_STATUS = EXTRAS + ".extra.STATUS";
    public  static final String  EXTRA_PLAYLIST_ID = EXTRAS + ".extra.PLAYLIST_ID";
    public  static final String  EXTRA_FILENAME = EXTRAS + ".extra.FILENAME";
    public  static final String  EXTRA_SAVE_AFTER_EXPANDING = EXTRAS + ".extra.SAVE_AFTER_EXPANDING";
    public  static final String  EXTRA_FILES_RES_ID = EXTRAS + ".extra.FILES_RES_ID";
    public  static final String  EXTRA_TITLES_RES_ID = EXTRAS + ".extra.TITLES_RES_ID";
    public  static final String  EXTRA_DESCRIPTIONS_RES_ID = EXTRAS + ".extra.DESCRIPTIONS_RES_ID";
    public  static final String  EXTRA_TRACK_TYPES_RES_ID = EXTRAS + ".extra.TRACK_TYPES_RES_ID";
    public  static final String  EXTRA_MAX_AGE_MILLISECS = EXTRAS + ".extra.MAX_AGE_MILLISECS";

    /**
     * Computed in int arithmetic: 1*24*3600*1000 = 86,400,000, well inside the int range, then
     * widened to long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1*24*3600*1000; // 1 day

    /**
     * Set by a CANCEL intent on the main thread and read on the worker thread, hence volatile;
     * nothing resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the last value written to preferences; broadcastError and the not-loaded broadcast
     * read this field, so the status must be set before those calls.
     */
    private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the latest load or save task; onStartCommand and onDestroy reach it from the main
     * thread to mark it cancelled.
     */
    private volatile PlaylistStorage storage;
    /**
     * Kept after an EXPAND finishes, so its cancelled state is still seen by a later LOAD in the
     * same instance.
     */
    private volatile PlaylistExpander expander;

    public  Audio93114_PlaylistManager() {
        // IntentService uses this name for the worker thread it creates.
        super("Audio93114_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns a playlist only for a fresh, successfully loaded file. Otherwise it returns null,
     * and status holds STALE, NOT_FOUND or ERROR_LOADING. If storage reports cancellation without
     * throwing, status is left unchanged.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist playlist = null;
        // A new storage for each load replaces any earlier task, so a cancel sent from now on
        // targets this one.
        storage = new PlaylistStorage();
        if(storage != null) {
            try {
                // The time is taken before load, so time spent reading does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.timestamp;
                    // A max_age of 0 or less turns the age check off. With the default 86,400,000
                    // ms, a file stamped 90,000,000 ms ago gives age 90,000,000 > 86,400,000 and
                    // is STALE; a timestamp later than now gives a negative age and is STALE too.
                    if(max_age > 0 && (age < 0 || age > max_age)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException fe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static, so activities can poll the state without an instance; a missing key gives UNKNOWN,
     * and stored text that names no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code install a playlist for EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * A null playlist or a null or empty filename skips the write and falls through to
     * ERROR_SAVING and an error broadcast, which omits the filename when it is null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is stored before the task exists, so onDestroy leaves this save running.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the storage field, so a later onDestroy or cancel sees this save task
            // instead of the load task.
            storage = new PlaylistStorage(playlist);
            if(storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent saved = new Intent();
                saved.setAction(BROADCAST_PLAYLIST_SAVED);
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(saved);
                // The return skips the error path below, which runs only when the guard fails or
                // save throws.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field first, then commits synchronously, so readStatus in another component sees
     * the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field as EXTRA_STATUS, so callers set the status first; filename
     * and id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) error.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null) error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(error);
    }

    /**
     * Like the two helpers below, it reads the persisted status rather than the field, so it works
     * from any ContextWrapper without an instance of this service.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled, so it can finish writing; a load or
        // expansion still pending or running is cancelled.
        if(status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = PlaylistTaskState.CANCELLED;
            }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        // Runs on the worker thread, one intent at a time in arrival order; a null intent is
        // ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written even when the filename turns out to be empty; the else branch
                // then replaces it with ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means the one-day default; passing 0 or a negative value accepts
                // a file of any age.
                long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if(filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, max_age);
                    // Any of three cancel signals wins over the load result and turns it into
                    // CANCELLED_LOADING, replacing whatever status loadPlaylist set.
                    if(!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if(playlist != null) {
                            Intent loaded = new Intent();
                            if(playlist != null) {
                                loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced only on a successful load; the
                                // broadcast carries the filename, not the playlist.
                                setCurrentPlaylist(playlist);
                                loaded.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loaded);
                            }
                        } else {
                            Intent notLoaded = new Intent();
                            notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers learn the reason from EXTRA_STATUS, the value loadPlaylist
                            // set, such as STALE or NOT_FOUND.
                            notLoaded.putExtra(EXTRA_STATUS, status.name());
                            notLoaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoaded);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is written before the playlist check, so isExpanding reports true for
                // the whole run.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = getCurrentPlaylist();
                if(playlist != null) {
                    // The id is taken now so error broadcasts can still name the playlist after
                    // playlist is set to null.
                    String playlistId = playlist.getId();
                    // A missing id becomes 0, and getStringArray throws
                    // Resources.NotFoundException for it: the expansion ends with ERROR_EXPANDING.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test; if saving was asked for,
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean save_after_expanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A CANCEL that arrived before this point ends the job before any resources
                    // are read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current id and title; keeping it in the
                            // field lets onStartCommand cancel it during the build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                try {
                                    String[] tracks = resources.getStringArray(files_res_id);
                                    String[] titles = resources.getStringArray(titles_res_id);
                                    String[] description = resources.getStringArray(descriptions_res_id);
                                    String[] track_types = resources.getStringArray(track_types_res_id);
                                    // Keeps the current playlist's id, title, description
                                    // and tracks, then adds the tracks from the four resource
                                    // arrays.
                                    playlist = expander.withDescription(playlist.getDescription())
                                            .withTracks(playlist.getTracks())
                                            .addTracks(tracks, titles, description, track_types)
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    // A missing array id extra reads as 0, which names no resource.
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // Cancellation is checked before the result, so a cancel during the build is
                    // reported as CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful expansion replaces the current playlist; on
                            // failure the previous one stays in place.
                            setCurrentPlaylist(playlist);
                            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expanded);
                        }
                        // Saving runs on the same worker thread after the broadcast and replaces
                        // EXPANDED with SAVING, then SAVED or ERROR_SAVING.
                        if(save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when an array could not be read or no playlist was built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, or a missing filename, savePlaylist ends in
                // ERROR_SAVING.
                playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do; cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, so it can flag a job already running on
        // the worker thread.
        if( intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(storage != null) {
                // The storage flag is set directly, even during a save, unlike onDestroy, which
                // spares a save.
                storage.state = PlaylistTaskState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; onDestroy then cancels any task still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
