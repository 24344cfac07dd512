/*
 * The activity keeps one Playlist and mirrors it into the bound AudioService, which plays it and
 * reports back by broadcasts that the receivers apply through package-private members such as
 * setTrackTitle, updateSeekBar, updatePlayPauseButtons and refreshList. List taps, control buttons
 * and menu items become service intents or direct changes to the local playlist. Shuffle and
 * repeat modes live in a SharedPreferences file and are reapplied to each newly loaded playlist.
 * The track info dialog's fields and pending fetch survive recreation through the instance-state
 * bundle, while the list scroll position is kept in activity preferences.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one playlist with a "Now Playing" panel. The audio and cache services are bound
 * in onStart and unbound in onStop, and the four broadcast receivers follow the same cycle. The
 * playlist is loaded asynchronously through Audio93116_PlaylistManager when the track resources
 * allow it; otherwise it is built synchronously in onCreate.
 */
public class Audio93116 extends SherlockListActivity implements View.OnClickListener {

	static boolean defaultEnabled = true;

	/**
	 * Shared across instances; onCreate asks it whether the action bar's home button acts as up
	 * for the "classic" style.
	 */
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it.
	 */
	static final int ABOUT_DIALOG = 0;

	static final int TRACK_INFO_DIALOG = 2;

	static final int METADATA_DIALOG = 3;

	
	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so it is registered at most once per start.
	 */
	private Audio93116$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Built with this activity in the constructor; onStart and playTrack bind with
	 * audioConnection, and onStop unbinds both connections.
	 */
	private ServiceConnection audioConnection;

	private ServiceConnection cacheConnection;

	// Last stream URL for which fetching metadata failed; it is not fetched again
	volatile String lastBadHtml;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private LegacyCacheRefreshTask trackInfoTask;

	// True if the track info dialog is showing
	boolean showingTrackInfo;

	// Item whose track info is being fetched
	AudioItem gettingTrackItem;

	/**
	 * Fetch in progress for the metadata dialog; started in onPrepareDialog, cleared by
	 * postTrackInfo or when opening an asset fails, and cancelled in onDestroy.
	 */
	CancellableTask trackInfoLoader;

	// Contents of the track info dialog
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	// Scroll position of the track info dialog's content
	int trackInfoScrollY;

	/**
	 * Inflated once by onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
	 * scroll offset.
	 */
	View trackInfoView;
	
	/**
	 * Result of Playlist.isExpandable. When true, the playlist is loaded, saved and
	 * re-expanded through the manager service; when false, it is built directly from the resource
	 * arrays.
	 */
	private boolean playlistExpandable;

	/**
	 * True only when onCreate had no saved state; refreshList may start track 0 while it is set,
	 * and clears it once the playlist and service are both present.
	 */
	boolean initialLoad;

	// Saved state of the list view
	private Parcelable listState;

	/**
	 * Set in onRetainNonConfigurationInstance, when the activity is being recreated for a
	 * configuration change, and cleared in onPause.
	 */
	private boolean retainingConfig;

	private ImageView backgroundImage;

	// Action Bar button that triggers list refresh
	private MenuItem refreshMenuItem;

	// Whether to show the refresh progress once the refresh menu item exists
	private boolean progressWhenReady;

	// Whether the refresh menu item is shown
	private boolean needRefreshAction;

	// Current playlist
	Playlist playlist;

	DownloadTask expandTask;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receiver
	 * compares it with no_track, and it survives recreation in the bundle.
	 */
	String statusText;

	//////////////////////////////////////
	// Playback-related members //
	//////////////////////////////////////

	// The SeekBar on the "Now Playing" panel
	SeekBar seekBar;

	// Readout of current track playback time
	TextView currentTimeView;

	// Readout of total track time
	private TextView totalTimeView;

	// On "Now Playing" panel
	private TextView trackTitleView;

