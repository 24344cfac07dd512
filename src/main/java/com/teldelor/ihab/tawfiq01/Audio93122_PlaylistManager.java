/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * announces each result by broadcast. onHandleIntent picks the work from the action. LOAD reads
 * and age-checks a file through PlaylistStorage; EXPAND rebuilds the current playlist from four
 * string-array resources with PlaylistExpander; SAVE writes the current playlist through
 * PlaylistStorage. The static currentPlaylist passes a playlist from one request to the next. Each
 * status is also persisted in SharedPreferences for the static query helpers, and a CANCEL intent
 * is handled on the main thread in onStartCommand before it is queued.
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

public class Audio93122_PlaylistManager extends IntentService {

	/**
	 * Last status set by setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast copy it
	 * into their STATUS extra, and onDestroy checks it so as not to cancel a save. It is volatile
	 * because the worker writes it and the main thread reads it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds whichever storage task ran last, load or save; the main thread cancels it by writing
	 * its state field.
	 */
	private volatile PlaylistStorage playlistStorage;
	/**
	 * Assigned only by EXPAND and kept afterwards, so a later LOAD in the same instance also
	 * checks whether it was cancelled.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Only onStartCommand sets this, on CANCEL, and this class never clears it. A later LOAD in
	 * this instance is therefore reported as cancelled, and so is an EXPAND once a current
	 * playlist exists.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives the service instance and carries a loaded or expanded playlist into
	 * later EXPAND and SAVE requests and to getCurrentPlaylist callers.
	 */
	private static Playlist currentPlaylist;

