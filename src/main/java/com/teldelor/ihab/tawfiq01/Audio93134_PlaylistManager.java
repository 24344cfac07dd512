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
 * IntentService runs queued intents one at a time on a single worker thread, so LOAD, EXPAND and
 * SAVE never overlap within one instance. The fields written from onStartCommand on the main
 * thread are volatile so the worker sees those writes.
 */
public class Audio93134_PlaylistManager extends IntentService {
	
	// NOTE that this service supports only one task at a time.
	
	// Private member variables.
	private static Playlist CURRENT_PLAYLIST;
	private volatile PlaylistStatus STATUS = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage STORAGE;
	private volatile PlaylistExpander EXPANDER;
	private volatile boolean CANCELED = false;
	
	// Class constructor.
	public Audio93134_PlaylistManager() {
		super("Audio93134_PlaylistManager");
	}
	
	// Lifecycle callback methods.
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// NOTE that this method is invoked automatically by IntentService on a
		// separate thread. Do not call directly.
		
		// Process dispatched intent.
		if (intent != null) {
			final String ACTION = intent.getAction();
			
			// LOADING AN EXISTING PLAYLIST_________________________________________________
			if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.LOAD".equals(ACTION)) {
				// Set STATUS.
				setStatus(PlaylistStatus.LOADING);

				// Get extras.
				final String FILENAME = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
				// A value of zero or less disables the age check in loadPlaylist.
				final long MAX_AGE_MILLISECS = intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// If no filename was specified, broadcast an error.
				Playlist loadedPlaylist;
				// When FILENAME is null, the error broadcast carries no FILENAME extra.
				if (FILENAME == null || "".equals(FILENAME)) {
					// Set STATUS.
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					// Broadcast.
					broadcastError(FILENAME, null);
					
					// Return to avoid loading anything.
					return;
				}
				//______________________________________________________________________________

				// LOAD FILE_____________________________________________________________________
				// Load the playlist file. This updates STATUS.
				loadedPlaylist = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);
				//______________________________________________________________________________

