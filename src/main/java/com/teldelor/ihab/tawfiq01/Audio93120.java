/*
 * Shows a playlist defined by resource arrays and keeps its controls in step with AudioService,
 * while receivers feed the service's state back into the seek bar, labels, title and buttons. The
 * playlist is either built directly in onCreate or, when it is expandable, obtained from
 * Audio93120_PlaylistManager. That manager replies with broadcasts and passes playlists through
 * its static current playlist. Shuffle and repeat modes live in a shared preferences file, while
 * list position and player state go to the activity's own preferences. Track info is fetched by
 * background tasks that start when the progress dialog is prepared.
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
import android.widget.ListAdapter;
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
 * Playlist screen for one fixed set of tracks, with controls that drive AudioService through start
 * intents. It binds to the audio and cache services in onStart and unbinds in onStop. Four broadcast
 * receivers are registered in onStart and unregistered in onStop.
 */
public class Audio93120 extends SherlockListActivity implements View.OnClickListener
{
	// Constants
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog id whose content onPrepareDialog fills from the trackInfo fields, but only while
	 * showingTrackInfo is set.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog id whose preparation starts the background info fetch for fetchingInfoItem.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	static boolean enabledFlag = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show the home-as-up
	 * affordance.
	 */
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

	private PlayerType playerType = PlayerType.STREAM;

	// Receivers and tasks
	private Audio93120$AudioServiceReceiver audioServiceReceiver;
	private Audio93120$SetRingtoneReceiver ringtoneReceiver;
	private Audio93120$PlaylistManagerReceiver playlistReceiver;
	private Audio93120$AudioCacheServiceReceiver cacheReceiver;
	private PlayerThreeCacheSyncTask metadataTask;
	PlayerThreeCacheSyncTask playlistSyncTask;

	/**
	 * List scroll state captured around recreation; onResume applies it to the list once and then
	 * clears it.
	 */
	private Parcelable listState;

	// track info
	private View trackInfoView;
	/**
	 * True while the track info dialog should show its content. It is saved across recreation, and
	 * it sets the max age that onCreate passes to the playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched. It is set from the context menu and cleared by
	 * postTrackInfo or an asset open failure. It is saved in the instance bundle, so a recreated
	 * activity still has it when the progress dialog is prepared again.
	 */
	AudioItem fetchingInfoItem;
	/**
	 * Compared by isNewHtml; volatile so that a write from another thread is seen there.
	 */
	volatile String lastHtml;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while that
	 * dialog is showing, and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Running info task, cancelled in onDestroy and cleared by postTrackInfo.
	 */
	CancellableTask infoTask;

	// loading buttons
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show the spinner later. Saved across recreation.
	 */
	private boolean progressRunning;
	/**
	 * Keeps the refresh action in the menu; onCreate sets it only for an expandable playlist.
	 */
	private boolean needRefreshAction;

	// expansion
	private boolean playlistExpandable;

	// Views
	private ImageView backgroundImage;
	/**
	 * Package-visible because Audio93120$AudioServiceReceiver updates these views and seekBar
	 * directly.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * Last title given to setTrackTitle. The receivers compare it against the no-track string, and
	 * it is saved across recreation.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// UI
	int themeStyle = -1;

	// Toasts
	private Toast toast = null;
	boolean blinkVisible = false;

	// Service
	AudioService audioService;
	/**
	 * Player connection state; onStart binds only when both this and serviceBindRequested are
	 * false.
	 */
	boolean serviceConnected = false;
	/**
	 * onStart binds the cache service when this is false, and onStop unbinds it when true.
	 */
	boolean cacheServiceBound;
	/**
	 * Set as soon as a bind is issued, so neither onStart nor playTrack issues a second bind while
	 * one is pending; onStop resets it.
	 */
	private boolean serviceBindRequested = false;

	// Cache
	AudioCacheService audioCacheService;

	// Settings
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	// Playlist
	Playlist playlist;
	/**
	 * Added to list positions to get playlist indices on clicks and context actions, and
	 * subtracted when scrolling to the current track.
	 */
	private int listOffset;