	/**
	 * Found lazily by id; updatePlayPauseButtons shows one of the pair and hides the other.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers check it
	 * directly or through isPlayingThisPlaylist before use.
	 */
	AudioService audioService;

	/**
	 * Used for downloads, cache deletes and progress resets while bound; download and delete fall
	 * back to intents sent to the service when it is null.
	 */
	AudioCacheService audioCacheService;

	private Audio93116$AudioServiceReceiver audioServiceReceiver;

	private Audio93116$SetRingtoneReceiver ringtoneReceiver;

	private Audio93116$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Cleared in onStop after unbinding; onStart binds the cache service only while it is false.
	 */
	boolean cacheServiceBound;

	boolean serviceBound = false;
	/**
	 * Marks a bindService call already made, so onStart does not bind again before the connection
	 * arrives; onStop unbinds when either flag is set and clears both.
	 */
	private boolean bindRequested = false;

	/**
	 * -1 until onCreate resolves the theme through ActionBarHelper; also used to look up the
	 * screen title for sharing.
	 */
	int themeId = -1;
	//////////////////////////////////////

	// Enables the "ringtone" context menu item
	private boolean ringtoneMenuEnabled = true;

	// Enables the "notification sound" context menu item
	private boolean notificationMenuEnabled = true;

	// Enables the "alarm sound" context menu item
	private boolean alarmMenuEnabled = true;

	// Enables the "share" context menu item
	private boolean shareMenuEnabled = true;

	// Enables the share item in the action bar
	private boolean shareActionEnabled = true;

	boolean blinkVisible;

	/**
	 * Created when the activity is constructed, so its posts run on that thread's looper;
	 * postTrackInfo and onPrepareDialog post dialog updates through it.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Added to list-view positions to get playlist indices, and subtracted when scrolling to the
	 * current track.
	 */
	int listOffset;

	/**
	 * Read from the default display at the end of onCreate.
	 */
	private int displayRotation = -1; // unknown

	/**
	 * Refreshed from the podcast preferences in each onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	// For transient status messages
	private Toast toast = null;

	/**
	 * Blinks the current-time readout while paused; stopBlinking is called when playback prepares,
	 * plays or stops.
	 */
	ProgressIndicator updateTimer;

	// Updates the seek bar while playing
	Runnable seekUpdater;

	/**
	 * Builds the connections and runnables up front with this activity, so they exist before
	 * onStart first binds or updateSeekBar posts the updater.
	 */
	public Audio93116() {

		audioConnection = new AudioVariantServiceConnection(this);
		cacheConnection = new CacheVariantServiceConnection(this);
		updateTimer = new ProgressIndicator(new VariantBlinkRunnable(this));
		seekUpdater = new VariantProgressUpdateRunnable(this);
	}
	/**
	 * Label for sharing an item. Example: title "A", artist "B", no album, year "1999" gives "A
	 * (B, 1999)", followed by " " and the URL when hasUri(). An empty title falls back to the
	 * bare URL with no metadata, and a null item gives an empty label. The result is always
	 * wrapped in the listening_to string.
	 */
	private String buildItemLabel(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// The parentheses hold the present parts joined by ", "; for example no artist,
				// album "X" and year "2001" give " (X, 2001)".
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.hasUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if ((url != null) && (url.length() > 0)) {
					title = item.getUri();
				}
				else {
					title = "";
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Sends the item to SetRingtoneService as the given sound type after checking, in order, that
	 * external storage is mounted, a playlist exists, the position holds an item and the item is
	 * not a live stream. A ringtone also needs a phone radio, while notification and alarm sounds
	 * do not. Each failed check shows a long toast instead.
	 */
	private void requestSetRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and reports could-not-get-item rather
				// than throwing.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						if (hasPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than maxAge; callers pass
	 * one day, or 0 from onCreate when track-info state was restored. The manager answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which PlaylistManagerReceiver turns into a swap or
	 * an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		// Asynchronously load persisted playlist, if available (or fall back
		// to expanding the playlist from resources)
		Intent intent = new Intent(
				"com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.LOAD", null, this,
				Audio93116_PlaylistManager.class);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME",
				"Audio93116_playlist.json");
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Binds the playlist field to the list, restores the saved scroll position and, on the first
	 * load only, may start playback; does nothing when the view is null.
	 */
	void refreshList(ListView view) {
		if (view != null) {

			// Update list
			if (getListAdapter() == null) {
				// The adapter is created once; later calls give the existing adapter the current
				// playlist.
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio93116);

				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore list position if returning to previous state
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				// listIndex and listTop come from saveListPosition; with nothing saved both
				// default to 0 and the list starts at the top.
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}

			// Start playing?
			if (initialLoad && (playlist != null) && (audioService != null)) {
				// Autoplay when the service says so, or when it autoplays new playlists and holds
				// a different one; for example, with the service on playlist A, this screen on B
				// and shouldAutoplayNewPlaylist true, playTrack(0) runs.
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean playing = audioService.shouldAutoplay()
						|| (audioService.shouldAutoplayNewPlaylist() && !samePlaylist);
				if (playing) {
					playTrack(0);
				}
				// Cleared only here, so if the service was not yet bound the check runs again on
				// the next refresh.
				initialLoad = false;
			}
		}
	}