	public Audio93122_PlaylistManager() {
		// The name passed to IntentService names its worker thread.
		super("Audio93122_PlaylistManager");
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	/**
	 * Returns the parsed playlist, or null with STALE, NOT_FOUND or ERROR_LOADING set. Example:
	 * maxAge 86400000 and a file stamped 100000000 ms before now give age 100000000, which is
	 * greater than maxAge, so the status is STALE and the result is null. A maxAge of 0 or less
	 * skips the age check entirely.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		long age = 0;
		long now = 0;

	    // The field is assigned before the read so a CANCEL from the main thread can mark this
	    // storage as cancelled.
	    playlistStorage = new PlaylistStorage(); 
	    if(playlistStorage == null){
	    	return null;
	    }

		try {
			// now is taken before the read, so the age counts from the start of loading.
			now = System.currentTimeMillis();
			playlistStorage.load(this, filename);

			// If the read was cancelled or failed, stop here:
			if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
				// A failed read sets ERROR_LOADING; on cancellation the caller's LOADING remains.
				if (!playlistStorage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// On cancellation, onHandleIntent then sees the storage report isCancelled and
				// sets CANCELLED_LOADING itself.
				return null;
			}

			// A timestamp later than now gives a negative age, which the check below also treats
			// as stale.
			age = now - playlistStorage.timestamp;
			// If file is too old, that is, if it's more than maxAge milliseconds old...
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = playlistStorage.readPlaylist(this);

			setStatus(PlaylistStatus.FRESH);

		} catch (FileNotFoundException fnf) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	 * Lets any component read the last persisted status without a service instance. It gives
	 * UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if the
	 * stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = 
				contextWrapper.getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			retStatus = 
					PlaylistStatus.valueOf(preferences.getString
							("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return retStatus;
	}

	/**
	 * Lets other components supply the playlist that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	/**
	 * Writes playlist to filename and ends with SAVED and a PLAYLIST_SAVED broadcast. It ends with
	 * ERROR_SAVING and an ERROR broadcast when the playlist is null, the name is null or empty, or
	 * the write throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// Repeated here because the EXPAND path calls this method without having set SAVING.
		setStatus(PlaylistStatus.SAVING);

		// This storage replaces any kept from a load; onDestroy does not cancel it while the
		// status is SAVING.
		playlistStorage = new PlaylistStorage(playlist); 
		if(playlistStorage == null){
			return;
		}
			
		try {

			playlistStorage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);

			Intent intent = new Intent();
			intent.setAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);

			
		} catch (IOException ioxe) {
			ioxe.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
	}
	
	/**
	 * Stores the status in memory and in a private preferences file that readStatus reads. commit
	 * writes synchronously, so the value is stored before any broadcast the caller sends next, and
	 * a receiver calling readStatus sees it.
	 */
	private void setStatus(PlaylistStatus newStatus){
		status = newStatus;
		
		SharedPreferences sharedPrefs = 
				getSharedPreferences("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends an ERROR broadcast with the current status name. The filename and playlist ID extras
	 * are added only when not null, so receivers get either, both or neither. Callers set the
	 * status first because it is read from the field.
	 */
	private void broadcastError(String filename, String playListID) {
		Intent intent = new Intent();
		intent.setAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playListID != null) {
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", playListID);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These three helpers read the persisted status rather than a live instance, so they report
	 * the last setStatus even when the service is not running; for example, EXPANDED makes all
	 * three return false.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper){
		PlaylistStatus plManagerStatus = readStatus(contextWrapper);
		switch(plManagerStatus){
		case EXPANDING:
			return true;
		default:
			return false;
		}
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus plManagerStatus = readStatus(contextWrapper);
		switch(plManagerStatus){
		case EXPANDING:
		case LOADING:
			return true;
		default:
			return false;
		}
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus plManagerStatus = readStatus(contextWrapper);
		switch(plManagerStatus){
		case EXPANDING:
		case SAVING:
			return true;
		default:
			return false;
		}
	}

	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	/**
	 * Stops a pending or running load unless a save is in progress, judged by status SAVING, and
	 * cancels a pending or running expansion.
	 */
	@Override
	public void onDestroy(){
		if(status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())){
			playlistStorage.state = PlaylistTaskState.CANCELLED;
		}
		if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
			playlistExpander.cancel();
		}

		
		super.onDestroy();
	}
	
    /**
     * Kick off the playlist manager operation (load, expand or save) 
     * to be executed in a separate worker thread from the main thread.
     */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			// The constant string's equals handles a null action, which matches no branch and is
			// ignored.
			if ("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.LOAD".equals(action)) {

				// LOADING is persisted before validation so isLoadingOrExpanding sees the request
				// at once.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
				final long maxAgeMillisecs = 
						intent.getLongExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // default value is 1 day
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// If the task has just been cancelled, stop here:
				if (cancelled || 
						(playlistStorage != null && playlistStorage.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())) {
					// A CANCEL may arrive during loadPlaylist. The flag, the storage state and any
					// expander left from an earlier EXPAND are checked, so a cancelled run ends
					// here even if a playlist came back.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				// If the processing of the playlist file was not cancelled yet but it was not successful (for example, 
				// the file did not exist, so null is returned):
				} else if (playlist == null) {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// STATUS is whatever loadPlaylist left, including ERROR_LOADING when the read
					// failed.
					notLoadedIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(notLoadedIntent);

				} else if (playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers calling getCurrentPlaylist get the new
					// playlist; the status remains FRESH.
					currentPlaylist = playlist;
					loadedIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(loadedIntent);
				}
				
			} else if ("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.EXPAND".equals(action)) {
				
				// EXPANDING is persisted first so isExpanding and isLoadingOrExpanding report the
				// request while it runs.
				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local so the expansion uses one playlist even if
				// currentPlaylist is replaced meanwhile.
				final Playlist playlistTbExpanded = currentPlaylist;
				if (playlistTbExpanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept for the ID extra of the error and cancellation broadcasts below.
				String playlistID = playlistTbExpanded.getId(); 

				final int filesResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				// A missing resource ID reads as 0; getStringArray throws Resources.NotFoundException
				// for it, and the expansion ends with ERROR_EXPANDING.
				final int trackTypesResID = intent.getIntExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				final String filename = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME");
				// A null filename passes this test; with SAVE_AFTER_EXPANDING set, savePlaylist
				// then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && 
						intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// If the task has just been cancelled, skip the expansion:
				Playlist expandedPlaylist = null;
				if (cancelled) {
					// A cancel flagged before the expander is built ends the request here. A
					// cancel that arrives while the expander runs reaches it through
					// onStartCommand and is caught below.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistTbExpanded.getId());
					return;
					
				} else if(playlistTbExpanded != null){
					Resources resources = getResources();
					if(resources != null){
						playlistExpander = 
								new PlaylistExpander(playlistTbExpanded.getId(), playlistTbExpanded.getTitle());
						if(playlistExpander != null){
						try {
							// Builds a new playlist with the source's ID, title and description,
							// plus the tracks from the four resource arrays.
							expandedPlaylist = 
									playlistExpander.withDescription(playlistTbExpanded.getDescription()).
									addTracks(resources.getStringArray(filesResID),
											resources.getStringArray(titlesResID),
											resources.getStringArray(descriptionsResID),
											resources.getStringArray(trackTypesResID)).build();
						} catch (Resources.NotFoundException e) {
							// A missing array id extra reads as 0, which names no resource.
							expandedPlaylist = null;
						}
						}
					}
				}

				// If the processing of the playlist file (during expansion)  was stopped by cancellation:
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					// Only the expander's state is tested here, because an earlier cancelled flag
					// has already returned above.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);

				// If the processing, that is, expansion of the playlist, was not successful despite no cancellation:
				} else if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
					
				} else {
					// The status moves to EXPANDED, then to SAVING and SAVED or ERROR_SAVING if a
					// save follows.
					setStatus(PlaylistStatus.EXPANDED);

					// If the expansion was successful (expandedPlaylist!= null), then broadcast
					//  PLAYLIST_EXPANDED:
					if (expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces currentPlaylist before the broadcast, so
						// receivers and a following SAVE use it.
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						sendBroadcast(expandedIntent);
					}

					if(saveAfterExpanding){
						savePlaylist(expandedPlaylist, filename);
					
					}
				}
				
			} else if ("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is persisted before savePlaylist so isSavingOrExpanding reports it.
				// savePlaylist turns it into ERROR_SAVING right away when the playlist or filename
				// is missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, 
						intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME"));
				
			} else if ("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Handles the cancellation signal in the main thread as soon as it arrives,
	 * before it reaches the queue of the worker thread.
	 */
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.CANCEL".equals(action)) {
				// Runs on the main thread while the worker may be busy, hence the volatile fields.
				// The flag stops requests not yet begun, and the storage state and the expander
				// cancel reach work already running.
				cancelled = true;
				
				if(playlistStorage != null){
					playlistStorage.state = PlaylistTaskState.CANCELLED;
				}
				if(playlistExpander != null){
					playlistExpander.cancel();
				}
				
				// stopSelf leads to onDestroy. The CANCEL intent still goes to super below and is
				// queued, and onHandleIntent does nothing for it.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