	// Other
	private boolean retainingInstance;
	/**
	 * Created on the thread that constructs the activity, so runnables posted by postTrackInfo and
	 * onPrepareDialog run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * True only for a creation without saved state; updateList uses it once to decide on autoplay
	 * and then clears it.
	 */
	boolean needsSync;
	private int displayRotation = -1;
	/**
	 * The same connection instance must be passed to unbindService in onStop that was used to
	 * bind.
	 */
	private ServiceConnection playerConnection = new PlayerTwoPlaylistConnection(this);

	private ServiceConnection cacheConnection = new PlayerTwoCacheConnection(this);

	// Blinks the current time display while playback is paused
	ProgressIndicator tickerHelper = new ProgressIndicator(new PlayerTwoBlinkRunnable(this));

	// Updates the seek bar while playing
	Runnable progressUpdater = new PlayerTwoProgressRunnable(this);

	/**
	 * Builds the text "title (artist, album, year) uri", leaving out empty parts, and wraps it in
	 * listening_to. For example, title Intro with year 1999 and no URI gives "Intro (1999)". With
	 * no title the URI is used alone. A null item, or one with neither a title nor a URI, gives
	 * listening_to with an empty argument, which the share action checks for.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String result = "";

		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String nowPlayingText = title;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlayingText += " (";

					if (hasArtist)
					{
						nowPlayingText += artist;
						if (hasAlbum)
							nowPlayingText += ", " + album;
						if (hasYear)
							nowPlayingText += ", " + year;
					}
					else if (hasAlbum)
					{
						nowPlayingText += album;
						if (hasYear)
							nowPlayingText += ", " + year;
					}
					else if (hasYear)
					{
						nowPlayingText += year;
					}

					nowPlayingText += ")";
				}

				// The URI follows a space, so a titled item with a URI ends with that URI.
				if (item.hasUri())
				{
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}

				result = nowPlayingText;
			}
			else
			{
				title = item.getUri();
				if (title != null && title.length() > 0)
					result = item.getUri();
			}
		}

		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks each condition before handing the request to SetRingtoneService: mounted external
	 * storage, a playlist, a valid index, a non-live item, and telephony for a plain ringtone.
	 * Each failed check shows a long toast instead. getTypeName throws for any type other than
	 * ringtone, notification or alarm, so callers must pass one of those three.
	 */
	private void setAsRingtone(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);

				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
						// The folder is sent along because asset URIs are relative to it, as
						// onPrepareDialog shows when it opens asset files.
						intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist with the given max age. The reply
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 86400000 ms (24 hours),
	 * or 0 while track info is being restored, and onRestart passes 86400000.
	 */
	private void loadPlaylist(long maxAgeInMillisecs)
	{
		// tell service to start loading playlist
		Intent loadIntent = new Intent("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.LOAD", null, this, Audio93120_PlaylistManager.class);
		loadIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93120_playlist.json");
		loadIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
		startService(loadIntent);
	}