				// If task canceled, broadcast the cancellation.
				if (CANCELED || (STORAGE != null && STORAGE.isCancelled()) || (EXPANDER != null && EXPANDER.isCancelled())) {
					// Set STATUS.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					// Broadcast without a playlist ID.
					broadcastError(FILENAME, null);
				} else {
					// Broadcast results.
					if (loadedPlaylist != null) {
						// Broadcast the playlist.
						if (loadedPlaylist != null) {
							final Intent BROADCAST_INTENT = new Intent();
							BROADCAST_INTENT.setAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_LOADED");
							BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before the broadcast is sent, so
							// receivers that call getCurrentPlaylist() get the new one.
							setCurrentPlaylist(loadedPlaylist);
							BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", FILENAME);
							sendBroadcast(BROADCAST_INTENT);
						}
					} else {
						// Broadcast that the playlist was not loaded, with the
						// current status and the filename.
						final Intent BROADCAST_INTENT = new Intent();
						BROADCAST_INTENT.setAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
						BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", STATUS.name());
						BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", FILENAME);
						sendBroadcast(BROADCAST_INTENT);
					}
				}
			// EXPANDING A PLAYLIST_________________________________________________________
			} else if("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.EXPAND".equals(ACTION)) {
				// Set STATUS.
				setStatus(PlaylistStatus.EXPANDING);
				
				// MAKE SURE CURRENT PLAYLIST IS NOT NULL_________________________________
				// Get the current playlist.
				final Playlist ORIGINAL_PLAYLIST = getCurrentPlaylist();
				if (ORIGINAL_PLAYLIST != null) {
					//________________________________________________________________________

					// GET EXTRAS_____________________________________________________________
					final String PLAYLIST_ID = ORIGINAL_PLAYLIST.getId();
					final int FILES_RES_ID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
					final int TITLES_RES_ID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int TRACK_TYPES_RES_ID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String FILENAME = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
					// A null FILENAME passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean SAVE_AFTER_EXPANDING = 
							!"".equals(FILENAME) &&
							intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					//________________________________________________________________________

					// EXPAND PLAYLIST________________________________________________________
					Playlist EXPANDED_PLAYLIST;
					// CANCELED is checked only once, before expanding. A cancel that arrives
					// during expansion is picked up below through EXPANDER.isCancelled().
					if (CANCELED) {
						// Set STATUS.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast with the playlist ID.
						broadcastError(null, ORIGINAL_PLAYLIST.getId());

						return;
					} else if (ORIGINAL_PLAYLIST != null) {
						// Get the resources, can be null.
						final Resources RESOURCES = getResources();
						if (RESOURCES != null) {
							// Create a playlist expander.
							EXPANDER = new PlaylistExpander(ORIGINAL_PLAYLIST.getId(), 
									ORIGINAL_PLAYLIST.getTitle());
							if (EXPANDER != null) {
								try {
									final String[] FILES = RESOURCES.getStringArray(FILES_RES_ID);
									final String[] TITLES = RESOURCES.getStringArray(TITLES_RES_ID);
									final String[] DESCRIPTIONS = RESOURCES.getStringArray(DESCRIPTIONS_RES_ID);
									final String[] TRACK_TYPES = RESOURCES.getStringArray(TRACK_TYPES_RES_ID);

									// Expand the playlist.
									EXPANDED_PLAYLIST = 
											EXPANDER.
											withTracks(ORIGINAL_PLAYLIST.getTracks()).
											addTracks(FILES, TITLES, DESCRIPTIONS, TRACK_TYPES).
											build();
								} catch (Resources.NotFoundException e) {
									// A missing array id extra reads as 0, which names no resource.
									EXPANDED_PLAYLIST = null;
								}
							} else {
								EXPANDED_PLAYLIST = null;
							}
						} else {
							EXPANDED_PLAYLIST = null;
						}
					} else {
						// No playlist to expand.
						EXPANDED_PLAYLIST = null;
					}

					// If the expansion was canceled.
					if (EXPANDER != null && EXPANDER.isCancelled()) {
						// Set STATUS.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast
						broadcastError(null, PLAYLIST_ID);
					} else if (EXPANDED_PLAYLIST != null) {
						// Set STATUS.
						setStatus(PlaylistStatus.EXPANDED);
						
						// Broadcast the results.
						if (EXPANDED_PLAYLIST != null) {
							// Broadcast the playlist.
							final Intent BROADCAST_INTENT = new Intent();
							BROADCAST_INTENT.setAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, as in LOAD, so receivers read the expanded
							// playlist.
							setCurrentPlaylist(EXPANDED_PLAYLIST);
							BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", EXPANDED_PLAYLIST.getId());
							sendBroadcast(BROADCAST_INTENT);
						}
						
						// If the user had asked to expand the playlist and save it
						// immediately.
						if (SAVE_AFTER_EXPANDING) {
							// PLAYLIST_EXPANDED has already been sent by this point. If the save
							// fails, the final status is ERROR_SAVING even though expansion
							// succeeded.
							savePlaylist(EXPANDED_PLAYLIST, FILENAME);
							// At the end of savePlaylist, the following methods were 
							// called: 
							//     Set STATUS
							//     Broadcast
						}
					} else {
						// Set STATUS.
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Broadcast without a filename. We don't broadcast the
						// playlist since the process of expanding it failed.
						broadcastError(null, PLAYLIST_ID);
					}
					//________________________________________________________________________
				} else {
					// Set STATUS.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Broadcast an empty filename or playlist ID. We don't 
					// broadcast the playlist since the process of expanding 
					// it failed.
					broadcastError(null, null);
				}
				//__________________________________________________________________________
				
			// SAVE A PLAYLIST_____________________________________________________________
			} else if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.SAVE".equals(ACTION)) {	
				// Set STATUS.
				setStatus(PlaylistStatus.SAVING);
				
				// Save current playlist.
				savePlaylist(getCurrentPlaylist(), 
						intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME"));
				// At the end of savePlaylist, the following methods were called: 
			    //     Set STATUS
			    //     Broadcast
				//__________________________________________________________________________
				
			// CANCEL____________________________________________________________________
			} else if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.CANCEL".equals(ACTION)) {
				// The code for this action is handled by onStartCommand.
			}
		}
	}
	/**
	 * This runs on the main thread as each intent arrives, before it is queued. That lets a CANCEL
	 * take effect while an earlier task is still running in onHandleIntent. Every intent is still
	 * passed to super and queued, so CANCEL also reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel playlist load or expand.
		if (intent != null) {
			final String ACTION = intent.getAction();
			// Cancel any playlist load or expand.
			if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.CANCEL".equals(ACTION)) {
				CANCELED = true;
				// Cancel load or save.
				if (STORAGE != null) {
					STORAGE.state = PlaylistTaskState.CANCELLED;
				}
				if (EXPANDER != null) {
					EXPANDER.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId); 
	}
	/**
	 * A storage task is cancelled only when STATUS is not SAVING, so a save under way is left
	 * running. Pending or running expansions are always cancelled.
	 */
	@Override
	public void onDestroy() {
		// Don't cancel the task if it's saving.
		if (STATUS != PlaylistStatus.SAVING && STORAGE != null &&
				(STORAGE.isPending() || STORAGE.isRunning())) {
			STORAGE.state = PlaylistTaskState.CANCELLED;
		}
		
		// Cancel expanding.
		if (EXPANDER != null && (EXPANDER.isPending() || EXPANDER.isRunning())) {
			EXPANDER.cancel();
		}
		super.onDestroy();
	}
	
	// Static methods.
	// Returns a static reference to the current playlist (could be null).
	static Playlist getCurrentPlaylist() {
		// Return it.
		return CURRENT_PLAYLIST;
	}
	// Sets the static reference to a Playlist.
	static void setCurrentPlaylist(Playlist playlist) {
		// This field is static, so the playlist outlives this service instance and is shared by
		// all instances while the process lives.
		CURRENT_PLAYLIST = playlist;
	}
	// Get playlist status.
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Declare and initialize return value to default value.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Get stored status if any is there, otherwise return default value.
		final SharedPreferences SHARED_PREFERENCES = 
			contextWrapper.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager", Context.MODE_PRIVATE);
		// Only setStatus writes this key, and it stores name(), so valueOf maps the value back to
		// a constant. When the key is absent, UNKNOWN is returned.
		status = (SHARED_PREFERENCES != null && 
				SHARED_PREFERENCES.contains("STATUS")) ?
				PlaylistStatus.valueOf(
						SHARED_PREFERENCES.
						getString("STATUS", PlaylistStatus.UNKNOWN.name())) :
				PlaylistStatus.UNKNOWN;
		
		// All done, return.
		return status;
	}
	// Returns true if Playlist Manager is currently expanding a playlist.
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoading(ContextWrapper contextWrapper) {
		final PlaylistStatus STATUS = 
				readStatus(contextWrapper);
		// EXPANDING also counts as loading.
		return STATUS == PlaylistStatus.LOADING || STATUS == PlaylistStatus.EXPANDING;
	}
	static boolean isSaving(ContextWrapper contextWrapper) {
		final PlaylistStatus STATUS = 
				readStatus(contextWrapper);
		// EXPANDING also counts as saving, since an expansion can be followed by a save in the
		// same task.
		return STATUS == PlaylistStatus.SAVING || STATUS == PlaylistStatus.EXPANDING;
	}

	// Private methods.
	// Saves the playlist to provided filename.
	private void savePlaylist(Playlist playlist, String filename) {
		// Only save when a playlist and a filename were provided, otherwise
		// report an error.
		if (playlist != null && filename != null && !"".equals(filename)) {
		
			// Set STATUS.
			setStatus(PlaylistStatus.SAVING);

			// Save the playlist.
			STORAGE = new PlaylistStorage(playlist);
			if (STORAGE == null) {
				return;
			}
			try {
				STORAGE.save(this, filename);
					
				// Set STATUS.
				setStatus(PlaylistStatus.SAVED);

				// Broadcast.
				final Intent BROADCAST_INTENT = new Intent();
				BROADCAST_INTENT.setAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_SAVED");
				BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
				BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(BROADCAST_INTENT);
				
				// Return to avoid setting error.
				return;
			} catch (IOException e) {
				// Falls through to set ERROR_SAVING and broadcast the error below.
				e.printStackTrace();
			}
		}
		// Set STATUS.
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		// Broadcast the error with the filename. We don't broadcast the playlist
		// since storage STATUS was set to ERROR.
		broadcastError(filename, null);
	}
	// Loads a playlist. Returns null if it wasn't loaded.
	private Playlist loadPlaylist(String filename, long MAX_AGE_MILLISECS) {
		Playlist loadedPlaylist = null;

		// Load the playlist file.
		STORAGE = new PlaylistStorage();
		if (STORAGE != null) {
			try {				
				// The time is taken before the load, so time spent reading the file does not count
				// toward its age. With the default limit of 86400000 ms (24 h), a file stamped
				// 3600000 ms earlier is FRESH. A file stamped 90000000 ms earlier is STALE, and so
				// is one stamped in the future, because its age is negative. A limit of 0 or less
				// turns the check off.
				final long CURRENT_TIME_MILLISECS = System.currentTimeMillis();
				STORAGE.load(this, filename);
				// Check status.
				if (STORAGE.isCancelled() || STORAGE.hasFailed()) {
					// Nothing gets loaded.
					loadedPlaylist = null;
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Check age.
					final long AGE_MILLISECS = CURRENT_TIME_MILLISECS - STORAGE.timestamp;
					// If age checking is off or the playlist is fresh.
					if (MAX_AGE_MILLISECS <= 0 || 
							(AGE_MILLISECS >= 0 && AGE_MILLISECS <= MAX_AGE_MILLISECS)) {
						// Load the playlist.
						loadedPlaylist = STORAGE.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						loadedPlaylist = null;
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fileNotFoundException) {
				// FileNotFoundException extends IOException, so it must be caught first. A missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				loadedPlaylist = null;
			} catch (IOException iOexception) {
				iOexception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				loadedPlaylist = null;
			}			
		}
		
		// All done, return.
		return loadedPlaylist;
	}
	/**
	 * Status is kept in memory and in shared preferences, so readStatus can report it to other
	 * components without binding to the service. commit() writes synchronously, so a readStatus
	 * call right after this sees the new value. Call this before broadcastError, which sends the
	 * in-memory STATUS.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Store the new STATUS memory variable.
		STATUS = newStatus;
		
		// Store the new STATUS on file.
		final SharedPreferences SHARED_PREFERENCES = 
			getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager", Context.MODE_PRIVATE);
		if (SHARED_PREFERENCES != null) {
			final SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	/**
	 * The broadcast always carries STATUS. The FILENAME and PLAYLIST_ID extras are added only when
	 * non-null, so receivers must handle their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast the current status, with the filename and playlist ID
		// when they are given.
		final Intent BROADCAST_INTENT = new Intent();
		BROADCAST_INTENT.setAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.ERROR");
		BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
		BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", STATUS.name());
		if (filename != null) {
			BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			BROADCAST_INTENT.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(BROADCAST_INTENT);
	}
}
