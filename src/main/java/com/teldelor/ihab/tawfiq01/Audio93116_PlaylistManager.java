/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome twice: as a PlaylistStatus persisted in private SharedPreferences and
 * as a broadcast. LOAD reads a stored playlist through PlaylistStorage and keeps it only if its
 * timestamp is within the requested age. A successful load becomes the static currentPlaylist that
 * EXPAND and SAVE then work on, so a LOAD or setCurrentPlaylist must come first. EXPAND appends
 * string-array resources to that playlist through PlaylistExpander and can chain a save. CANCEL is
 * intercepted in onStartCommand on the main thread, where it marks the active store and expander
 * cancelled and raises a flag the worker checks before reporting.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio93116_PlaylistManager extends IntentService {
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and onDestroy read it.
     * It is volatile because the worker thread writes it while onDestroy reads it on the main
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The most recent PlaylistStorage, from either a load or a save; CANCEL and onDestroy act on
     * whichever one is here.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    /**
     * Set on the main thread in onStartCommand and read by the worker thread in onHandleIntent.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so it is shared by every instance of this service in the process and by callers of
     * getCurrentPlaylist; it outlives the service itself.
     */
    private static Playlist currentPlaylist;


    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public Audio93116_PlaylistManager() {
        super("Audio93116_PlaylistManager");
    }

    /**
     * Returns the playlist from the last successful LOAD or EXPAND, or from setCurrentPlaylist,
     * and null before any of these.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Returns a playlist only on the fresh path and null otherwise. Status ends as FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING, or stays unchanged when the store was cancelled.
     */
    private Playlist loadPlaylist(String inputFilename, final long maxAgeMillis) {
        Playlist playlist = null;

        // The new store is assigned to the field before load starts, so a CANCEL arriving mid-load
        // marks this store.
        if (null != (store = new PlaylistStorage())) {
            try {
                // The time is taken before load, so a slow load does not count against the
                // playlist's age.
                long now = System.currentTimeMillis();
                store.load(this, inputFilename);
                // After a cancelled open the status stays LOADING; after a failed one it becomes
                // ERROR_LOADING. Null is returned either way.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Ok to load saved playlist
                    long age = now - store.timestamp;
                    // With the default 86400000 and a timestamp 3600000 ms before now, the age is
                    // 3600000, so the playlist is FRESH; at 90000000 it is STALE. A timestamp
                    // after now gives a negative age, which is also STALE. A max age of 0 or less
                    // accepts any age.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other I/O errors so the NOT_LOADED broadcast
                // can carry NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value setStatus last committed to this class's preferences file, so it works
     * without a running service instance.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager", Context.MODE_PRIVATE);
        if (null != sp && sp.contains("STATUS")) {
            String statusName = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not an enum constant
            // name.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Lets callers seed the playlist used by EXPAND and SAVE without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saving needs a non-null playlist and a non-empty filename. Invalid input and an IOException
     * both end with ERROR_SAVING and an ERROR broadcast that carries the filename only when it is
     * non-null.
     */
    private void savePlaylist(final Playlist playlist, String outputFilename) {
        if (null != playlist && null != outputFilename && !"".equals(outputFilename)) {
            setStatus(PlaylistStatus.SAVING);
            if (null != (store = new PlaylistStorage(playlist))) {
                try {
                    store.save(this, outputFilename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast notification that the playlist has been saved
                    Intent responseIntent = new Intent();
                    responseIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    responseIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", outputFilename);
                    sendBroadcast(responseIntent);
                    // Returning here skips the shared error tail below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        // Reached when the input is invalid or when save threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(outputFilename, null);
    }

    /**
     * commit writes synchronously, so a getStoredStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager", Context.MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor editor = sp.edit();
            if (null != editor) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries whatever status is current when this is called, so every caller sets
     * the status first. Filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());

        if (null != filename) {
            errorIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
        }

        if (null != playlistId) {
            errorIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        // EXPANDING counts as loading, and it also counts as saving in isSaving, because an expand
        // can end in a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs when the queue empties or after stopSelf from CANCEL. A pending or running store is
     * cancelled only if the status is not SAVING, so a save in progress is left to finish. The
     * expander is cancelled if it is pending or running.
     */
    @Override
    public void onDestroy() {
        // Cancel any loading
        if (status != PlaylistStatus.SAVING && null != store) {
            boolean needToCancel = store.isPending() || store.isRunning();
            if (needToCancel) {
                store.state = PlaylistTaskState.CANCELLED;
            }
        }

        if (null != expander) {
            boolean needToCancel = expander.isPending() || expander.isRunning();
            if (needToCancel) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Intents arrive one at a time on the worker thread in the order they were sent. Actions that
     * match none of these are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so pollers see isLoading
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);

                final String inputFilename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours.
                long maxAgeMillis = intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename fails at once, without creating a store.
                if (null == inputFilename || "".equals(inputFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(inputFilename, null);
                } else {
                    Playlist playlist = loadPlaylist(inputFilename, maxAgeMillis);
                    // Cancellation wins over a loaded playlist: the playlist is dropped and
                    // currentPlaylist keeps its old value. A cancelled expander left from an
                    // earlier EXPAND on this instance also counts here.
                    if (cancelRequested || (null != store && store.isCancelled()) || (null != expander && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(inputFilename, null);
                    } else if (null != playlist) {
                        // Broadcast notification that the playlist has been loaded
                        Intent responseIntent = new Intent();
                        responseIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only on success, so a failed load leaves the
                        // previous playlist in place for EXPAND and SAVE.
                        currentPlaylist = playlist;
                        responseIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", inputFilename);
                        sendBroadcast(responseIntent);
                    } else {
                        // Broadcast notification that the playlist couldn't be loaded and the reason why
                        // Broadcast not loaded even if status is error (we must tell the app that we finished this request)
                        Intent responseIntent = new Intent();
                        responseIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is NOT_FOUND, STALE or ERROR_LOADING, including when the
                        // store reported failure.
                        responseIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
                        responseIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", inputFilename);
                        sendBroadcast(responseIntent);
                    }
                }
            } else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.EXPAND".equals(action)) {
                // While EXPANDING, isExpanding, isLoading and isSaving all return true.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;

                // Works on the static playlist; when it is null, the request ends below with
                // ERROR_EXPANDING and neither a filename nor an id.
                Playlist playlist = currentPlaylist;
                if (null != playlist) {
                    playlistId = playlist.getId();
                    // Each id names a string array resource. 0, the default when the extra is
                    // absent, names none and ends the expansion with ERROR_EXPANDING.
                    int filesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String outputFilename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing filename with the flag set still
                    // attempts a save. savePlaylist then ends it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(outputFilename) && intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // With the flag already set by an earlier CANCEL, no expander is built; the
                    // outcome is chosen at the cancel check below.
                    if (cancelRequested) {
                        playlist = null;
                    } else if (null != playlist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // The expander is stored in the field before the arrays are read, so a
                            // CANCEL during the build reaches it. It starts from the current id
                            // and title.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (null != expander) {
                                try {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Builds the playlist from the old description and tracks,
                                    // then appends one entry set from the four arrays. Only the
                                    // local variable changes here.
                                    playlist = expander
                                            .withDescription(playlist.getDescription())
                                            .withTracks(playlist.getTracks())
                                            .addTracks(files, titles, descriptions, trackTypes)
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

                    // Cancellation is checked before success, so a playlist built while a cancel
                    // arrived is discarded. The error carries the id captured before expansion.
                    if (cancelRequested || (null != expander && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != playlist) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast notification that the playlist has been expanded
                        if (null != playlist) {
                            Intent responseIntent = new Intent();
                            responseIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is updated before the broadcast goes out, so
                            // receivers calling getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = playlist;
                            responseIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(responseIntent);
                        }

                        // Should save now?
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast; the status then moves to SAVING
                            // and ends as SAVED or ERROR_SAVING.
                            savePlaylist(playlist, outputFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set even for an invalid request; savePlaylist then replaces it with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String outputFilename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                // A null currentPlaylist ends the save with ERROR_SAVING.
                savePlaylist(currentPlaylist, outputFilename);
            } else if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. A CANCEL handled only in onHandleIntent
     * would wait behind the task it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handle CANCEL action here, not in IntentService's queued onHandleIntent
            if ("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing in this class clears the flag, so LOAD and EXPAND requests handled later
                // by this same instance also end as cancelled.
                cancelRequested = true;
                if (null != store) {
                    // Marks whichever store is current, whether it came from a load or a save.
                    store.state = PlaylistTaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy and its cancellation of any
                // pending or running work.
                stopSelf();
            }
        }
        // The super call still queues CANCEL, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