	/**
	 * Shows the current playlist in the list, either by creating the adapter on first use or by
	 * swapping the playlist into the existing one. It then restores the scroll position saved by
	 * savePlaybackState. A null listView makes the whole call do nothing. The existing adapter is
	 * cast to PlaylistAdapter, so no other adapter type may be installed on this list.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			ListAdapter adapter = getListAdapter();
			if (adapter == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio93120));
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);

				// Uses the saved first visible row and its top offset; both default to 0, which
				// opens the list at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// This runs only on a fresh start (needsSync). It starts track 0 when the service should
			// autoplay, or should autoplay a different playlist. needsSync is then cleared so
			// this happens at most once per creation.
			if (needsSync && playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.shouldAutoplay() || (audioService.shouldAutoplayNewPlaylist() && !isSamePlaylist))
					playTrack(0);

				needsSync = false;
			}
		}
	}

	/**
	 * Fills the trackInfo fields from an item and optional metadata. Metadata other than null or
	 * the StreamMetadata.empty() instance puts its song title two line separators below the item
	 * title. It also builds a five-line block of online status, listeners, peak, maximum and
	 * bitrate. Otherwise the block is empty. Artist, album and year are always blanked, so
	 * onPrepareDialog hides those rows. The item must be non-null.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			// Any status other than 0 reads as online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Marks the fetch as finished by clearing infoTask and fetchingInfoItem. It then posts a
	 * PlayerTwoTrackLoader to the handler, so the result is applied on the UI thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		infoTask = null;
		fetchingInfoItem = null;

		if (handler != null)
			handler.post(new PlayerTwoTrackLoader(this, item, metadata));
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon; a layout without the indicator is skipped.
	 */
	void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
		{
			switch (mode)
			{
				case SEQUENTIAL :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
				case SHUFFLE :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}
				default :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, and shuffles each
	 * when shuffle is turned on. It then updates the icon, stores the name under PLAYLIST_MODE,
	 * and shows the toast if one is given. The service playlist is reshuffled only when
	 * hasSameOrder reports that it differs from the activity's playlist, or when there is none. So
	 * a single object held by both is not shuffled twice.
	 */
	private void setShuffleMode(PlaylistMode newMode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(newMode);

			if (newMode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
				servicePlaylist.shuffle();
		}

		updateShuffleIndicator(newMode);

		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously, so a getPlaylistMode call right afterwards already
				// sees the new name.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
		{
			switch (mode)
			{
				case OFF :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				case ONE_TRACK :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
				case ALL_TRACKS :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
				default :
				{
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}

	/**
	 * Unlike setShuffleMode, the repeat mode is set on the service itself rather than on its
	 * playlist. It is then set on the activity's playlist, the icon, and the REPEAT_MODE
	 * preference that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(newRepeatMode);

		if (playlist != null)
			playlist.setRepeatMode(newRepeatMode);

		updateRepeatIndicator(newRepeatMode);

		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newRepeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Exactly one button is visible when both exist. Pause shows only when playing is true and the
	 * service holds this playlist; play shows otherwise, so playback of another playlist still
	 * shows play here.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean playingPlaylist = playing && isServicePlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (playingPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playingPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty, and a file exists at
	 * the cache path for that URI. Before the cache connection arrives, every item reads as
	 * uncached.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Null never counts as new; while lastHtml is null any non-null value is new. onPrepareDialog
	 * passes a stream URI here to choose between fetching metadata and posting empty metadata.
	 */
	boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Selects the track in the activity's playlist and hands that playlist to the service with
	 * autoplay off. It then sends the play action with TRACK_INDEX. The item is read through the
	 * list adapter, so the adapter must be set and index must be a valid adapter position. Nothing
	 * is started while the service reference is null.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, Audio93120.this, audioService.getClass());
			intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", index);

			startService(intent);

			// Clearing the cached view makes updateSeekBar take the title from the service again.
			trackTitleView = null;

			// The play intent doubles as the bind intent when the player connection is not up;
			// serviceBindRequested stops onStart from binding a second time.
			if (!serviceConnected)
			{
				serviceBindRequested = true;

				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	// Hands the given playlist to the service, keeping the service's current track selected in it
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing when the service or the new playlist is null. When the service has no
		// playlist, the new one is handed over unchanged.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.reset();
				// When isSameAs says the service playlist differs from the activity's playlist,
				// and it also describes a different playlist from the new one, the method returns
				// before touching the service.
				if (!servicePlaylist.isSameAs(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					// The service's index is kept only if it points at the service's current item.
					// Otherwise the current item is searched for in the new playlist, first by
					// item and then by URI. The result is -1 when neither matches or there is no
					// current item. An invalid index leaves the new playlist's selection
					// unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUri());
						}
						else
						{
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}

				// The service's playback state is copied whenever the service has a playlist,
				// including when the index step was skipped.
				newPlaylist.setState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Ignores null or empty messages; otherwise it sets the text of one reused short toast and
	 * shows it.
	 */
	private void showToast(String message)
	{
		if (message == null || message.length() == 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (toast != null)
		{
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE : return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION : return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM : return getString(R.string.alarm_sound);
			default : throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Looks the label up on first use and does nothing when the layout lacks it;
	 * setCurrentTimeText works the same way.
	 */
	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	final void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Builds a playlist with name, load mode, stored modes and owner but without setTracks, and
	 * places it in the manager's static slot. It then asks the manager to expand it from the four
	 * track arrays and save it to the JSON file. The spinner shows until PlaylistManagerReceiver
	 * sees PLAYLIST_EXPANDED or ERROR_EXPANDING. A null build shows a toast and redraws the list
	 * with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio93120_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setName("Audio93120/playlist_523889_532887_93120").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null)
		{
			// place in a static for the playlist manager to pick up
			Audio93120_PlaylistManager.setCurrentPlaylist(newPlaylist);

			expandIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio93120_track_files);
			expandIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio93120_track_titles);
			expandIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio93120_track_descriptions);
			expandIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio93120_track_types);
			expandIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93120_playlist.json");
			expandIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the title still reaches
	 * onSaveInstanceState.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default. Because valueOf never returns null, the fallback
	 * to the playlist or service runs only if getSharedPreferences returns null. A stored name
	 * that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;

		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (result == null)
		{
			// default to what the playlist or service uses
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}

		return result;
	}

	/**
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode result = null;

		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));

		if (result == null)
		{
			// default to what the playlist or service uses
			if (playlist != null)
				result = playlist.getPlaylistMode();
			else if (audioService != null)
				result = audioService.getPlaylistMode();
			else
				result = PlaylistMode.SEQUENTIAL;
		}

		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, which updateList passes to
	 * setSelectionFromTop. It also stores the playlist's state and current index. An empty list
	 * stores offset 0 because there is no child view to measure. Called from onPause and before a
	 * refresh.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", top);

				if (playlist != null)
				{
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	/**
	 * True when both exist and the activity's playlist describes the same playlist the service
	 * holds; it says nothing about whether audio is playing.
	 */
	final boolean isServicePlayingPlaylist()
	{
		return (audioService != null && playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony; only phone type NONE gives false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a track loaded in the service, the text is
	 * listening_to with the service's now-playing text, unless that text is empty or the no-track
	 * string. The current item's URI is then appended. Without a loaded track, the playlist's
	 * current item is described through getNowPlayingText. If nothing was produced, the screen
	 * title is shared.
	 */
	private Intent createShareIntent()
	{
		String nowPlayingText = "";

		// share what is playing if anything, otherwise the selected item in the list
		if (audioService != null && audioService.hasTrack())
		{
			String statusText = audioService.getNowPlayingText();

			String defaultStatusText = getString(R.string.no_track);

			if (statusText != null && statusText.length() > 0 && !statusText.equals(defaultStatusText))
			{
				nowPlayingText = getString(R.string.listening_to, statusText);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasUri())
			{
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";

				nowPlayingText += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
				nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return sendIntent;
	}

	/**
	 * With the menu item present, puts the indeterminate spinner on it and clears the pending
	 * flag. Before the menu exists it only sets progressRunning, and onCreateOptionsMenu calls
	 * back here once the item is found.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		}
		else
		{
			progressRunning = true;
		}
	}

	/**
	 * Clears both the spinner and the pending flag, so a spinner requested before the menu existed
	 * is cancelled too.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressRunning = false;
	}

	/**
	 * Refreshes the seek bar, time labels, title and buttons from the service. The bar is looked
	 * up on every call because onStop clears it. When the service holds another playlist, or none,
	 * the bar is only disabled and the labels are left as they are. A position or duration of -1
	 * shows 0:00.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isServicePlayingPlaylist())
			{
				seekBar.setEnabled(true);

				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);

						String text = "0:00";
						setCurrentTimeText(text);
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						String text = TimeFormatter.format(duration);
						setTotalTimeText(text);
					}
					else
					{
						String text = "0:00";
						setTotalTimeText(text);
					}

					if (audioService.isPlaying())
					{
						// progressUpdater is posted 1000 ms later, and only while the service
						// reports that it is playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener object replaces the previous one on every refresh.
				seekBar.setOnSeekBarChangeListener(new PlayerTwoSeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Places the activity's playlist in the manager's static slot before starting the save,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.action.SAVE", null, this, Audio93120_PlaylistManager.class);

		saveIntent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93120_playlist.json");

		Audio93120_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// setInflatedId(-1) gives the inflated controls no id; if inflation returns null the stub
		// is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);

			View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// keep the default text colour
					}
				}
			}
		}

		// Each control registers this activity as its click listener, and onClick dispatches on
		// the view id.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null)
			indicatorShuffleBox.setOnClickListener(this);
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null)
			indicatorRepeatBox.setOnClickListener(this);

		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio93120_background_image);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7F333333);

		// True when a saved fetch item exists or the info dialog was showing. Together with
		// showingTrackInfo, it makes the playlist load pass 0 instead of 86400000 ms.
		boolean restoringTrackInfo;

		// Restoration
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			fetchingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = fetchingInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			// Only a spinner that was still pending is carried over, because showing it on the
			// menu item clears this flag. A spinner that was already showing comes back through
			// the isExpanding check below.
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		needsSync = (savedInstanceState == null);

		// When the manager is idle, an expandable playlist is requested from it. Otherwise the
		// playlist is built synchronously from the resource arrays and shown immediately.
		if (!Audio93120_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio93120_track_types, R.array.Audio93120_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this).setName("Audio93120/playlist_523889_532887_93120").setTracks(this, R.array.Audio93120_track_files, R.array.Audio93120_track_titles, R.array.Audio93120_track_descriptions, R.array.Audio93120_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}
		else
		{
			// While the manager is busy, a creation without saved state recomputes the two
			// expandable flags. A running expansion shows the spinner, and the result arrives
			// through PlaylistManagerReceiver once onStart registers it.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio93120_track_types, R.array.Audio93120_track_files);
			}

			if (Audio93120_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.setup(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Each entry uses the list position as its item id and the action as its group id, which
	 * onContextItemSelected decodes together with listOffset. Group 6 (track info) needs a
	 * non-null item, and group 1 also needs telephony. The enabled flags gate groups 1 to 4.
	 * Nothing is added for an index outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The inflated track info view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach its children; each dialog is refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case DIALOG_ABOUT:
			{
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO:
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlayerTwoDismissListener(this)).setOnCancelListener(new PlayerTwoNegativeClickListener(this)).create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO:
			{
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				dialog.setOnCancelListener(new PlayerTwoCancelDialogListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider gets its intent only when the menu is created, so the shared text
	 * reflects the track at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is captured here; a spinner requested before the menu existed is shown
		// now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task with cancel(true), which allows it to be interrupted. It also
	 * clears the fetch item and the service reference, and removes the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();


		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		fetchingInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The playlist index is the row position plus listOffset; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View v, int position, long id)
	{
		int indexPosition = listOffset + position;

		if (indexPosition >= 0)
			playTrack(indexPosition);

		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Transport buttons send start intents to the service; with no service reference, play, pause
	 * and stop do nothing.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == null)
			return;

		int id = v.getId();

		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();

				Intent intent = new Intent(audioService.getPlayAction(), null, Audio93120.this, audioService.getClass());
				// Resumes at the playlist's current index, or 0 when there is no playlist. The
				// service's playlist is set first so that this index refers to this playlist.
				intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);

				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null, Audio93120.this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, Audio93120.this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev)
		{
			// When the service holds another playlist or none, previous and next only move this
			// playlist's selection and redraw the list, without starting playback.
			if (isServicePlayingPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, Audio93120.this, audioService.getClass());
				startService(intent);
			}
			else
			{
				if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next)
		{
			if (isServicePlayingPlaylist())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, Audio93120.this, audioService.getClass());
				startService(intent);
			}
			else
			{
				if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			RepeatMode mode = getRepeatMode();

			switch (mode)
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
			}
		}
	}

	/**
	 * The item id carries the list position and the group id carries the action. An id of -1 goes
	 * to the superclass, and unknown groups also go there, while known groups return true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		int position = menuItem.getItemId();
		if (position == -1)
			return super.onContextItemSelected(menuItem);

		position += listOffset;

		AudioItem item;

		switch (menuItem.getGroupId())
		{
			case 1:
			{
				if (ringtoneEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2:
			{
				if (notificationEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3:
			{
				if (alarmEnabled)
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			}
			case 4:
			{
				if (shareEnabled)
				{
					Intent intent = null;

					if (playlist != null)
					{
						item = playlist.getItem(position);
						if (item != null)
						{
							String title = getNowPlayingText(item);

							// Item text equal to listening_to with an empty argument means the
							// item had no title or URI, so the screen title is shared instead.
							String listeningToString = title.equals(getString(R.string.listening_to, "")) ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle)) : title;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningToString);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
						startActivity(intent);
				}
				break;
			}
			case 6:
			{
				if (playlist != null)
				{
					item = playlist.getItem(position);
					if (item != null)
					{
						item.getType().isLiveStream();
						// fetchingInfoItem must be set before showDialog, because preparing the
						// progress dialog reads it to start the fetch and posts an error runnable
						// when it is null.
						fetchingInfoItem = item;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}

				break;
			}
			case 11:
			{
				if (playlist != null)
				{
					item = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent with the URI and AUTOPLAY true
					// starts the service.
					if (item != null && item.isCacheable() && !item.getType().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.startDownload(item.getUri(), false, true);
						else
						{
							Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", item.getUri());
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}

				break;
			}
			case 12:
			{
				if (playlist != null)
				{
					item = playlist.getItem(position);
					// Same as group 11, but the download starts without autoplay.
					if (item != null && item.isCacheable() && !item.getType().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.startDownload(item.getUri(), false, false);
						else
						{
							Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", item.getUri());
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}

				break;
			}
			case 13:
			{
				if (playlist != null && audioCacheService != null)
				{
					item = playlist.getItem(position);
					if (item != null)
						audioCacheService.cancelDownload(item.getUri());
				}

				break;
			}
			case 14:
			{
				playTrack(position);
				break;
			}
			case 15:
			{
				playTrack(position);
				break;
			}
			case 16:
			{
				// Pause here and stop in group 17 apply only when the service holds this playlist
				// and the chosen row is its current track.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent intent = new Intent(audioService.getPauseAction(), null, Audio93120.this, audioService.getClass());
					startService(intent);
				}

				break;
			}
			case 17:
			{
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent intent = new Intent(audioService.getStopAction(), null, Audio93120.this, audioService.getClass());
					startService(intent);
				}

				break;
			}
			case 18:
			{
				if (audioService != null && playlist != null)
				{
					boolean itemChanged;

					// For the current track of this playlist, the service also seeks to 0. In both
					// cases the cached progress for the item's URI is reset to 0 when the cache
					// service is bound. The list is redrawn only if something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(position), 0);
						itemChanged = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						itemChanged = true;
					}
					else
					{
						itemChanged = false;
					}

					if (itemChanged)
					{
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
				}

				break;
			}
			case 19:
			{
				if (playlist != null)
				{
					item = playlist.getItem(position);
					if (item != null)
					{
						// Deletes the cached file through the bound service, or through a DELETE
						// intent when the service is not bound.
						if (audioCacheService != null)
							audioCacheService.deleteCache(item.getUri());
						else
						{
							Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}

				break;
			}
			default:
				return super.onContextItemSelected(menuItem);
		}

		return true;
	}

	/**
	 * Items left unhandled fall through to ActionBarHelper and then to the superclass. The shuffle
	 * entries always fall through after applying their mode, and the repeat entries fall through
	 * when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Audio93120.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so that updateList restores it when
				// PLAYLIST_EXPANDED arrives.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent sendIntent = createShareIntent();
				startActivity(sendIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				else
					handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else
					handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else
					handled = false;
				break;
			case R.id.goto_current_track:
				handled = true;
				if (playlist != null)
				{
					// The field is read once into this local. If any check fails, control falls
					// out of the if blocks to the no-current-track toast, while the inner break
					// skips that toast.
					AudioService audioService = this.audioService;
					// The list scrolls to the track the service is playing from this playlist.
					if (audioService != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
					{
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
				break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves list position and player state on every pause, for updateList to restore later.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();

		savePlaybackState();

		retainingInstance = false;
	}

	/**
	 * For the info dialog, each optional section (artist, album, year, stream status, description)
	 * shows its heading, divider and text only when its field is non-empty, and the title falls
	 * back to track_has_no_title. For the progress dialog, the background fetch for
	 * fetchingInfoItem starts here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleTextView = ((TextView) trackInfoView.findViewById(R.id.title_text));
				if (titleTextView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleTextView.setText(trackInfoTitle);
					else
						titleTextView.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = ((TextView) trackInfoView.findViewById(R.id.artist_text));
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = ((TextView) trackInfoView.findViewById(R.id.album_text));
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = ((TextView) trackInfoView.findViewById(R.id.year_text));
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = ((TextView) trackInfoView.findViewById(R.id.shoutcast_text));
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = ((TextView) trackInfoView.findViewById(R.id.description_text));
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						// Restoring the scroll is posted to the view so it runs after the new text
						// has been set.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new PlayerThreeScrollRunnable(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem item = fetchingInfoItem;
			if (item != null)
			{
				// Live streams start a MetadataTask on the URI. When isNewHtml rejects the URI,
				// because it is null or equal to lastHtml, empty metadata is posted at once.
				if (item.getType().isLiveStream())
				{
					if (isNewHtml(item.getUri()))
					{
						fetchingInfoItem = item;
						PlayerTwoTrackCallback callback = new PlayerTwoTrackCallback(this, item);
						infoTask = new MetadataTask(callback);
						((MetadataTask) infoTask).execute(item.getUri());
					}
					else
					{
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					fetchingInfoItem = item;
					PlayerTwoInfoCallback callback = new PlayerTwoInfoCallback(this, item);
					// Asset names are prefixed with the playlist folder when one is set: folder
					// audio and URI a.mp3 give audio/a.mp3. An IOException clears the fetch state
					// and posts a reset runnable instead of a result.
					if (item.isAsset())
					{
						infoTask = new AssetInfoTask(callback);
						try
						{
							String fileName = item.getUri();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder))
								fileName = audioFolder + "/" + fileName;

							((AssetInfoTask) infoTask).execute(getAssets().openFd(fileName));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							fetchingInfoItem = null;

							if (handler != null)
								handler.post(new PlayerTwoTrackResetRunnable(this, item));
						}
					}
					else
					{
						infoTask = new FileInfoTask(callback);
						((FileInfoTask) infoTask).execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to fetch, an error runnable is posted to the handler.
				if (handler != null)
					handler.post(new PlayerTwoTrackErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null)
		{
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null)
			{
				MenuItem item = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null)
		{
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null)
			{
				int id;
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;

					default:
						id = R.id.repeat_mode_off;
						break;
				}

				MenuItem item = subMenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only an expandable playlist acts here. If the manager last reported EXPANDED the playlist is
	 * expanded again, and if it reported SAVED the file is reloaded with a 86400000 ms age. Any
	 * other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (!playlistExpandable)
			return;

		ActivityTracker.onRestart();

		PlaylistStatus status = Audio93120_PlaylistManager.getStatus(this);
		if (status == PlaylistStatus.EXPANDED)
			expandPlaylist();
		else if (status == PlaylistStatus.SAVED)
			loadPlaylist(86400000L);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);

		// Applied to the list in onResume, which then clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves every value onCreate restores, plus the list state. The dialog scroll offset is
	 * written only while the info dialog is showing with its view; otherwise onCreate reads the
	 * default of 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (fetchingInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", fetchingInfoItem);

		savedInstanceState.putString("LastBad7Html", lastHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRunning);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.applyTheme(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);

		// A bind already issued by playTrack also counts, so at most one player bind is
		// outstanding.
		boolean needsBindService = !serviceConnected && !serviceBindRequested;

		if (needsBindService)
		{
			serviceBindRequested = true;

			Intent intent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);

			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Cache actions go through audioCacheService once its connection has set it.
		if (!cacheServiceBound)
			bindService(new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio93120$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio93120$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93120.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio93120$PlaylistManagerReceiver(this);

			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, intentFilter);
		}

		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor that takes the activity, so the field is assigned
			// before registration.
			cacheReceiver = new Audio93120$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, intentFilter);
		}

		// Runs after registration so the bar matches the service at once; with no service
		// connected, it only disables the bar.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * releases the bindings and receivers and clears the pending spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Audio93120_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinding happens after a connection or a pending bind, and both bind flags are reset.
		if (serviceConnected || serviceBindRequested)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropping these makes the next updateSeekBar look up the bar again and take the title
		// from the service.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
