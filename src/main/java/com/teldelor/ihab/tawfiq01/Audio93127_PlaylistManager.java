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
 * <p>
 *     This class is an Intent Service that manages loading a {@link Playlist}
 *     from the device's internal storage, expanding a {@link Playlist}, and
 *     saving a {@link Playlist} in the device's internal storage.
 * </p>
 * <p>
 * The last reported status is kept in shared preferences, so that it can be
 * queried with the static convenience methods of this class.
 * </p>
 * <p>
 * This service may be started via these actions:
 * </p>
 * <ul style="list-style-type: upper-roman">
 *     <li>{@link #ACTION_LOAD} reads a {@link Playlist} from the file named
 *     in {@link #EXTRA_FILENAME} through a {@link PlaylistStorage}. A file
 *     older than {@link #EXTRA_MAX_AGE_MILLISECS} is reported as stale and
 *     not loaded. A loaded {@link Playlist} becomes the current playlist
 *     and is announced by a broadcast.</li>
 *     <li>{@link #ACTION_EXPAND} needs a current {@link Playlist}, set with
 *     {@link #setCurrentPlaylist(Playlist)} or by a prior
 *     {@link #ACTION_LOAD}. A {@link PlaylistExpander} builds a new
 *     {@link Playlist} from it and from the string array resources named in
 *     the intent's extras. After a successful operation, the new
 *     {@link Playlist} becomes the current playlist, is broadcast and, if
 *     asked for, saved.</li>
 *     <li>{@link #ACTION_SAVE} saves the current {@link Playlist},
 *     presumably to be loaded later with a {@link #ACTION_LOAD} intent.
 *     After a successful operation, a broadcast is sent.</li>
 *     <li>{@link #ACTION_CANCEL} cancels any running work and stops the
 *     service.</li>
 * </ul>
 */
public class Audio93127_PlaylistManager extends IntentService {

    //---------- [ CONSTANTS / Strings ] ---------------------------

    private static final String PREFS =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager";

    private static final String ACTION_LOAD =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.action.CANCEL";


    private static final String PLAYLIST_LOADED_ACTION =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String PLAYLIST_EXPANDED_ACTION =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String PLAYLIST_SAVED_ACTION =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ERROR_ACTION =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.broadcast.ERROR";

    private static final String PLAYLIST_NOT_LOADED_ACTION =
            "com.teldelor.ihab.tawfiq01.Audio93127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_FILENAME =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_FILES_RES_ID =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_STATUS =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PLAYLIST_ID =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Used when a LOAD intent has no max-age extra: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     * The long suffixes keep the product in long arithmetic.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24l * 60l * 60l * 1000l;


    /**
     * Holds the name() of a PlaylistStatus. readStatus parses it back with valueOf, so only enum
     * constant names may be stored here.
     */
    private static final String STATUS_KEY = "STATUS";

    //---------- [ FIELDS ] ----------------------------------------


    private volatile PlaylistStorage store;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and each side reads the other's writes.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only onStartCommand sets this, and only to true. Once a CANCEL arrives, every later intent
     * handled by this instance is treated as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The Playlist upon which a LOAD, EXPAND, or SAVE intent
     * acts.  The LOAD action sets the current playlist field.  The EXPAND
     * action assumes that a prior LOAD or some other action has set
     * a current playlist.  The SAVE action can be called on a playlist
     * just created by an EXPAND action or other just prior to any save.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Gets the current playlist.  This is the playlist object in memory that has been set
     * by {@link #setCurrentPlaylist(Playlist)}, by a {@link #ACTION_LOAD} or by a
     * {@link #ACTION_EXPAND} intent.
     *
     * @return the current playlist object in memory
     */
    static Playlist getCurrentPlaylist( ) {
        // The playlist is held in a static field, so it outlives any one service instance and is
        // shared by all of them in the process.
        return currentPlaylist;
    }

    /**
     * Loads a Playlist from internal storage.
     *
     * @param filename   file relative to package/internal storage
     * @param maxAge     maximum age in milliseconds, zero for unlimited, negative treated as zero
     * @return the loaded playlist, or null if it was not found, stale, cancelled or unreadable
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before opening, so the time spent opening does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                store.load(this,filename);
                // If open reports cancellation or failure, the status becomes CANCELLED_LOADING or
                // ERROR_LOADING and null is returned.
                if ((!store.isCancelled()) && (!store.hasFailed())) {
                    // Example: with the default limit of 86,400,000 ms, a file stamped 90,000,000
                    // ms ago is stale and one stamped 3,600,000 ms ago is read.
                    long age = now - store.timestamp;
                    // a file with a timestamp in the future counts as stale
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // FRESH is set only after the read returns. An IOException from the read
                        // leaves the status as ERROR_LOADING instead.
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException fnf) {
                // This catch must come before the IOException one, since FileNotFoundException is
                // a subclass and Java rejects an unreachable catch.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return playlist;
    }

    /**
     * Internal accessor to get status from shared preferences
     * @param context    the application context
     * @return the PlaylistStatus object indicating the status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Reads the same private preferences file that setStatus writes, so any context of this
        // app sees the last persisted status, even after the process restarts.
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE );
         if ( pref != null ) {
             if ( pref.contains(STATUS_KEY)) {
                 // valueOf throws IllegalArgumentException for a stored name that is not a
                 // PlaylistStatus constant.
                 result = PlaylistStatus.valueOf(pref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
             }
        }
        return result;
    }

    /**
     * Sets the in-memory copy of the current playlist.  This would be used, for example,
     * after loading an existing playlist from storage.
     *
     * @param playlist    when loaded, successfully, probably the newly loaded {@link Playlist}
     */
    static void setCurrentPlaylist( Playlist playlist ) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist
     * @param playlist  the {@link Playlist} object to be saved
     * @param filename  local filename to save within the device's internal storage
     */
    private void savePlaylist( Playlist playlist, String filename ) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
        // broadcast.
        if ( playlist != null ) {
             if ( filename != null && ! "".equals(filename)) {
                  // SAVING is set before the storage object is created, so onDestroy will not mark
                  // it cancelled while the file is written.
                  setStatus(PlaylistStatus.SAVING);
                  store = new PlaylistStorage(playlist);
                  if ( store != null ) {
                       try {
                            store.save(this,filename);
                            setStatus(PlaylistStatus.SAVED);
                            Intent response = new Intent();
                            response.setAction( PLAYLIST_SAVED_ACTION);
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            response.putExtra( EXTRA_FILENAME, filename);
                            sendBroadcast(response);
                            // Returning here skips the error status and broadcast at the end.
                            return;
                       } catch ( IOException ioe ) {
                            ioe.printStackTrace();
                       }
                  }
             }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }

    /**
     * A setter for status that also commits the state to
     * shared preferences.
     * @param statusValue   the new status
     */
    private void setStatus(PlaylistStatus statusValue) {
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it.
        // commit() writes synchronously, so the static readers see the value once this returns.
        status = statusValue;
        SharedPreferences pref = getSharedPreferences(PREFS,Context.MODE_PRIVATE);
        if ( pref != null ) {
             SharedPreferences.Editor editor = pref.edit();
             if ( editor != null ) {
                  editor.putString(STATUS_KEY,statusValue.name());
                  editor.commit();
             }
        }
    }

    /**
     * Broadcasts an error result
     * @param filename   a filename to include in the result, optional
     * @param playlistId an ID to identify a playlist to include in the result, optional
     */
    private void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();
        result.setAction(ERROR_ACTION);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set last, so callers set the error status before calling
        // this.
        result.putExtra( EXTRA_STATUS, status.name() );
         if ( filename != null ) {
              result.putExtra( EXTRA_FILENAME, filename );
         }
         if ( playlistId != null ) {
              result.putExtra( EXTRA_PLAYLIST_ID, playlistId);
         }
         sendBroadcast(result);
    }

    //---------- [ Static Methods ] --------------------------------

    /**
     * Utility method to determine whether the playlist manager may be expanding
     * assets as of the last reported status.  This is a static convenience method.
     * @param context   the application context
     * @return    true if last reported status was expanding, else false
     */
    static boolean isExpanding(ContextWrapper context) {
        // Based only on the persisted status. It reports the last value written, not whether work
        // is running now.
        return (readStatus(context)==PlaylistStatus.EXPANDING);
    }

    /**
     * Utility method to determine whether the playlist manager may be
     * loading from storage or expanding assets as of the last reported
     * status.  This is a static convenience method.
     * @param context   the application context
     * @return    true if last reported status was loading or expanding, else false
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus statusValue = readStatus(context);
        return (statusValue == PlaylistStatus.LOADING) || (statusValue==PlaylistStatus.EXPANDING);

    }

    /**
     * Utility method to determine whether the playlist manager may be
     * saving to storage or expanding assets as of the last reported
     * status.  This is a static convenience method.
     * @param context   the application context
     * @return    true if last reported status was saving or expanding, else false
     */
    static boolean isSavingOrExpanding( ContextWrapper context ) {
        PlaylistStatus statusValue = readStatus(context);
        return (statusValue == PlaylistStatus.SAVING) || (statusValue==PlaylistStatus.EXPANDING);
    }

    /**
     * The constructor calls the superclass constructor.
     */
    public Audio93127_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio93127_PlaylistManager");
    }

    @Override
    public void onCreate( ) {
        super.onCreate();
    }

    @Override
    public void onDestroy( ) {
         // A store is left alone while saving, so a write in progress is not marked cancelled.
         // Loads are cancelled.
         if ( status != PlaylistStatus.SAVING ) {
              if (store != null) {
                   if (store.isRunning() || store.isPending()) {
                        // Cancellation is signalled by setting the state field directly, for the
                        // storage object to observe.
                        store.state = PlaylistTaskState.CANCELLED;
                   }
              }
         }
         if (expander != null) {
              if (expander.isRunning() || expander.isPending()) {
                   expander.cancel();
              }
         }
         super.onDestroy();
    }
    /**
     * Performs the appropriate action on the passed intent
     * @param intent   the {@link Intent} object
     */
    @Override
    protected void onHandleIntent(Intent intent) {
         // Runs on the single worker thread, one intent at a time in arrival order. A LOAD, EXPAND
         // and SAVE sent in that order therefore run in that order.
         if ( intent != null ) {
              final String action = intent.getAction();
              if (ACTION_LOAD.equals(action)) {
                   setStatus(PlaylistStatus.LOADING);
                   final String filename = intent.getStringExtra(EXTRA_FILENAME);
                   final long maxAge =
                           intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                   if ( filename != null && ! "".equals(filename)) {
                        Playlist playlist = loadPlaylist(filename,maxAge);
                        // Cancellation wins over a loaded playlist, which is then dropped. The
                        // expander is checked too, so a cancelled expander left from an earlier
                        // EXPAND in this instance also marks the load as cancelled.
                        if (cancelled || ((store != null) && store.isCancelled())
                                || ((expander != null) && expander.isCancelled())) {
                             setStatus(PlaylistStatus.CANCELLED_LOADING);
                             broadcastError(filename,null);
                        } else {
                             if ( playlist != null ) {
                                  if ( playlist != null ) {
                                       final Intent result = new Intent();
                                       result.setAction(PLAYLIST_LOADED_ACTION);
                                       result.addCategory(Intent.CATEGORY_DEFAULT);
                                       // The current playlist is set before the broadcast, so
                                       // receivers calling getCurrentPlaylist see the new one.
                                       setCurrentPlaylist(playlist);
                                       result.putExtra(EXTRA_FILENAME, filename);
                                       sendBroadcast(result);
                                  }
                             } else {
                                  final Intent result = new Intent();
                                  result.setAction(PLAYLIST_NOT_LOADED_ACTION);
                                  result.addCategory(Intent.CATEGORY_DEFAULT);
                                  // The status tells why nothing was loaded. It is STALE,
                                  // NOT_FOUND or ERROR_LOADING; or FRESH when the read returned
                                  // null.
                                  result.putExtra(EXTRA_STATUS,status.name());
                                  result.putExtra(EXTRA_FILENAME,filename);
                                  sendBroadcast(result);
                             }
                        }
                   } else {
                        // Reached for a null or empty filename. When it was null, the error
                        // broadcast has no filename extra.
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename,null);
                   }
              } else if (ACTION_EXPAND.equals(action)) {
                   setStatus(PlaylistStatus.EXPANDING);
                   boolean saveAfterExpanding;
                   Playlist expandedPlaylist;
                   final Playlist playlist = getCurrentPlaylist();
                   if ( playlist != null ) {
                        final String playlistId = playlist.getId();
                        // A missing resource extra yields 0, and getStringArray(0) throws
                        // Resources.NotFoundException: the expansion ends with ERROR_EXPANDING.
                        final int filesArrayId =
                                intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int titlesArrayId =
                                intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int descriptionsArrayId =
                                intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        final int trackTypesArrayId =
                                intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String saveFilename =
                                intent.getStringExtra(EXTRA_FILENAME);
                        // Saving needs the flag and a filename other than "". A null filename
                        // passes this test, and savePlaylist then reports ERROR_SAVING.
                        saveAfterExpanding =
                                (! "".equals(saveFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        // Cancellation is checked once before building. A cancel during the build
                        // is seen through expander.isCancelled below.
                        if ( cancelled ) {
                             expandedPlaylist = null;
                             setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                             broadcastError(null,playlist.getId());
                             return;
                        } else if ( playlist != null ) {
                             final Resources resources = getResources();
                             expandedPlaylist = null;
                             if ( resources != null ) {
                                  // Assigning the field before building lets onStartCommand and
                                  // onDestroy cancel this expander while it works.
                                  expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                  if (expander != null) {
                                       try {
                                           String[] files = resources.getStringArray(filesArrayId);
                                           String[] titles = resources.getStringArray(titlesArrayId);
                                           String[] descriptions =
                                                    resources.getStringArray(descriptionsArrayId);
                                           String[] trackTypes =
                                                    resources.getStringArray(trackTypesArrayId);
                                           // The expanded playlist keeps the id, title and description
                                           // of the current one.
                                           // Only the tracks come from the resources.
                                           expandedPlaylist =
                                                    expander.withDescription(playlist.getDescription())
                                                    .addTracks(files, titles, descriptions, trackTypes)
                                                    .build();
                                       } catch (Resources.NotFoundException e) {
                                           // A missing array id extra reads as 0, which names no resource.
                                           expandedPlaylist = null;
                                       }
                                  }
                             }
                        } else {
                             expandedPlaylist = null;
                        }
                        // Cancellation wins over a built playlist: the playlist is dropped and the
                        // current playlist stays unchanged.
                        if (( expander != null ) && expander.isCancelled()) {
                             setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                             broadcastError(null,playlistId);
                        } else if ( expandedPlaylist != null ) {
                             // EXPANDED remains the status only when no save follows. Otherwise
                             // savePlaylist moves it to SAVING, then SAVED or ERROR_SAVING.
                             setStatus(PlaylistStatus.EXPANDED);
                             if ( expandedPlaylist != null ) {
                                  final Intent result = new Intent();
                                  result.setAction(PLAYLIST_EXPANDED_ACTION);
                                  result.addCategory(Intent.CATEGORY_DEFAULT);
                                  // Set before the broadcast so receivers see the expanded
                                  // playlist.
                                  setCurrentPlaylist(expandedPlaylist);
                                  result.putExtra(EXTRA_PLAYLIST_ID,expandedPlaylist.getId());
                                  sendBroadcast(result);
                             }
                             if ( saveAfterExpanding ) {
                                  savePlaylist(expandedPlaylist, saveFilename);
                             }
                        } else {
                             setStatus(PlaylistStatus.ERROR_EXPANDING);
                             broadcastError(null,playlistId);
                        }
                   } else {
                        // There is no current playlist, because neither a LOAD nor
                        // setCurrentPlaylist has provided one.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,null);
                   }
              } else if (ACTION_SAVE.equals(action)) {
                   // Set here as well, so with a null current playlist the status goes from SAVING
                   // straight to ERROR_SAVING.
                   setStatus(PlaylistStatus.SAVING);
                   Playlist playlist = getCurrentPlaylist();
                   String filename = intent.getStringExtra(EXTRA_FILENAME);
                   savePlaylist( playlist, filename);
              } else if (ACTION_CANCEL.equals(action)) {
                   // cancelling is handled in onStartCommand
              }
         }
    }

    /**
     * An implementation of {@link #onStartCommand(Intent, int, int)} that
     * can process a {@link #ACTION_CANCEL} that will terminate any
     * processing upon this task and finish (stop) the service.
     * @param intent    the intent that started the service
     * @param flags     the start flags
     * @param startId   the start request id
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, so CANCEL takes effect while
        // the worker is still busy with an earlier intent. The CANCEL intent is still queued by
        // the superclass and does nothing when handled.
        if (( intent != null ) && ACTION_CANCEL.equals(intent.getAction())) {
             cancelled = true;
             if ( store != null ) {
                  store.state = PlaylistTaskState.CANCELLED;
             }
             if ( expander != null ) {
                  expander.cancel();
             }
             // stopSelf() without a start ID stops the service regardless of other queued start
             // requests. onDestroy then cancels any remaining work.
             stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
