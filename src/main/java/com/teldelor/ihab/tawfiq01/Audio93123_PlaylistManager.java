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
 * Background service for loading, expanding and saving playlist data
 **/
public class Audio93123_PlaylistManager extends IntentService {
    /**
     * Shared by every instance of this service in the process. It is replaced only after a load or
     * expansion succeeds, so a failed or cancelled operation leaves the previous playlist in
     * place.
     */
    private static Playlist playlist;

    /**
     * onStartCommand and onDestroy run on the main thread, while onHandleIntent runs on the
     * IntentService worker thread. volatile makes changes from one thread visible to the other.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by CANCEL and never cleared in this instance. Every later LOAD or EXPAND handled by
     * this instance therefore ends up on its cancelled path.
     */
    private volatile boolean cancelled;

    /**
     * Creates an IntentService. Invoked by the Android system when the
     * service is started.
     */
    public Audio93123_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Audio93123_PlaylistManager");

    }

    /**
     * Getter for app-static playlist
     */
    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Will load playlist from the given file into memory, if the stored copy is fresh enough.
     * @param filename The name of the file in which a local copy of the playlist is stored.
     * @param maxAge The maximum age in milliseconds of the copy that we are willing to accept
     * @return the loaded playlist, or null if it could not be loaded or is too old
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before the file, so time spent reading does not count toward
                // the copy's age.
                long now = System.currentTimeMillis();
                store.load(Audio93123_PlaylistManager.this, filename);
                // If the read ends cancelled or failed without throwing, the result stays null. A
                // failed read sets ERROR_LOADING here, and CANCELLED_LOADING is set later by the
                // caller.
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;
                    // A maxAge of zero or less turns the age check off. A timestamp in the future
                    // (negative age) counts as stale. Example: with the default 86400000 ms (24
                    // h), a copy written 90000000 ms ago is STALE, and one written 3600000 ms ago
                    // is FRESH.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Existing data is older than what we want
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Existing data is new enough to keep
                        result = store.readPlaylist(Audio93123_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!store.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this handler must stay
                // before the general one or a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Static accessor into the shared preferences, if we need to read the status from
     * an entirely different context
     * @param context calling context
     * @return the last persisted status, or UNKNOWN if none was stored
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This preferences name and the "STATUS" key must match the ones written in setStatus. The
        // number in the name keeps this service's status apart from other playlist managers.
        SharedPreferences preferences = context.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant, for example after a constant is renamed.
            result = PlaylistStatus.valueOf(statusString);
        }

        return result;
    }

    /**
     * Setter for app-static playlist
     * @param playlistNew new playlist
     */
    static void setPlaylist(Playlist playlistNew) {
        playlist = playlistNew;
    }

    /**
     * Will save a copy of the playlist structure to the file requested.
     * @param playlistSave Playlist structure to be saved
     * @param filename File in which to save playlist.
     */
    private void savePlaylist(Playlist playlistSave, String filename) {
        boolean success = false;
        // A null playlist, a null filename or an empty filename skips writing and falls through to
        // ERROR_SAVING.
        if (playlistSave != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlistSave);
            if (store != null) {
                try {
                    store.save(Audio93123_PlaylistManager.this, filename);
                    success = true;
                    // SAVED is persisted before PLAYLIST_SAVED is sent, so a receiver that calls
                    // readStatus sees SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    // Notify listeners that the save is complete
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        // An IOException from save also lands here. The error broadcast carries the filename
        // only when it is not null.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Helper method to persist the status change
     * @param statusNew new status
     */
    private void setStatus(PlaylistStatus statusNew) {
        // Update our internal member
        status = statusNew;

        // Write the status to shared preferences
        SharedPreferences preferences = getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus in any other context of the app sees
                // the new value as soon as this returns.
                preferenceEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an "error" message back to listeners
     * @param fileName file name to report, may be null
     * @param playlistId playlist id to report, may be null
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is read from the field, so callers must call setStatus before
        // broadcastError.
        localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(localIntent);
    }

    /**
     * Static method to determine background service status
     * @param context calling context
     * @return true if background service is expanding the playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        // This is the last persisted status, not a live check. It stays in preferences after the
        // service ends.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static method to determine background service status
     * @param context calling context
     * @return true if background service is loading or expanding the playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static method to determine background service status
     * @param context calling context
     * @return true if background service is saving or expanding the playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Invoked by the Android system to destroy a previously-created service.
     * Cancels any load or expansion operations in progress.
     */
    @Override
    public void onDestroy() {
        // Cancel any load or expansion in progress. In-progress saves are
        // allowed to complete.
        if (status != PlaylistStatus.SAVING) {
            // The storage is left running while SAVING so a write in progress can finish. The
            // expander is cancelled in any state.
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = PlaylistTaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService will call this to handle intents as they come. This method implements the playlist
     * load, expand and save operations. The load operation uses the MAX_AGE_MILLISECS extra
     * to make sure that the playlist stored on disk is fresh enough. The expand operation adds
     * the data of the given string array resources (files, titles, descriptions and track types)
     * to the current playlist, and saves the result to the given file when SAVE_AFTER_EXPANDING is set.
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the default is 86400000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                Playlist result = null;

                // Check for a valid filename
                if (filename != null && !"".equals(filename)) {
                    // Load playlist from cache on disk
                    result = loadPlaylist(filename, maxAge);

                    // Are we still good to go?
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (result != null) {
                            if (result != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published before the broadcast, so receivers
                                // that call getPlaylist get the new one.
                                setPlaylist(result);
                                localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        } else {
                            // Notify listeners that the playlist is not loaded
                            Intent localIntent = new Intent();
                            // The STATUS extra tells receivers why there is no playlist: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }
                    } else {
                        // Reached when a cancel was seen during or before this load.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is an error. The FILENAME extra is omitted when
                    // it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist result = null;
                boolean save = false;
                // Expansion works on the playlist already in memory, so a LOAD must have succeeded
                // first.
                Playlist p = getPlaylist();
                if (p != null) {
                    String playlistId = p.getId();

                    // Retrieve parameters from the intent
                    int filesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filenameSave = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so save can still be requested.
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filenameSave)) {
                        save = intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Check for cancellation
                    if (cancelled) {
                        // Report the cancellation
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    } else {
                        // Carry out the expansion operation
                        if (p != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new PlaylistExpander(p.getId(), p.getTitle());
                                if (expander != null) {
                                    // All four resource IDs name string-array resources. A
                                    // missing extra gives 0, which getStringArray rejects with
                                    // Resources.NotFoundException: ERROR_EXPANDING.
                                    try {
                                        String[] files = res.getStringArray(filesResId);
                                        String[] titles = res.getStringArray(titlesResId);
                                        String[] descriptions = res.getStringArray(descsResId);
                                        String[] types = res.getStringArray(typesResId);
                                        result = expander.
                                                withTracks(p.getTracks()).
                                                withDescription(p.getDescription()).
                                                addTracks(files, titles, descriptions, types).
                                                build();
                                    } catch (Resources.NotFoundException e) {
                                        // A missing array id extra reads as 0, which names no resource.
                                        result = null;
                                    }
                                }
                            }
                        }
                    }

                    // Did we get any type of result? Or was the expansion cancelled?
                    if (expander != null && expander.isCancelled()) {
                        // We're done, nothing else can be done
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Cancellation is checked before the result, so a cancel during build()
                        // is reported as cancelled even if something was returned.
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        // All is well
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify listeners that the playlist is now expanded
                        if (result != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast so receivers read the
                            // expanded playlist.
                            setPlaylist(result);
                            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(localIntent);
                        }

                        // Save to local disk?
                        if (save) {
                            // The save runs after PLAYLIST_EXPANDED has been sent. If it fails,
                            // the status moves from EXPANDED to ERROR_SAVING.
                            savePlaylist(result, filenameSave);
                        }
                    } else {
                        // Expansion failure
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist is in memory, so there is no id to report.
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is in memory. If none is loaded, the result is
                // ERROR_SAVING.
                savePlaylist(getPlaylist(), intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME"));
            } else if ("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /*
        This is to handle the cancel action
    */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if (startIntent != null) {
            String action = startIntent.getAction();
            if ("com.teldelor.ihab.tawfiq01.Audio93123.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled here on the main thread because onHandleIntent processes intents one at
                // a time. A CANCEL queued there would only be seen after the current work
                // finishes.
                cancelled = true;
                if (store != null) {
                    store.state = PlaylistTaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued. onHandleIntent treats it as a no-op.
        return super.onStartCommand(startIntent, flags, startId);
    }

}