	// Fills the track info dialog's contents from the item and its stream metadata
	final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Reference comparison with StreamMetadata.empty(), so the empty result posted for a
		// known-bad URL takes the else branch.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			// Example: item title "Radio" and song title "Tune" give "Radio", a blank line, then
			// "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the status is nonzero and offline otherwise, then current
			// and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Blanked on every call so values restored from an earlier dialog never mix with the new
		// item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// True if the cache service has a cached file for the URL
	final boolean isCached(String url) {
		// False whenever the cache service is unbound or the URL is empty; otherwise checks for
		// the file at the path the service gives for the URL.
		return (audioCacheService != null) && (url != null) && (url.length() > 0)
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Clears the pending fetch first, so the finished item is no longer saved in the bundle, then
	 * posts the result for the UI thread to show.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		trackInfoLoader = null;
		gettingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackVariantRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to this playlist, to the service's playlist, to the indicator and to the
	 * stored preference, then toasts when a message is given; both playlists are shuffled when the
	 * mode is SHUFFLE.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist tempList = null;
		if (audioService != null) {
			tempList = audioService.getPlaylist();
		}
		if (tempList != null) {
			tempList.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Not reshuffled when tempList.hasSameOrder(playlist) is true, because that playlist
				// was shuffled just above.
				if ((playlist == null) || !tempList.hasSameOrder(playlist)) {
					tempList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// The same preferences file that getPlaylistMode and getRepeatMode read; commit writes
		// synchronously before returning.
		SharedPreferences settings = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity",
				Audio93116.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			case OFF:
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself rather than on its playlist, then on
	 * this playlist, the indicator and the stored preference.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Save mode
		SharedPreferences settings = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity",
				Audio93116.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Playback of another playlist counts as not playing here, so this screen keeps showing
		// its play button.
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for a null URL or for the URL that last failed, so such streams get empty metadata
	 * instead of another fetch.
	 */
	private boolean isNewHtml(String url) {
		return (url != null) && !url.equals(lastBadHtml);
	}

	/**
	 * Selects the position, gives the service this playlist and starts it with the track index; if
	 * the service is not bound yet, it binds with the same intent. Nothing is sent when the
	 * adapter has no item there or the service is missing, though the playlist's current index has
	 * already moved.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached view makes the next updateSeekBar look it up again and set the
			// title from the service's now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	// Hands the service's playlist state over to the newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.reset();
				// State is carried over only when the service holds another object that is the
				// same playlist as newPlaylist; a different playlist in the service returns here
				// and leaves the service untouched. When the activity's playlist field is already
				// newPlaylist, isSameAs compares with newPlaylist itself.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index while it still points at the item being played;
					// otherwise finds that item in the new list, first by item and then by URI.
					// Example: service index -1 while playing URI u, with u at index 4 of
					// newPlaylist, gives current index 4.
					int idx = servicePlaylist.getCurrentIndex();
					if ((idx == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(idx),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							idx = newPlaylist.indexOf(currentItem);
							if (idx == -1) {
								idx = newPlaylist.indexOf(currentItem.getUri());
							}
						}
						else {
							idx = -1;
						}
					}
					// An index of -1, or one beyond the new list's end, leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(idx)) {
						newPlaylist.setCurrentIndex(idx);
					}
				}
				// Playback state is copied whenever the service had a playlist that was not
				// rejected above.
				newPlaylist.setState(audioService.getState());
			}
			// A service without a playlist always receives newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so repeated messages replace its text instead of queuing new toasts.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the alarm, notification and ringtone types have names; TYPE_ALL or any other value
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
		case RingtoneManager.TYPE_ALL:
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		}
	}

	/**
	 * Both time readouts look their view up lazily and skip silently when the layout lacks it.
	 */
	private void setTotalTime(String strTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(strTime);
		}
	}

	final void setCurrentTime(String strTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(strTime);
		}
	}

	/**
	 * Builds a playlist with the name, modes and owner but no track arrays, publishes it as the
	 * manager's current playlist, and asks the manager to fill it from the four track resource
	 * arrays and save it afterwards. The spinner shown here is hidden by PlaylistManagerReceiver
	 * on PLAYLIST_EXPANDED or ERROR_EXPANDING. If the builder returns null, a toast is shown and
	 * the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio93116_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist currentPlaylist = expander.setName("Audio93116/playlist_523889_532887_93116")
				.setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (currentPlaylist != null) {
			Audio93116_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio93116_track_files);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio93116_track_titles);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio93116_track_descriptions);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio93116_track_types);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME",
					"Audio93116_playlist.json");
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text is kept for later and
	 * across recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the stored preference first, with OFF when nothing is stored; RepeatMode.valueOf
	 * throws for a stored name it does not know, and the fallbacks below run only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity",
				Audio93116.MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * The same lookup as getRepeatMode for the shuffle setting, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences settings = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity",
				Audio93116.MODE_PRIVATE);
		if (settings != null) {
			String modeString = settings.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(modeString);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge, which refreshList
	 * restores with setSelectionFromTop; for example, row 7 scrolled 30 px above the top saves 7
	 * and -30. Also records the playlist's state and current index when there is a playlist.
	 */
	private void saveListPosition() {
		int top = 0;
		int idx = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False while either the service or the playlist is missing; otherwise compares this playlist
	 * with whatever the service holds.
	 */
	final boolean isPlayingThisPlaylist() {

		boolean thisPlaylist = false;
		if ((audioService != null) && (playlist != null)) {
			thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return thisPlaylist;
	}

	// True unless the device is known to have no phone radio
	private boolean hasPhone() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}


	/**
	 * The text comes from the service's now-playing text and current URL when it has a track,
	 * otherwise from the playlist's current item through buildItemLabel, and finally from the
	 * screen title. The no_track placeholder counts as no text. Example: now playing "Song" at URL
	 * u gives listening_to("Song") followed by " u".
	 */
	private Intent createShareIntent() {
		String title = "";
		if ((audioService != null) && audioService.hasTrack()) {
			title = audioService.getNowPlayingText();
			if ((title == null) || (title.length() == 0)
					|| title.equals(getString(R.string.no_track))) {
				title = "";
			}
			else {
				title = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.hasUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			title = buildItemLabel(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper
					.getTitle(Audio93116.this, themeId));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, title);
		return sendIntent;
	}

	/**
	 * Until onCreateOptionsMenu has created the refresh item, the request is only remembered, and
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Looks the seek bar up again on every call and enables it only while the service plays this
	 * playlist. Its maximum is then the duration, a position or duration of -1 reads as 0:00, and
	 * seekUpdater is posted one second later while playing. Each call attaches a new listener and
	 * syncs the buttons.
	 */
	final void updateSeekBar() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			// Get audio service info if possible
			if ((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Format current position
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// Format total time
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new AudioVariantSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name, so the playlist to save must be published through the
	 * manager's static current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.action.SAVE", null, this,
				Audio93116_PlaylistManager.class);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME",
				"Audio93116_playlist.json");
		Audio93116_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play resends this playlist with its current index, or 0 without a playlist, while pause and
	 * stop go straight to the service. Previous and next go to the service only when it plays this
	 * playlist; otherwise they move this playlist's cursor and redraw the rows. Shuffle toggles,
	 * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Menu item ids hold the list position and get listOffset added to become playlist indices,
	 * and the group id picks the action. Groups 1 to 4 match the items added in
	 * onCreateContextMenu. A group not listed here, or an id of -1, goes to the superclass. Any
	 * listed group reports handled, even when its action is disabled or its checks fail.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			itemId += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					requestSetRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					requestSetRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					requestSetRingtone(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(itemId);
						if (currentItem != null) {
							String title = buildItemLabel(currentItem);
							// A label with nothing inside the listening_to wrapper falls back to
							// the screen title.
							if (title.equals(getString(R.string.listening_to, ""))) {
								title = getString(R.string.listening_to, ActionBarHelper
										.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(itemId);
					if (currentItem != null) {
						gettingTrackItem = currentItem;
						// The fetch itself starts in onPrepareDialog, which reads
						// gettingTrackItem.
						showDialog(METADATA_DIALOG);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					// Live streams and items that are not cacheable are not downloaded; without a
					// bound cache service the request goes out as a DOWNLOAD intent, with autoplay
					// true for group 11 and false for group 12.
					if ((item2 != null) && item2.isCacheable()
							&& !item2.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item2.getUri(), false, true);
						}
						else {
							Intent intent = new Intent(
									"com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI",
									item2.getUri());
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if ((item2 != null) && item2.isCacheable()
							&& !item2.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item2.getUri(), false, false);
						}
						else {
							Intent intent = new Intent(
									"com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI",
									item2.getUri());
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case 14:
				playTrack(itemId);
				break;
			case 15:
				playTrack(itemId);
				break;
			case 16:
				if ((audioService != null) && (playlist != null)) {
					// Pause and stop act only on the item the service is playing from this
					// playlist; other items are ignored.
					boolean isPlaying = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(itemId);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean isPlaying = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(itemId);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					// Rewinds the playing item with seekTo(0) and zeroes its stored progress; for
					// other items only the stored progress is cleared, which needs the cache
					// service.
					boolean changed = false;
					boolean isPlaying = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(itemId);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						changed = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
						}
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(itemId), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(itemId);
					if (item2 != null) {
						// Deleting uses the bound service, or a DELETE intent when it is unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(item2.getUri());
						}
						else {
							Intent intent = new Intent(
									"com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI",
									item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the control panel, wires the buttons to onClick and applies the theme, then
	 * restores the track-info and refresh state before choosing how to get the playlist. An
	 * expandable playlist is loaded through the manager service and arrives later by broadcast;
	 * otherwise it is built here and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, which keeps the inflated layout's own id instead of replacing it.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// On a parse failure the title keeps its layout color.
						final int titleColor = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(titleColor);
					}
					catch (IllegalArgumentException e1) {
					}
				}
			}
		}

		// Playback controls
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View clickable = findViewById(R.id.indicator_shuffle_box);
		if (clickable != null) {
			clickable.setOnClickListener(this);
		}
		clickable = findViewById(R.id.indicator_repeat_box);
		if (clickable != null) {
			clickable.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);

		// Set static background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio93116_background_image);
		}

		// Semi-transparent overlay over the background image
		View frosting = (View) findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB with alpha 0x7f, about half opacity.
			frosting.setBackgroundColor(0x7f333333);
		}
		// If activity was recreated (e.g., when screen orientation changed),
		// restore the track info state
		boolean restoredTrackInfo = false;
		// Restores what onSaveInstanceState wrote under the same keys; restoredTrackInfo is true
		// when the dialog was showing or a fetch was pending.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoredTrackInfo = showingTrackInfo;

			// The key spelling must match the one used in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				restoredTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Trigger asynchronous playlist load
		initialLoad = savedInstanceState == null;
		// A load already under way, such as across a rotation, is not restarted; the flags are
		// recomputed only on a fresh start, and the spinner is shown while the manager is
		// expanding.
		if (Audio93116_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio93116_track_types, R.array.Audio93116_track_files);
			}
			if (Audio93116_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio93116_track_types, R.array.Audio93116_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				// With track-info state restored, a max age of 0 is passed instead of one day.
				if (!restoredTrackInfo) {
					// One day
					maxAge = 86400000L;
				}
				loadPlaylist(maxAge);
			}
			else {

				// Load the playlist *now*
				PlaylistExpander expander = new PlaylistExpander(this);
				// Built synchronously from the resource arrays, so the list is filled before
				// onCreate returns.
				playlist = expander.setName("Audio93116/playlist_523889_532887_93116")
						.setTracks(this, R.array.Audio93116_track_files,
								R.array.Audio93116_track_titles,
								R.array.Audio93116_track_descriptions,
								R.array.Audio93116_track_types)
						.setLoadMode(LoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		
		WindowHelper.setup(this);

		Display display = ((WindowManager) getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids carry the raw list position, while listOffset is added here for the lookup and
	 * again in onContextItemSelected. Nothing is added for an invalid position or without a
	 * playlist. The ringtone item appears only on devices with a phone radio, and track info only
	 * for an existing item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem item = null;
		int pos = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				item = playlist.getItem(pos);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneMenuEnabled && hasPhone()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationMenuEnabled) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmMenuEnabled) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareMenuEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * With the activity's managed dialogs, each id is built once and onPrepareDialog refreshes its
	 * contents every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater i = LayoutInflater.from(this);
			trackInfoView = i.inflate(R.layout.audio_track_info, null);
			// The OK and cancel listeners receive this activity.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
					.setOnCancelListener(new DialogDismissListener(this)).create();
			break;
		case METADATA_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new MetadataCancelListener(this));
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider's intent is taken from the current playback when the menu is built. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * applied now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent defaultIntent = createShareIntent();
					provider.setShareIntent(defaultIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Cancels any pending metadata fetch and drops the references to the service and to the
		// background image's drawables.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adds listOffset and ignores negative results.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saving the position first lets refreshList return to it once the expanded playlist
			// arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent defaultIntent = createShareIntent();
			startActivity(defaultIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			handled = true;
			// Scrolls to the current track only when the service plays this playlist and the index
			// is valid; the break inside skips the toast.
			if (playlist != null) {
				AudioService tempService = audioService;
				if ((tempService != null) && isPlayingThisPlaylist()
						&& playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Stores the scroll position each time the screen leaves the foreground.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView text = null;
		// Fills the track-info dialog from the trackInfo fields while showingTrackInfo is set;
		// each empty field hides its heading, divider and text, and a non-empty one shows all
		// three.
		if (id == TRACK_INFO_DIALOG) {
			String value = null;
			View heading, line;
			if (showingTrackInfo && (trackInfoView != null)) {
				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					value = trackInfoTitle;
					if ((value == null) || (value.length() == 0)) {
						text.setText(getString(R.string.track_has_no_title));
					}
					else {
						text.setText(value);
					}
					text = null;
				}
				value = trackInfoArtist;
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((value == null) || (value.length() == 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
					text = null;
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(value);
						text.setVisibility(View.VISIBLE);
						text = null;
					}
				}
				value = trackInfoAlbum;
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((value == null) || (value.length() == 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
					text = null;
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(value);
						text.setVisibility(View.VISIBLE);
						text = null;
					}
				}
				value = trackInfoYear;
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((value == null) || (value.length() == 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
					text = null;
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(value);
						text.setVisibility(View.VISIBLE);
						text = null;
					}
				}
				value = trackInfoShoutcast;
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((value == null) || (value.length() == 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
					text = null;
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(value);
						text.setVisibility(View.VISIBLE);
						text = null;
					}
				}
				value = trackInfoDescription;
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((value == null) || (value.length() == 0)) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
					text = null;
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(value);
						text.setVisibility(View.VISIBLE);
						// Reset scrollview
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll reset is posted so it runs after the dialog has laid out.
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
						}
						text = null;
					}
				}
			}
		}
		else if (id == METADATA_DIALOG) {
			// For the metadata dialog, live streams fetch stream metadata unless their URL last
			// failed, and other items read file info from an asset or a file. Results arrive
			// through the callbacks; with no pending item a no-track message is posted instead.
			if (gettingTrackItem != null) {
				if (gettingTrackItem.getType().isLiveStream()) {
					AudioItem item = gettingTrackItem;
					if (isNewHtml(item.getUri())) {
						gettingTrackItem = item;
						TrackPlaybackCallback callback = new TrackPlaybackCallback(this, item);
						MetadataTask task = new MetadataTask(callback);
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
					else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					AudioItem item = gettingTrackItem;
					gettingTrackItem = item;
					final TrackInfoCallback5 callback = new TrackInfoCallback5(this,
							item);
					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoLoader = assetTask;
						AssetFileDescriptor fd = null;
						try {
							String filename = item.getUri();
							final String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths get the playlist folder as a prefix when it is
							// non-empty; for example folder "audio" and URI "a.mp3" open
							// "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							fd = getAssets().openFd(filename);
							assetTask.execute(fd);
						}
						catch (IOException e1) {
							// Clears the fetch and posts an update for the item, so the dialog
							// still gets a result.
							e1.printStackTrace();
							trackInfoLoader = null;
							gettingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoUpdateRunnable(this, item));
							}
						}
					}
					else {
						final FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoLoader = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					uiHandler.post(new NoTrackRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				int selectedId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					selectedId = R.id.shuffle_mode_off;
				}
				item = shuffleMenu.findItem(selectedId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				int selectedId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case ALL_TRACKS:
					selectedId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					selectedId = R.id.repeat_mode_single;
					break;
				case OFF:
				default:
					selectedId = R.id.repeat_mode_off;
					break;
				}
				item = repeatMenu.findItem(selectedId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed: a stored EXPANDED status expands again, SAVED
		// reloads with a one-day age limit, and any other status leaves the playlist alone.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			// Expand or reload the playlist, depending on its stored status
			PlaylistStatus loadStatus = Audio93116_PlaylistManager
					.getStoredStatus(this);
			if (loadStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (loadStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes the state that onCreate reads back under matching keys; the dialog's scroll
		// offset is saved only while it is showing, and the pending fetch item only when there is
		// one.
		super.onSaveInstanceState(savedInstanceState);

		// Save orientation-related state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (gettingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services, registers each receiver once with the DEFAULT category, then refreshes
	 * the seek bar. The audio bind sends the START action, and bindRequested keeps a later onStart
	 * from binding again before the connection arrives.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);
		sourceType = PodcastPreferences.getPlayerType(this);

		// Start service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Cache actions go through audioCacheService once this connection has set it
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
			audioServiceFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio93116$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio93116$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
					.addAction("com.teldelor.ihab.tawfiq01.Audio93116.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio93116$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(
					"com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			// This receiver is built with no arguments, so its activity field is set right after
			// creation.
			cacheReceiver = new Audio93116$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the info task,
	 * unbinds both services and unregisters every receiver. Cached views are dropped so the next
	 * start looks them up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio93116_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
