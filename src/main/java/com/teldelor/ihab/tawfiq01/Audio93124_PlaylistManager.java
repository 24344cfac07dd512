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
public class Audio93124_PlaylistManager extends IntentService {
    /**
     * Shared by every instance of this service in the process. It is replaced only after a
     * successful load or expansion, so failures keep the previous playlist.
     */
    private static Playlist playlist;

    /**
     * Written on the worker thread and read on the main thread in onStartCommand and onDestroy, so
     * volatile is needed for visibility.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Never cleared once CANCEL sets it. Every later LOAD or EXPAND in this instance takes its
     * cancelled path.
     */
    private volatile boolean cancelled;

    /**
     * Creates an IntentService. Invoked by the Android system when the
     * service is started.
     */
    public Audio93124_PlaylistManager() {
        // The name given to IntentService is used for its worker thread.
        super("Audio93124_PlaylistManager");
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
                // The clock is read before reading, so read time is not added to the age.
                long now = System.currentTimeMillis();
                store.load(Audio93124_PlaylistManager.this, filename);
                // A cancelled read that throws nothing returns null without setting a status here;
                // a failed one sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;
                    // A maxAge of zero or less skips the age check, and a future timestamp counts
                    // as stale. Example: with maxAge 86400000 ms, an age of 90000000 ms is STALE
                    // and an age of 3600000 ms is FRESH.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Existing data is older than what we want
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Existing data is new enough to keep
                        result = store.readPlaylist(Audio93124_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This handler must stay ahead of IOException, its superclass, or missing files
                // would be reported as ERROR_LOADING.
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
        // The preferences name and key must stay identical to those in setStatus.
        SharedPreferences preferences = context.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for a stored name that matches no constant.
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
        // A null playlist, null filename or empty filename goes straight to ERROR_SAVING.
        if (playlistSave != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlistSave);
            if (store != null) {
                try {
                    store.save(Audio93124_PlaylistManager.this, filename);
                    success = true;
                    // SAVED is stored before PLAYLIST_SAVED is broadcast.
                    setStatus(PlaylistStatus.SAVED);

                    // Notify listeners that the save is complete
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

        // Also reached when save throws an IOException.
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
        SharedPreferences preferences = getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString("STATUS", status.name());
                // commit is synchronous, so other contexts see the value once it returns.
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
        localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status field is sent, so setStatus must come first.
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
        // This reads the persisted status, which keeps its last value after the service ends.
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
            // A save in progress is allowed to finish. The expander is always cancelled.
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
            if ("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours.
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
                                localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is set before broadcasting so receivers see the
                                // loaded one.
                                setPlaylist(result);
                                localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        } else {
                            // Notify listeners that the playlist is not loaded
                            Intent localIntent = new Intent();
                            // STATUS is STALE, NOT_FOUND or ERROR_LOADING.
                            localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }
                    } else {
                        // Reached when a cancel was seen before or during the load.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is reported as ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist result = null;
                boolean save = false;
                // A prior successful LOAD is required, because expansion builds on the in-memory
                // playlist.
                Playlist p = getPlaylist();
                if (p != null) {
                    String playlistId = p.getId();

                    // Retrieve parameters from the intent
                    int filesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filenameSave = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test. A requested save then ends in
                    // ERROR_SAVING.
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
                                    // Each of the four IDs names a string-array resource. A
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
                        // A cancel during build() wins over any returned result.
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        // All is well
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify listeners that the playlist is now expanded
                        if (result != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is set before broadcasting so receivers read the
                            // expanded playlist.
                            setPlaylist(result);
                            localIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(localIntent);
                        }

                        // Save to local disk?
                        if (save) {
                            // Runs after the EXPANDED broadcast. If it fails, the status becomes
                            // ERROR_SAVING.
                            savePlaylist(result, filenameSave);
                        }
                    } else {
                        // Expansion failure
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist is loaded, so there is no id to report.
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null in-memory playlist gives ERROR_SAVING.
                savePlaylist(getPlaylist(), intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME"));
            } else if ("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.action.CANCEL".equals(action)) {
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
            if ("com.teldelor.ihab.tawfiq01.Audio93124.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled here on the main thread, because queued intents only reach
                // onHandleIntent after the current one finishes.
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
        // The CANCEL intent is still queued and is a no-op in onHandleIntent.
        return super.onStartCommand(startIntent, flags, startId);
    }

}
