/*
 * Runs as an IntentService that loads, expands and saves one playlist held in a static field
 * shared by every instance of the class. LOAD reads a stored file through PlaylistStorage and
 * keeps it only if its timestamp is within a maximum age. EXPAND rebuilds the current playlist
 * with PlaylistExpander from four string-array resources and can then save it, while SAVE writes
 * the current playlist to a named file. Each step records a PlaylistStatus both in a field and in
 * a private SharedPreferences file, which the static helpers read from any context. Results go out
 * as broadcasts, and a CANCEL intent is acted on in onStartCommand before it reaches the worker
 * queue.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//
// This service manages the play list. This includes loading the play list from
// a file, saving the play list to a file, and expanding incomplete play lists
// loaded from a file into full play lists.
//

public class Audio93130_PlaylistManager extends IntentService {
    // STATIC
    private static Playlist currentPlaylist = null;

    // ATTRIBUTES
    private volatile PlaylistStatus status;
    /**
     * Storage object of the latest load or save, replaced at the start of each; the main thread
     * flags it from onStartCommand and onDestroy while the worker thread uses it, hence volatile.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Expander of the latest EXPAND request, kept so a CANCEL or onDestroy can stop it and so the
     * handlers can check whether it was cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set to true only by a CANCEL intent in onStartCommand and not cleared anywhere in this
     * class; LOAD and EXPAND both check it.
     */
    private volatile boolean cancelled;

    // METHODS

    // ============================================================== //
    // CONSTRUCTOR
    // ============================================================== //

    public Audio93130_PlaylistManager() {
        // The name labels the IntentService worker thread. The status begins as UNKNOWN in memory
        // only; the preferences file keeps whatever value was last committed until setStatus runs.
        super("Audio93130_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    // ============================================================== //
    // GETTERS AND SETTERS
    // ============================================================== //

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Reads the status committed to the preferences file, not an instance field, so it can be
     * queried from any ContextWrapper whether or not the service is running; with no STATUS key it
     * yields UNKNOWN. Mode 0 is MODE_PRIVATE.
     */
    static PlaylistStatus readStatus(ContextWrapper itsService) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                itsService.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // The stored string is a constant name written by setStatus, so valueOf maps it back
            // to the same constant, e.g. "SAVED" to PlaylistStatus.SAVED.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Sets the static playlist that EXPAND and SAVE operate on; LOAD and EXPAND also replace it
     * when they succeed.
     */
    static void setCurrentPlaylist(Playlist itsPlaylist) {
        currentPlaylist = itsPlaylist;
    }

    // ============================================================== //
    // WRITE
    // Workhorse routine for reading the current playlist and saving it to a file.
    // ============================================================== //

    private void savePlaylist(Playlist itsPlaylist, String itsFilename) {
        // don't bother saving if mandatory parameters are missing
        if (itsPlaylist == null || itsFilename == null || "".equals(itsFilename)) {
            // A null playlist or a null or empty filename ends here; broadcastError adds FILENAME
            // only when the name is non-null, so a null name gives an ERROR broadcast carrying
            // just STATUS.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(itsFilename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so a CANCEL can flag it; onDestroy leaves it alone while the status is
        // SAVING.
        playlistFile = new PlaylistStorage(itsPlaylist);
        if (playlistFile != null) {
            try {
                // SAVED is committed and PLAYLIST_SAVED sent only if save returns without an
                // IOException; the early return then skips the error steps below.
                playlistFile.save(Audio93130_PlaylistManager.this, itsFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", itsFilename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                // The exception is only printed; control falls through to the error status after
                // the block.
                e.printStackTrace();
                // FALL OUT
            }
        }
        // Reached only after save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(itsFilename, null);
    }

    // ============================================================== //
    // SET STATUS
    // ============================================================== //

    private void setStatus(PlaylistStatus itsStatus) {
        // The field is set before the preferences because broadcastError reads the field, so an
        // error broadcast reports the status just set.
        status = itsStatus;

        // persist the status to Shared Preferences
        SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so readStatus and the static status helpers see the
                // new value as soon as setStatus returns.
                editor.putString("STATUS", itsStatus.name());
                editor.commit();
            }
        }
    }

    // ============================================================== //
    // BROADCAST ERROR
    // ============================================================== //

    private void broadcastError(String itsFilename, String itsPlaylistID) {
        // broadcast the status
        Intent intent = new Intent();
        // STATUS carries the field as left by the preceding setStatus call, so each caller sets an
        // error or cancel status before calling this.
        intent.setAction("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
        // Each optional extra is added only when non-null, letting callers pass null for whichever
        // of filename or playlist id does not apply.
        if (itsFilename != null) {
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", itsFilename);
        }
        if (itsPlaylistID != null) {
            intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", itsPlaylistID);
        }
        sendBroadcast(intent);
    }

    // ============================================================== //
    // STATIC HELPER ROUTINES
    // ============================================================== //

    static boolean isExpanding(ContextWrapper itsService) {
        // Same lookup as readStatus; true only when the committed status is EXPANDING.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                itsService.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING; e.g. a committed STALE, or an absent key read as UNKNOWN,
     * gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper itsService) {
        boolean result = false;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                itsService.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
        return result;
    }

    /**
     * True for SAVING or EXPANDING; any other committed status, or no STATUS key at all, gives
     * false.
     */
    static boolean isSavingOrExpanding(ContextWrapper itsService) {
        boolean result = false;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                itsService.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
        return result;
    }

    // ============================================================== //
// METHODS
// ============================================================== //

    // ============================================================== //
    // ON CREATE
    // ============================================================== //

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // ============================================================== //
    // ON DESTROY
    // ============================================================== //

    @Override
    public void onDestroy() {
        // cancel any in-progress tasks being managed by this service
        // (except saving tasks)
        if (status != PlaylistStatus.SAVING) {
            // While the status is SAVING the storage task is left running so a save can finish;
            // otherwise a pending or running load or save is flagged by writing CANCELLED into its
            // state field directly.
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = PlaylistTaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status, provided it is still pending or running.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }


    // ============================================================== //
    // ON HANDLE INTENT
    // ============================================================== //

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread with one queued intent at a time; the
        // action selects LOAD, EXPAND or SAVE, and CANCEL does nothing here.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed first so isLoadingOrExpanding reports true for the whole
                // load, including a request rejected for a missing filename.
                setStatus(PlaylistStatus.LOADING);
                // Without a MAX_AGE_MILLISECS extra the limit is 86400000 ms, i.e. 24 × 60 × 60 ×
                // 1000; a value of 0 or less turns the age check off in loadPlaylist.
                final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                // default maximum age is one day
                final long maxPlaylistAge = intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxPlaylistAge);
                    // Cancellation from the flag, the storage task or the expander wins over the
                    // load result: even a loaded playlist is then dropped and CANCELLED_LOADING is
                    // broadcast.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist changes only on a successful load, so a failed
                            // or cancelled load keeps the previous one for EXPAND and SAVE.
                            currentPlaylist = loadedPlaylist;
                            bcastIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(bcastIntent);
                            return;
                        }
                    } else {
                        // A null result without cancellation leaves the status at STALE, NOT_FOUND
                        // or ERROR_LOADING. The STATUS extra tells receivers which.
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcastIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
                        bcastIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(bcastIntent);
                        return;
                    }
                }
                // Reached only when the FILENAME extra is null or empty; no load is attempted.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            } // END If (load)
            else if ("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is committed before any check, so the static helpers report it even
                // for a request that fails at once.
                setStatus(PlaylistStatus.EXPANDING);
                // Later steps use this local reference rather than reading the static field again.
                final Playlist playlistToExpand = currentPlaylist;
                boolean saveAfterExpanding = false;

                // If playlist is null, bail
                if (playlistToExpand == null) {
                    // No playlist has been loaded or set, so there is nothing to expand; neither
                    // FILENAME nor PLAYLIST_ID is attached.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Get resource IDs and target filename from intent
                final String playlistID = playlistToExpand.getId();
                // Each array id defaults to 0 when its extra is absent; all four arrays are read
                // in the try block below.
                final int filenamesResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filenameToSaveTo = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                // A null FILENAME passes this test, since equals on null returns false, so a save
                // can still be requested and then ends as ERROR_SAVING in savePlaylist; only an
                // empty name forces saveAfterExpanding to false.
                if (!"".equals(filenameToSaveTo)) {
                    saveAfterExpanding = intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }

                Playlist expandedPlaylist = null;
                // See if this task was cancelled
                if (cancelled) {
                    // A CANCEL received before this request was handled stops it before any
                    // resource is read; PLAYLIST_ID names the current playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.getId());
                    return;
                } else if (playlistToExpand != null) {
                    final Resources rez = getResources();
                    if (rez != null) {
                        // The expander keeps the original id and title. Description
                        // and existing tracks are copied over before the resource
                        // tracks are added.
                        playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
                        if (playlistExpander != null) {
                            try {
                                // All four arrays are fetched before the build, so one missing
                                // resource aborts the whole expansion with no partial playlist.
                                final String[] filenames = rez.getStringArray(filenamesResID),
                                        titles = rez.getStringArray(titlesResID),
                                        descriptions = rez.getStringArray(descriptionsResID);
                                final String[] trackTypes = rez.getStringArray(trackTypesResID);
                                expandedPlaylist =
                                        playlistExpander
                                                .withDescription(playlistToExpand.getDescription())
                                                .withTracks(playlistToExpand.getTracks())
                                                .addTracks(filenames, titles, descriptions, trackTypes)
                                                .build();
                            } catch (Resources.NotFoundException e) {
                                // A missing array id extra reads as 0, which names no resource.
                                expandedPlaylist = null;
                            }
                        } // END IF ( expander != null )
                    } // END IF ( rez != null )
                } // END IF ( playlistToExpand != null )
                // The expander's cancelled state is checked before the result, so a CANCEL that
                // reached it during the build discards even a built playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                    return;
                } else if (expandedPlaylist != null) {
                    // EXPANDED is committed before the static playlist is replaced and
                    // PLAYLIST_EXPANDED is sent with the new playlist's id.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        bcastIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(bcastIntent);
                    }
                    // Save the expanded playlist
                    if (saveAfterExpanding) {
                        // savePlaylist moves the status on to SAVING and then SAVED or
                        // ERROR_SAVING and sends its own broadcast, so after a save the committed
                        // status is no longer EXPANDED.
                        savePlaylist(expandedPlaylist, filenameToSaveTo);
                    }
                } else {
                    // Reached when no playlist was built, e.g. getResources returned null or a
                    // string-array resource was missing.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
                return;
            } // END if (expand)
            else if ("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE works on whichever shared playlist is current; a null playlist or filename
                // ends as ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = currentPlaylist;
                final String filenameToSaveTo = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistToSave, filenameToSaveTo);
                return;
            } // END IF ( save )
            else if ("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            } // END IF ( cancel )
        } // END IF ( intent != null )
    } // END ON HANDLE INTENT

    // ============================================================== //
    // ON START COMMAND
    // ============================================================== //

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService runs this on the main thread as each intent arrives, before queuing it for
        // the worker, so CANCEL takes effect while an earlier request is still being handled.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.ihab.tawfiq01.Audio93130.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag and both task objects are set here because the worker thread only
                // learns of the cancel through these shared fields.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = PlaylistTaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy repeating the cancellation of
                // any pending or running task.
                stopSelf();
            } // END IF ( cancel )
        } // END IF ( intent != null )
        // The base class still queues every intent, CANCEL included, for onHandleIntent, where
        // CANCEL is ignored.
        return super.onStartCommand(intent, flags, startId);
    }

    // ============================================================== //
    // LOAD PLAYLIST
    // Workhorse routine for loading a playlist. This tries to load the current
    // playlist from a file.
    // ============================================================== //

    private Playlist loadPlaylist(String itsFilename, long itsMaxPlaylistAge) {
        // Stays null: every path except a successful read of an uncancelled, unfailed, fresh file
        // returns it.
        final Playlist result = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {

                // The clock is read before load, so the age is measured from the moment the load
                // began.
                long currentSystemTime = System.currentTimeMillis();
                // May throw FileNotFoundException or another IOException; the catch for the former
                // comes first because it is a subclass.
                playlistFile.load(Audio93130_PlaylistManager.this, itsFilename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Age in milliseconds from the file's timestamp to the start of the load. With
                    // the one-day default, 3,600,000 ms old passes, 90,000,000 ms old is STALE,
                    // and a timestamp ahead of the clock gives a negative age, also STALE.
                    long playlistAge = currentSystemTime - playlistFile.timestamp;
                    // is the file too old?
                    if (itsMaxPlaylistAge > 0L && (playlistAge < 0L || playlistAge > itsMaxPlaylistAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    // if not, load the playlist from the file
                    else {
                        // Only a file within the age limit is turned into a Playlist; FRESH is
                        // committed and the playlist returned.
                        Playlist loadedPlaylist = playlistFile.readPlaylist(Audio93130_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                        return loadedPlaylist;
                    }
                } else if (playlistFile.hasFailed()) {
                    // A failed storage task that threw nothing is reported as a load error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // NOT_FOUND is kept apart from other I/O errors so the PLAYLIST_NOT_LOADED
                // broadcast can tell receivers the file is absent.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // A load cancelled inside PlaylistStorage sets no status here; the status stays LOADING
        // until onHandleIntent switches it to CANCELLED_LOADING.
        return result;
    }
}
