/*
 * Lists the tracks of one playlist, built from resource arrays or loaded from a saved JSON file,
 * and controls their playback through a bound AudioService, with per-track actions for ringtones,
 * sharing, caching and track information. onCreate inflates the controls and starts loading the
 * playlist, onStart binds the audio and cache services and registers four receivers, and onStop
 * saves the playlist, unbinds and unregisters them. Loading, expanding and saving run in the
 * playlist manager service, whose broadcasts come back through the playlist receiver, while
 * playback broadcasts update the screen through the audio receiver. The playlist field, the
 * service references and the shared preferences holding the shuffle and repeat modes are the state
 * these paths share.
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

public class Audio93122 
    extends SherlockListActivity
    implements View.OnClickListener
{
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	
    // Should we set ringtones?
    static boolean ringtoneChecked = true;
    /**
     * Each per-action flag below starts from ringtoneChecked, so all five are true unless that
     * static is changed before the activity is created.
     */
    private boolean ringtoneEnabled = ringtoneChecked;
    
    // Should we set notification sounds?
    private boolean notificationEnabled = ringtoneChecked;
    
    // Should we set alarm sounds?
    private boolean alarmEnabled = ringtoneChecked;
    
    // Should we show a share item in the context menu?
    private boolean shareEnabled = ringtoneChecked;

    // Should we include a share option in the overflow menu?
    private boolean shareMenuEnabled = ringtoneChecked;

	/**
	 * needRefreshAction decides whether the options menu keeps the refresh item;
	 * playlistExpandable gates loading in onCreate, saving in onStop and reloading in onRestart.
	 * Both are kept in the saved instance state.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/**
	 * Track info dialog contents, filled by the info callbacks and setStreamTrackInfo, saved
	 * across recreation, and shown by onPrepareDialog, which hides any section whose string is
	 * null or empty.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * -1 means not yet detected; onCreate replaces it with ActionBarHelper.getThemeId only while
	 * it is still -1.
	 */
	int themeMode = -1;
	
	/**
	 * The activity's own playlist object; the service may hold a different object for the same
	 * playlist, which isSamePlaylist compares.
	 */
	Playlist playlist;

	/** List position restored on rotation. */
    private Parcelable listState;

	/**
	 * Compared by isNewHtml against a live stream's URI; onPrepareDialog skips the metadata
	 * request when they are equal. Saved and restored with the instance state.
	 */
	volatile String lastBad7Html;
	
	/** Whether a configuration change is retaining this instance. */
	private boolean retainingConfig;

	/** Offset added to list positions to get playlist indexes. */
	private int playlistOffset;

	/** Whether or not we're showing the Track Info dialog. */
	boolean showingTrackInfo;

	/** Current AudioItem whose metadata is being retrieved. */
	AudioItem trackInfoItem;

	/** Present status message. */
	String statusText;

	/**
	 * Service references that are null whenever no service is available, so callers check them
	 * before use; onDestroy drops audioService.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	DownloadTask downloadTask;

	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true.
	 */
	boolean cacheServiceBound;

	/** Whether this activity was created without saved state. */
	boolean initialLoad;

	/** Text view that shows the current time for the displayed audio track. */
	TextView currentTimeView;
	
	/** Text view that shows the total playing time for the displayed audio track. */
	private TextView totalTimeView;
	
	/** Text view that displays the title of the displayed audio track. */
	private TextView trackTitleView;

	/** Main layout background image. */
	private ImageView backgroundImage;
	
	/** View for collecting and displaying track information. */
	private View trackInfoView;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask2 metadataRequestTask;
	
	/** Play button. */
	private ImageButton playButton;
	
	/** Pause button for media playback. */
	private ImageButton pauseButton;

	/** Handles updating the refresh action bar item's state. */
	private MenuItem refreshMenuItem;

	/** Determines whether or not showRefreshProgress is pending. */
	private boolean progressPending;

	/** For animating the progress indicator. */
	ProgressIndicator progressIndicator = new ProgressIndicator(new VisibilityBlinkTaskAlt(this));

	/** Slider tracking elapsed time. */
	SeekBar seekBar;

	/** Receives notifications from AudioService, including playback state changes. */
	private Audio93122$AudioServiceReceiver audioServiceReceiver;

	/** Receives notices and errors from the SetRingtoneService. */
	private Audio93122$SetRingtoneReceiver setRingtoneReceiver;

	/** Receives notices and errors from the PlaylistManager. */
	private Audio93122$PlaylistManagerReceiver playlistManagerReceiver;

	/** Receives notices from the AudioCacheService. */
	private Audio93122$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/** Used to notify user when control settings change. */
	private Toast toast = null;

	/** Which player to use if none saved in preferences. */
	private PlayerType playbackType = PlayerType.STREAM;

	/** Whether or not we're bound to the AudioService. */
	boolean serviceBound = false;

	/** Whether or not we've requested the AudioService to begin binding. */
	private boolean serviceStartRequested = false;

	boolean blinkVisible = false;

	/** Posts track info results to the UI thread. */
	private final Handler handler = new Handler();
	
	/**
	 * Stays -1 until onCreate reads the display rotation, and stays -1 when no display is
	 * returned.
	 */
	private int lastRotation = -1;
	
    /** Connection to the AudioService. */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	
	/** Task retrieving track metadata. */
	CancellableTask trackInfoTask;
	
	/**
	 * Scheduled by updateSeekBar one second after the seek bar is set up for a playing track.
	 */
	Runnable seekUpdater = new ProgressUpdateTaskAlt(this);
	
	/**
	 * Builds share text for one item: the title followed by any artist, album and year in
	 * parentheses, then the URI when the item has one; with no title, the URI alone. For example
	 * title Song, artist Band and year 1999 with no album and no URI give Song (Band, 1999), which
	 * is passed to the listening_to format string. A null item, or one with neither title nor URI,
	 * yields that string with an empty label, which onContextItemSelected detects.
	 */
	private String describeTrack(AudioItem item)
	{
		// Use the title with any artist, album and year.
		// Otherwise use the URI (if present).
		// If neither present, leave title blank.
		String label = "";
		if(item != null)
		{
			label = item.getTitle();
			if((label == null) || (label.length() <= 0))
			{
				label = item.getUri();
				if((label != null) && (label.length() > 0))
					label = item.getUri();
				else
					label = "";
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if(hasArtist || hasAlbum || hasYear)
				{
					label += " (";
					if(hasArtist)
					{
						label += artist;
						if(hasAlbum)
						{
							label += ", " + album;
						}
						if(hasYear)
						{
							label += ", " + year;
						}
					}
					else if(hasAlbum)
					{
						label += album;
						if(hasYear)
						{
							label += ", " + year;
						}
					}
					else if(hasYear)
					{
						label += year;
					}
					label += ")";
				}
				// hasUri decides the suffix, so a titled item with a URI ends with a space and the
				// URI.
				if(item.hasUri())
				{
					if(label.length() > 0)
						label += " ";
					label += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	/** Sends a message to set a specified ringtone type. */
	private void setRingtone(int index, int type)
	{
		// Warn when setting a ringtone if no external storage available.
		String state = Environment.getExternalStorageState();
		// Checks run in order: external storage mounted, a playlist present, a valid index, a
		// non-live item, and telephony for the ringtone type; the first failure shows a long toast
		// and nothing is sent.
		if(!Environment.MEDIA_MOUNTED.equals(state))
		{
			Toast toast = Toast.makeText(
        		this,
        		getString(R.string.unable_to_set_no_external_storage,
        			getTypeLabel(type)),
        		Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// Set the ringtone from selected item in playlist.
		if(playlist != null)
		{
			AudioItem item = null;
			if(playlist.isValidIndex(index))
				item = playlist.getItem(index);
			if(item != null)
			{
				MediaType mediaType = item.getType();
				boolean liveStream = mediaType.isLiveStream();
				if(!liveStream)
				{
					boolean telephony = hasTelephony();
					// Notification and alarm sounds are allowed without telephony; only
					// TYPE_RINGTONE needs it.
					if(!telephony && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast toast = Toast.makeText(
							this, 
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					// The service gets the item, the playlist folder and the RingtoneManager type;
					// its results come back to the ringtone receiver.
					Intent i = new Intent(this, SetRingtoneService.class);
					i.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
					i.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					i.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(i);
				}
				else
				{
					Toast toast = Toast.makeText(
							this,
							getString(
							    R.string.unable_to_set_live_stream,
							    getTypeLabel(type)),
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/** Sends a message to load the saved copy of the playlist. */
    private void loadPlaylist(long maxAge)
    {
        // Load current playlist in background.
        Intent intent = new Intent(
        	"com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.LOAD",
        	null,
        	this,
        	Audio93122_PlaylistManager.class);
        String playlistFileName = "Audio93122_playlist.json";
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", playlistFileName);
		// onCreate passes 86,400,000 ms (24 × 60 × 60 × 1000), or 0 when track info was showing or
		// pending; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
		// makes the receiver call expandPlaylist.
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }

	/**
	 * Updates list appearance.
	 * 
	 * @param list View containing the list previously set with this Activity's
	 *        setListAdapter method.
	 */
	void updateList(ListView list)
	{
		// A null list leaves the adapter, list position and autoplay state untouched, so
		// initialLoad stays set for a later call.
		if(list == null)
			return;

		// Bind to our new adapter.
		if(getListAdapter() == null)
		{
			// Manage the list with a custom adapter that binds to an audio
			// item and provides a corresponding view for each.
			PlaylistAdapter adapter =
					new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio93122);
			// The adapter is created once with this playlist and row layout; later calls hand it
			// the new playlist instead of replacing it.
			setListAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if(adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restore the list position.
		SharedPreferences prefs = getPreferences(0);
		if(prefs != null)
		{
			// Restores the first visible row and its pixel offset written by saveListPosition, or
			// the top of the list when none was saved.
			int listPosition = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listPosition, top);
		}

        // Start playback on first load if the service asks for it.
        if(initialLoad &&
           (playlist != null) &&
           (audioService != null))
        {
        	// Autoplay happens only on the first updateList after a fresh start, once both
        	// playlist and service exist: when the service asks for it, or for a playlist other
        	// than the service's when it asks to autoplay new playlists. initialLoad is cleared
        	// either way, so later reloads and recreations do not restart playback here.
        	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if(audioService.shouldAutoplay() ||
               (audioService.shouldAutoplayNewPlaylist() && !samePlaylist))
            {
               	playTrack(0);
            }
            initialLoad = false;
        }
	}

	/**
	 * Hands a newly loaded playlist to the AudioService,
	 * keeping the track it is playing.
	 */
	void updateAudioService(Playlist newPlaylist)
	{
		// Without a service or a new playlist nothing happens; a service holding no playlist
		// simply receives the new one and is refreshed.
		if((audioService != null) && (newPlaylist != null))
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if(oldPlaylist != null)
			{
				Playlist.reset();
				// Migration is skipped when isSameAs reports the service already holds this
				// activity's playlist; the playback state is still copied. This compares with the
				// playlist field, which the receiver sets to newPlaylist before calling.
				if(!oldPlaylist.isSameAs(playlist))
				{
					// A different playlist in the service is left alone: the method returns before
					// setPlaylist, so playback of another playlist is not replaced.
					if(!oldPlaylist.isSamePlaylist(newPlaylist))
						return;
					// Migrate index from current playing item
					// in old version to that item in new playlist.
					int trackIndex = oldPlaylist.getCurrentIndex();
					// The old current index is kept only when it still points at the item the
					// service is playing; otherwise the item is looked up in the new playlist by
					// object, then by URI. For example, with no current index in the old playlist
					// and the service playing an item found at index 6 of the new one, index 6 is
					// set; a matching old index such as 4 is copied as is.
					if((trackIndex == -1) ||
					   !AudioItem.isSame(
					       oldPlaylist.getItem(trackIndex),
					       audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if(item != null)
						{
							trackIndex = newPlaylist.indexOf(item);
							if(trackIndex == -1)
								trackIndex = newPlaylist.indexOf(item.getUri());
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index not found (-1) or out of range leaves the new playlist's current
					// index unchanged.
					if(newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// The playback state is copied whether or not migration ran.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Adjusts visibility of buttons
	 * that control audio playback.
	 * 
	 * @param isPlaying Whether or not audio is playing.
	 */
	void updatePlayButtons(boolean isPlaying)
	{
		// Pause shows only when playing and the activity's playlist is the service's; a service
		// playing another playlist leaves play visible. Each button is fetched by ID when its
		// field is null.
		boolean activePlaylist = isPlaying && isPlaylistActive();
		
		// Update play button.
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
		{
			if(activePlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		// Update pause button.
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
		{
			if(activePlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, updates the
	 * indicator, stores the mode name in the preferences getPlaylistMode reads, then toasts msg
	 * when it is non-empty; menu selections pass null, so they show no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		if(playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if(mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist oldPlaylist = null;
		if(audioService != null)
			oldPlaylist = audioService.getPlaylist();
		if(oldPlaylist != null)
		{
			oldPlaylist.setPlaylistMode(mode);
			if(mode == PlaylistMode.SHUFFLE)
			{
				// Shuffling the service's playlist is skipped when hasSameOrder reports it already
				// matches the activity's freshly shuffled playlist.
				if((playlist == null) || !oldPlaylist.hasSameOrder(playlist))
					oldPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
			"com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// The stored PLAYLIST_MODE name is what getPlaylistMode, and through it the
				// indicators and the options menu, read back later.
				editor.commit();
			}
		}

		if((msg != null) && (msg.length() > 0))
			showToast(msg);
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off image.
	 */
	private void updateShuffleIndicator(PlaylistMode mode)
	{
		// Hide or show the shuffle indicator button.
		ImageView shuffleIndicator = (ImageView)
			findViewById(R.id.indicator_shuffle);
		if(shuffleIndicator != null)
		{
			switch(mode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Same flow as setPlaylistMode: service, activity playlist, indicator, REPEAT_MODE preference,
	 * then an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg)
	{
		if(audioService != null)
			audioService.setRepeatMode(mode);

		if(playlist != null)
			playlist.setRepeatMode(mode);

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
			"com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if((msg != null) && (msg.length() > 0))
			showToast(msg);
	}
	
	/**
	 * Each of OFF, ONE_TRACK and ALL_TRACKS has its own image; any other mode falls back to the
	 * off image.
	 */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		// Hide or show the repeat indicator button.
		ImageView repeatIndicator = (ImageView)
			findViewById(R.id.indicator_repeat);
		if(repeatIndicator != null)
		{
			switch(mode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/** Updates the shuffle and repeat indicators from the saved modes. */
	void updateIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * True for any non-null string that differs from lastBad7Html; null never counts as new, so an
	 * item without a URI never starts a metadata request.
	 */
	boolean isNewHtml(String html)
	{
		return
			(html != null) &&
			!html.equals(lastBad7Html);
	}

	/** Returns whether a cached file exists for the given URI. */
	boolean isCached(String uri)
	{
		// Null or empty URIs and a missing cache service give false before getPath is called.
		return
			(audioCacheService != null) &&
			(uri != null) &&
			(uri.length() > 0) &&
			new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Makes index current in the activity's playlist, hands that playlist to the service, and
	 * sends the play action with TRACK_INDEX through startService so the service keeps running
	 * beyond this binding. Nothing is sent when the adapter returns null for the index or no
	 * service is available, but the index is set either way.
	 */
	void playTrack(int index)
	{
		// Play the selected audio item.
		if(playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			// Start and bind to the service
			// to ensure it keeps playing
			// after it gets rebound to
			// the Activity.
			Intent playbackIntent = new Intent(
				audioService.getPlayAction(),
				null,
				this,
				audioService.getClass());
			playbackIntent.putExtra(
				"com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX",
				index);
			startService(playbackIntent);
			
			// Clearing the title view makes setTrackTitle look it up again, and makes
			// updateSeekBar set the title from the service's now-playing text.
			trackTitleView = null;
			// When not yet bound, binding with the play intent follows and serviceStartRequested
			// blocks a second bind in onStart; otherwise the seek bar is refreshed at once.
			if(!serviceBound)
			{
				serviceStartRequested = true;
				bindService(
					playbackIntent,
					audioConnection,
					Context.BIND_AUTO_CREATE);
			}
			// Update seek bar.
			else
			{
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Reuses one Toast, created on first use with empty text, and changes its text before each
	 * show; null or empty messages show nothing.
	 */
	private void showToast(String msg)
	{
		if((msg != null) && (msg.length() > 0))
		{
			if(toast == null)
			{
				toast = Toast.makeText(
					this,
					"",
					Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Like setCurrentTime, it looks the view up only when the field is null and ignores a missing
	 * view; updateSeekBar passes the formatted duration or 0:00.
	 */
	private void setTotalTime(String time)
	{
		if(totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if(totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	/** Returns text label for the media type specified. */
	private String getTypeLabel(int type)
	{
      	String typeLabel;
		switch(type)
		{
		    case RingtoneManager.TYPE_RINGTONE:
		    	typeLabel = getString(R.string.ringtone);
		    	break;
		    case RingtoneManager.TYPE_NOTIFICATION:
		    	typeLabel = getString(R.string.notification_sound);
		    	break;
		    case RingtoneManager.TYPE_ALARM:
		    	typeLabel = getString(R.string.alarm_sound);
		    	break;
		    default:
		    	// Only the three RingtoneManager types used by setRingtone are accepted; any other
		    	// value throws.
		    	throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	/**
	 * Looks the view up only when the field is null, so receivers can call it after onStop has
	 * cleared other view fields.
	 */
	final void setCurrentTime(String time)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if(currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds a playlist from the name and saved modes without the track arrays, makes it the
	 * manager's current playlist, then starts EXPAND with the four track resource arrays and
	 * SAVE_AFTER_EXPANDING, and shows refresh progress until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist()
	{
        // Start playlist expander service to add titles.
        Intent i = new Intent(
        	"com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.EXPAND",
        	null,
        	getApplicationContext(),
        	Audio93122_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist =
        	expander.setName(
        	    "Audio93122/playlist_523889_532887_93122").
                setLoadMode(LoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
        // If build returns null, the user is told and the list is redrawn with whatever playlist
        // the activity already has.
        if(expandedPlaylist != null)
        {
        	Audio93122_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	i.putExtra(
        		"com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID",
        		R.array.Audio93122_track_files);
        	i.putExtra(
        		"com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID",
        		R.array.Audio93122_track_titles);
        	i.putExtra(
        		"com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        		R.array.Audio93122_track_descriptions);
        	i.putExtra(
        		"com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        		R.array.Audio93122_track_types);
        	String playlistFileName = "Audio93122_playlist.json";
			i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", playlistFileName);
			i.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
        }
		else
		{
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the receivers comparing against it
	 * and onSaveInstanceState see the latest title.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if(trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if(trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF; valueOf throws on a stored
	 * name that is not a constant. The playlist, service and OFF fallbacks apply only when the
	 * preferences object is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode status = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			String modeCode = prefs.getString(
				"REPEAT_MODE",
				RepeatMode.OFF.name());
			status = RepeatMode.valueOf(modeCode);
		}
		if(status == null)
		{
			if(playlist != null)
				status = playlist.getRepeatMode();
			else if(audioService != null)
				status = audioService.getRepeatMode();
			else
				status = RepeatMode.OFF;
		}
		return status;
	}

	/**
	 * Reads PLAYLIST_MODE the same way, defaulting to SEQUENTIAL, with the same fallbacks used
	 * only when the preferences object is null.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			String modeCode = prefs.getString(
				"PLAYLIST_MODE",
				PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeCode);
		}
		if(mode == null)
		{
			if(playlist != null)
				mode = playlist.getPlaylistMode();
			else if(audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/** Saves list view position
	 *  and player status to preferences in case
	 *  user switches apps or turns off the device.  */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// top is the first visible row's offset, negative when partly scrolled off; for example
		// position 12 with top -30 is restored by updateList as setSelectionFromTop(12, -30).
		int top = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(0);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are written only when a playlist exists, into the
				// activity's own preferences next to the list position.
				if(playlist != null)
				{
					editor.putString(
						"playerState",
						playlist.getState().name());
					editor.putInt(
						"currentTrack",
						playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns whether or not the current playlist is active for the service.
	 * 
	 * @return true if the activity's and service's notions of the current
	 * playlist are the same.
	 */
	final boolean isPlaylistActive()
	{
		return
			(audioService != null) &&
			(playlist != null) &&
			(playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Determines whether the device supports the telephony feature,
     * which is needed to set phone ringtones.
	 */
	private boolean hasTelephony()
	{
    	TelephonyManager telManager = (TelephonyManager)
    		getSystemService(Context.TELEPHONY_SERVICE);
    	boolean hasTelephony = (telManager == null);
    	if(!hasTelephony)
    	{
    		// The phone type decides here: PHONE_TYPE_NONE means no telephony, which hides the
    		// ringtone context item and blocks setting a ringtone.
    		int telType = telManager.getPhoneType();
    		hasTelephony = (telType != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasTelephony;
	}

	/**
	 * Picks the text in order: the service's now-playing text, unless it is the no-track string,
	 * plus the current item's URI; otherwise, when the service has no track, a description of the
	 * playlist's current item; finally the app title, also used when the service has a track with
	 * no usable text or URI. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
    	String statusMsg = "";
    	if((audioService != null) &&
    	   audioService.hasTrack())
    	{
    		String track = audioService.getNowPlayingText();
    		if((track != null) && (track.length() > 0) &&
    		   !track.equals(getString(R.string.no_track)))
    		{
    			statusMsg = getString(R.string.listening_to, track);
    		}
    		AudioItem item = audioService.getCurrentItem();
    		if((item != null) && item.hasUri())
    		{
    			if(statusMsg.length() > 0)
    				statusMsg += " ";
    			statusMsg += item.getUri();
        	}
    	}
    	else if((playlist != null) &&
    			(playlist.getCurrentIndex() != -1))
    	{
    		statusMsg = describeTrack(playlist.getCurrentItem());
    	}
    	// If all else fails, show the application title.
    	if(statusMsg.length() == 0)
        	statusMsg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeMode));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, statusMsg);
		return intent;
	}

	/**
	 * When the refresh menu item does not exist yet, progressPending records the request and
	 * onCreateOptionsMenu replays it; the flag is also saved across recreation.
	 */
	private void showRefreshProgress()
	{
		if(refreshMenuItem != null)
		{
			// Display animated Refresh icon / indeterminate progress bar.
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	/**
	 * Clears progressPending even without a menu item, so a later menu creation does not start the
	 * animation.
	 */
	final void hideRefreshProgress()
	{
		if(refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Looks the seek bar up on every call and enables it only when the service plays this
	 * playlist. With a track, it gets the duration as maximum, the current position (0 for -1) and
	 * the total time, and a playing track schedules seekUpdater after 1000 ms. A new
	 * SeekBarListener is attached on each call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null)
		{
			if((audioService != null) && isPlaylistActive())
			{
				seekBar.setEnabled(true);
				if(audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
				
					// The title is filled from the service only when the title view was cleared,
					// as playTrack and onStop do.
					if(trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
				
					// Update seek bar progress indicator.
					int currentPosition = audioService.getPosition();
					if(currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				
					int totalDuration = audioService.getDuration();
					if(totalDuration != -1)
					{
						setTotalTime(TimeFormatter.format(totalDuration));
					}
					else
					{
						setTotalTime("0:00");
					}
				
					if(audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * The manager receives the playlist through setCurrentPlaylist rather than through the intent,
	 * so it is set before startService; the answer comes back as PLAYLIST_SAVED, which the
	 * receiver ignores.
	 */
	final void savePlaylist()
	{
        // Save current playlist in background.
        Intent intent = new Intent(
        	"com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.action.SAVE",
        	null,
        	this,
        	Audio93122_PlaylistManager.class);
        String playlistFileName = "Audio93122_playlist.json";
        Audio93122_PlaylistManager.setCurrentPlaylist(playlist);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", playlistFileName);
		startService(intent);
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
	
	
	@Override
	public void onClick(View view)
	{
		if(view == null)
			return;
		
		int viewId = view.getId();
		Intent intent;
		// Play resumes at the playlist's current index, or 0 without a playlist, after handing the
		// playlist to the service; PLAYER_TYPE is always 0 here.
		if(viewId == R.id.play)
		{
			if(audioService != null)
			{
				// Start playing from current position.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
				intent.putExtra(
					"com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX",
					(playlist != null) ? playlist.getCurrentIndex() : 0);
				intent.putExtra(
					"com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE",
					0);
		        startService(intent);
			}
		}
		else if(viewId == R.id.pause)
		{
			if(audioService != null)
			{
				intent = new Intent(
					audioService.getPauseAction(),
					null,
					this,
					audioService.getClass());
				startService(intent);
			}
		}
		else if(viewId == R.id.stop)
		{
			if(audioService != null)
			{
				intent = new Intent(
					audioService.getStopAction(),
					null,
					this,
					audioService.getClass());
				startService(intent);
			}
		}
		else if(viewId == R.id.prev)
		{
			// Previous and next go to the service only when it plays this playlist; otherwise they
			// only move the activity's current index and redraw the rows, without starting
			// playback.
			if(isPlaylistActive())
			{
				intent = new Intent(
					audioService.getPreviousAction(),
					null,
					this,
					audioService.getClass());
				// Go to previous track.
				startService(intent);
			}
			else
			{
				if(playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).
					show();
				}
			}
		}
		else if(viewId == R.id.next)
		{
			if(isPlaylistActive())
			{
				intent = new Intent(
					audioService.getNextAction(),
					null,
					this,
					audioService.getClass());
				// Go to next track.
				startService(intent);
			}
			else
			{	
				if(playlist != null)
				{
					// Go to next track.
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).
					show();
				}
			}
		}
		else if(viewId == R.id.indicator_shuffle_box)
		{
			// Shuffle toggles using the saved mode: SEQUENTIAL turns it on, and any other mode
			// turns it off.
			PlaylistMode mode = getPlaylistMode();
			if(mode == PlaylistMode.SEQUENTIAL)
			{
				setPlaylistMode(
					PlaylistMode.SHUFFLE,
					getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(
					PlaylistMode.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
			}
		}
		else if(viewId == R.id.indicator_repeat_box)
		{
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, toasting each new mode.
			RepeatMode mode = getRepeatMode();
			switch(mode)
			{
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
						RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * The item ID is the list position set in onCreateContextMenu, and adding playlistOffset turns
	 * it into a playlist index; the group ID picks the action. Handled groups return true even
	 * when a flag, a missing playlist or a missing service stops the action, while unknown groups
	 * and an ID of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
	    boolean handled = false;
	    Intent intent;
	    int index = item.getItemId();
	    if(index != -1)
	    {
	    	index += playlistOffset;
	    	int groupId = item.getGroupId();
	        switch(groupId)
	        {
	        	case 1:
	        	    if(ringtoneEnabled)
	        	    	setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    	    	handled = true;
	        	    break;
	        	case 2:
	        	    if(notificationEnabled)
	        	    	setRingtone(
	        	    		index,
	        	    		RingtoneManager.TYPE_NOTIFICATION);
	    	    	handled = true;
	        	    break;
	        	case 3:
	        	    if(alarmEnabled)
	        	    	setRingtone(index, RingtoneManager.TYPE_ALARM);
	    	    	handled = true;
	        	    break;
	        	case 4:
	        	    if(shareEnabled)
	        	    {
	        	    	Intent shareIntent = null;
	        	    	if(playlist != null)
	        	    	{
	        	    		AudioItem audioItem = playlist.getItem(index);
	        		    	if(audioItem != null)
	        		    	{
	        	            	String statusMsg = describeTrack(audioItem);
	        		        	// An item with neither title nor URI gives the bare listening_to
	        		        	// text, which is replaced by one naming the app title.
	        		        	if(statusMsg.equals(getString(R.string.listening_to, "")))
	        		            	statusMsg = getString(
	        		            		R.string.listening_to,
	        		            		ActionBarHelper.getTitle(this, themeMode));
	        		    		shareIntent = new Intent(Intent.ACTION_SEND);
	        		    		shareIntent.setType("text/plain");
	        		    		shareIntent.putExtra(
	        		    		    Intent.EXTRA_TEXT,
	        		    		    statusMsg);
	        		    	}
	        		    	else
	        		    	{
	        		    		Toast.makeText(
	        		    			this,
	        		    			R.string.error_could_not_get_selected_item,
	        		    			Toast.LENGTH_LONG).
	        		    		show();
	        		    	}
	        	    	}
	        	    	else
	        	    	{
	        	    		Toast.makeText(
	        	    			this,
	        	    			R.string.error_no_playlist,
	        	    			Toast.LENGTH_LONG).
        	    			show();
	        	    	}
	        	    	if(shareIntent != null)
	        		    	startActivity(shareIntent);
	        	    }
	    	    	handled = true;
	        	    break;
	        	case 6:
	        		// Show track info.
	        	    if(playlist != null)
	        	    {
	        	    	AudioItem audioItem = playlist.getItem(index);
	        	    	if(audioItem != null)
	        	    	{
	        	    		MediaType mediaType = audioItem.getType();
	        	    		mediaType.isLiveStream();
	        	    		// trackInfoItem is stored before showDialog(3), because
	        	    		// onPrepareDialog for dialog 3 reads it to start the retrieval.
	        	    		trackInfoItem = audioItem;
	        	    		showDialog(3);
	        	   		}
	   	    		}
	    	    	handled = true;
	        	    break;
	        	case 11:
	    	    	// Queue up a download to local storage.
	        	    if(playlist != null)
	        	    {
	        	    	// Groups 11 and 12 download the same way and differ only in the autoplay
	        	    	// flag, true for 11 and false for 12, passed as the last argument when the
	        	    	// cache service is available or as the AUTOPLAY extra otherwise.
	        	    	// Non-cacheable items and live streams are skipped without a message.
	        	    	AudioItem audioItem = playlist.getItem(index);
	        	    	if((audioItem != null) && audioItem.isCacheable())
	        	    	{
	        	    		MediaType mediaType = audioItem.getType();
	        	    		boolean liveStream = mediaType.isLiveStream();
	        	    		if(!liveStream)
	        	    		{
	    	    				if(audioCacheService != null)
	    	    				{
		    	    	    		audioCacheService.startDownload(
		    	    	    			audioItem.getUri(),
		    	    	    			false,
		    	    	    			true);
	    	    				}
	    	    				else
	    	    				{
		    	    	    		intent = new Intent(
		    	    	    			"com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD",
		    	    	    			null,
		    	    	    			getApplicationContext(),
		    	    	    			AudioCacheService.class);
		    	    	    		intent.putExtra(
		    	    	    			"com.teldelor.ihab.tawfiq01.extra.FROM_URI",
		    	    	    			audioItem.getUri());
		    	    	    		intent.putExtra(
		    	    	    			"com.teldelor.ihab.tawfiq01.extra.AUTOPLAY",
		    	    	    			true);
		    	    	    		startService(intent);
	    	    				}
	        	    		}
    	    	    	}
    	    	    }
	    	    	handled = true;
    	    	    break;
	        	case 12:
	    	    	// Queue up a download to local storage.
    	    	    if(playlist != null)
    	    	    {
    	    	    	AudioItem audioItem = playlist.getItem(index);
    	    	    	if((audioItem != null) && audioItem.isCacheable())
    	    	    	{
    	    	    		MediaType mediaType = audioItem.getType();
    	    	    		boolean liveStream = mediaType.isLiveStream();
    	    	    		if(!liveStream)
    	    	    		{
	    	    	    		if(audioCacheService != null)
	    	    	    		{
	    	    	    			audioCacheService.startDownload(
	    	    	    				audioItem.getUri(),
	    	    	    				false,
	    	    	    				false);
	    	    	    		}
	    	    	    		else
	    	    	    		{
	    	    	    			Intent downloadIntent = new Intent(
	    	    	    				"com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD",
	    	    	    				null,
	    	    	    				getApplicationContext(),
	    	    	    				AudioCacheService.class);
		    	    	    		downloadIntent.putExtra(
		    	    	    			"com.teldelor.ihab.tawfiq01.extra.FROM_URI",
		    	    	    			audioItem.getUri());
		    	    	    		downloadIntent.putExtra(
		    	    	    			"com.teldelor.ihab.tawfiq01.extra.AUTOPLAY",
		    	    	    			false);
		    	    	    		startService(downloadIntent);
	    	    	    		}
	    	    	    	}
    	    	    	}
    	    	    }
	    	    	handled = true;
    	    	    break;
	        	case 13:
	        	    // Cancelling needs the cache service; without it nothing happens.
	        	    if((playlist != null) && (audioCacheService != null))
	        	    {
	        	    	AudioItem audioItem = playlist.getItem(index);
	        	    	if(audioItem != null)
	        	    	{
				    		audioCacheService.cancelDownload(
				    			audioItem.getUri());
	    	    		}
		    	    }
	    	    	handled = true;
			    	break;
   	    		// Groups 14 and 15 both play the chosen track.
   	    		case 14:
   	    			// Play the selected track.
        	    	playTrack(index);
        	    	handled = true;
        	    	break;
   	    		case 15:
   	    			// Play the selected track.
        	    	playTrack(index);
        	    	handled = true;
        	    	break;
	        	// Pause and stop are sent only when the chosen row is the current track of the
	        	// playlist the service is playing.
	        	case 16:
	        		// Pause playback.
	        	    if((audioService != null) &&
	        	    	(playlist != null) &&
	        	    	(playlist.isSamePlaylist(audioService.getPlaylist())) &&
	        	    	playlist.isCurrentIndex(index))
	        	    {
	        	    	audioService.refresh();
	        	    	audioService.setAutoPlay(false);
	    				intent = new Intent(
	    					audioService.getPauseAction(),
	    					null,
	    					this,
	    					audioService.getClass());
	    				startService(intent);
	        	    }
	    	    	handled = true;
	    	    	break;
	        	case 17:
	        		// Stop playback.
	        	    if((audioService != null) &&
	        	    	(playlist != null) &&
	        	    	(playlist.isSamePlaylist(audioService.getPlaylist())) &&
	        	    	playlist.isCurrentIndex(index))
	        	    {
	        	    	audioService.refresh();
	        	    	audioService.setAutoPlay(false);
	    				// Stop playing.
	    				intent = new Intent(
	    					audioService.getStopAction(),
	    					null,
	    					this,
	    					audioService.getClass());
	    				startService(intent);
	        	    }
	    	    	handled = true;
	    	    	break;
	        	case 18:
	        		// Reset playback position to beginning.
	        	    if((audioService != null) &&
	        	       (playlist != null))
	        	    {
	        	    	// For the current track of the active playlist, the service seeks to 0 and
	        	    	// the cached progress is reset; for any other track only the cached
	        	    	// progress is reset, which needs the cache service. Rows are redrawn only
	        	    	// when something was reset.
	        	    	boolean reset = false;
	        	    	boolean theSame =
	        	    		playlist.isSamePlaylist(audioService.getPlaylist()) &&
	        	    		playlist.isCurrentIndex(index);
	        	    	if(theSame)
	        	    	{
		        	    	audioService.refresh();
		        	    	audioService.setAutoPlay(false);
		    				audioService.seekTo(0);
	    					if(audioCacheService != null)
	    	    	    		audioCacheService.setProgress(playlist.getUri(index), 0);
		        	    	reset = true;
		        	    }
		        	    else if(audioCacheService != null)
			        	{
	    	    			audioCacheService.setProgress(playlist.getUri(index), 0);
			        	    reset = true;
			        	}
		    	    	if(reset)
		    	    	{
		    	    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    	    		if(adapter != null)
		    	    			adapter.notifyDataSetChanged();
		    	    	}
	        	    }
	    	    	handled = true;
	    	    	break;
	        	// Deletion uses the cache service when available, otherwise a DELETE intent that
	        	// starts it.
	        	case 19:
	        		// Remove cached file.
					if(playlist != null)
		        	{
			        	AudioItem audioItem = playlist.getItem(index);
					    if(audioItem != null)
					    {
				    		if(audioCacheService != null)
				    		{
					    		audioCacheService.deleteCache(audioItem.getUri());
					    	}
				    		else
				    		{
				    			intent = new Intent(
				    				"com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE",
	    	    					null,
	    	    					getApplicationContext(),
	    	    					AudioCacheService.class);
	    	    				intent.putExtra(
	    	    					"com.teldelor.ihab.tawfiq01.extra.FROM_URI",
	    	    					audioItem.getUri());
	    	    				startService(intent);
				    		}
    	    			}
	        	    }
	    	    	handled = true;
	        		break;
	        	default:
	        	    return super.onContextItemSelected(item);
	        }
	    }
	    else
	    {
	    	return super.onContextItemSelected(item);
	    }
	    return handled;
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlStub =
            (ViewStub)findViewById(R.id.music_controls);
        // The music controls stub is inflated with the controls layout; if inflation returns
        // nothing the stub is hidden, and an unparsable colour leaves the title's default colour.
        if(controlStub != null)
        {
        	controlStub.setLayoutResource(
        		R.layout.music_controls);
	    	// The inflated controls keep the ID from their own layout.
	    	controlStub.setInflatedId(View.NO_ID);
	    	View controlView = controlStub.inflate();
	    	if(controlView == null)
	    	{
	    	    controlStub.setVisibility(View.GONE);
	    	}
	    	else
	    	{
	            // Set color for title view text.
	            TextView titleView = (TextView)controlView.findViewById(
	            	R.id.track_title);
	            if(titleView != null)
	            {
	    	        try
	    	        {
	    	        	int textColor = ColorParser.parseColor("#bebebe");
	    	            titleView.setTextColor(textColor);
	    	        }
	    	        catch(IllegalArgumentException exc)
	    	        {
	    	        	// Continue with default.
	    	        }
	            }
	    	}
        }
        
        // Each control that exists gets this activity as its click listener, so its clicks reach
        // onClick.
        playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        	playButton.setOnClickListener(this);
        
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        	pauseButton.setOnClickListener(this);
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
        	prevButton.setOnClickListener(this);
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
        	nextButton.setOnClickListener(this);
        
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if(shuffleButton != null)
        {
			shuffleButton.setOnClickListener(this);
		}
        
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if(repeatButton != null)
    	{
			repeatButton.setOnClickListener(this);
		}

        // Apply current theme to the action bar,
        // detecting the theme if still using the default value.
        if(themeMode == -1)
        {
			themeMode = ActionBarHelper.getThemeId(
				this);
        }
		ActionBar bar = getSupportActionBar();
		if(bar != null)
		{
			ActionBarHelper.setupActionBar(
				bar,
				false,
				themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(
				this,
				bar,
				themeMode);
		}
		
		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null)
		{
			ImageLoader.loadImage(
				backgroundImage,
				getResources(),
				R.drawable.audio93122_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null)
		{
			// Semi-transparent dark grey.
			frostingView.setBackgroundColor(0x7F333333);
		}
		
    	boolean trackInfoPending = false;
        // Saved state restores the track info fields, status text, progress flag and playlist
        // flags that onSaveInstanceState wrote.
        if(savedInstanceState != null)
        {
        	showingTrackInfo =
        		savedInstanceState.getBoolean("ShowingTrackInfo");
    		lastBad7Html = savedInstanceState.getString("LastBad7Html");
	    	// trackInfoPending is true if the info dialog was showing or a retrieval was pending
	    	// when the state was saved.
	    	trackInfoPending |= showingTrackInfo;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(
            	"GettingTrackInfo");
	    	if(trackInfoItem != null)
	    	    trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
				savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);
            progressPending =
            	savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
            	savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
            	savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // initialLoad is true only for a fresh start, which allows a single autoplay in
        // updateList.
        initialLoad = (savedInstanceState == null);

		// Load the playlist unless the manager already holds it.
	    if(!Audio93122_PlaylistManager.isLoadingOrExpanding(this))
	    {
	    	// Runs only when the manager is not already loading or expanding: an expandable
	    	// playlist is loaded from its saved file with a maximum age of 86,400,000 ms, or 0
	    	// when track info was showing or pending, while a non-expandable one is built straight
	    	// from the track arrays and shown.
	    	playlistExpandable =
		    	Playlist.isExpandable(
		    		this,
		    		R.array.Audio93122_track_types,
		    		R.array.Audio93122_track_files);
    		if(playlistExpandable)
    		{
    			needRefreshAction = true;
				long maxAge =
					!(showingTrackInfo || trackInfoPending) ?
					24 * 60 * 60 * 1000 : 0;
				loadPlaylist(maxAge);
    		}
    		else
    		{
	            // Load tracks from resource titles.
	            PlaylistExpander expander = new PlaylistExpander(
	                this);
	            playlist =
	    		    expander.setName(
	    			    "Audio93122/playlist_523889_532887_93122").
	    			    setTracks(this, R.array.Audio93122_track_files,
	    				    R.array.Audio93122_track_titles,
	    				    R.array.Audio93122_track_descriptions,
	    				    R.array.Audio93122_track_types).
        	            setLoadMode(LoadMode.AUTOMATIC).
        	            setPlaylistMode(getPlaylistMode()).
        	            setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();
	            updateList(list);
    		}
        }
        else
        {
    		// While the manager is busy its broadcast will deliver the playlist; a fresh start
    		// still recomputes playlistExpandable and the refresh item, and a running expansion
    		// gets the progress animation.
    		if(savedInstanceState == null)
    		{
    			// Is this playlist from resources
    			// or was it regenerated?
		    	playlistExpandable =
			    	Playlist.isExpandable(
			    		this,
			    		R.array.Audio93122_track_types,
			    		R.array.Audio93122_track_files);
    			needRefreshAction = playlistExpandable;
    		}
        	// If the service is expanding it again,
        	// show progress.
	        if(Audio93122_PlaylistManager.isExpanding(this))
	        {
				showRefreshProgress();
	        }
        }
        
        // Configure audio stream for application use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// ActivityTracker receives the content layout here and is notified again at each later
		// lifecycle step.
		ActivityTracker.onCreate(
			this,
			(LinearLayout)findViewById(R.id.contentLayout));

		WindowHelper.setup(this);
		
		// Remember the screen rotation.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Requires a window manager from getSystemService; only the display may be null.
		Display display = wm.getDefaultDisplay();
		if(display != null)
			lastRotation = display.getRotation();
    }

	/**
	 * Offers track info when the item exists, then ringtone (only with telephony), notification,
	 * alarm and share entries according to their flags, each with the row position as item ID. No
	 * entries are added when the playlist is null or the index invalid.
	 */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
    	AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	int index = adapterInfo.position + playlistOffset;
        if((playlist != null) && playlist.isValidIndex(index))
        {
    		AudioItem item = playlist.getItem(index);
    		if(item != null)
    		{
			    menu.setHeaderTitle(item.getTitle());
			    menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else
    		{
			    menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		if(ringtoneEnabled &&
    		   hasTelephony())
    		{
			    menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
    		if(notificationEnabled)
    		    menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
    		if(alarmEnabled)
    		    menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
    		if(shareEnabled)
    		    menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
        }
	}

	/**
	 * Dialog IDs: 0 comes from AboutDialogFactory, 2 is the track info dialog, and 3 is the progress
	 * dialog shown during retrieval. onPrepareDialog fills 2 and starts the work for 3.
	 */
	@Override
	protected Dialog onCreateDialog(
		int id)
	{
        Dialog dialog = null;
		// Creates a dialog box if needed.
		switch(id)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				// User interface shown when track info
				// is being retrieved and displayed.
				LayoutInflater inflater = LayoutInflater.from(this);
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// text fields and scroll view.
				trackInfoView =
					inflater.inflate(
						R.layout.audio_track_info,
						null);
				dialog =
				    new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
				    setView(trackInfoView).
					setPositiveButton(
						android.R.string.ok,
						new DialogClickListener(this)).
					setOnCancelListener(
						new DialogCancelListener(this)).
					create();
				break;
			case 3:
	        	// Progress shown while track info is retrieved.
	            ProgressDialog progress = new ProgressDialog(this);
	            progress.setMessage(getString(R.string.getting_track_info));
	            progress.setIndeterminate(true);
	            progress.setOnCancelListener(
	            	new CancelTaskDialogListener2(this));
	            dialog = progress;
	            break;
			default:
			    dialog = super.onCreateDialog(id);
		}
        return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Use ActionBarSherlock inflater
		// for compatibility
		// with older versions.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent once, when the menu is created, from
		// createShareIntent.
		if(shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if(shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item exists only when needRefreshAction is set; finding it here lets a
		// pending showRefreshProgress run now, and without it refreshMenuItem is null so progress
		// requests stay pending.
		if(needRefreshAction)
		{
			// Locate the ActionView item.
			refreshMenuItem = menu.findItem(R.id.refresh);
            // Start progress indicator animation
			// if pending.
        	if(progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy()
    {
    	ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Any running track info task is cancelled and its item dropped before the service
		// reference and background drawables are released.
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Ensure background image resource gets released.
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
	
    /**
     * Tapping a row plays it; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
    	// Play selected track.
    	int index = position + playlistOffset;
    	if(index >= 0)
	    	playTrack(index);
   		super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	    boolean handled = false;
    	Intent intent;
	    switch (item.getItemId())
	    {
    		case R.id.stop:
		    	// Stop audio playback.
		        if(audioService != null)
		        {
		    		intent = new Intent(
		    			audioService.getStopAction(),
		    			null,
		    			this,
		    			audioService.getClass());
		    		startService(intent);
		        }	    	
			    handled = true;
			    break;
    		// Refresh saves the list position first, so updateList can restore it after the
    		// expanded playlist replaces the current one.
    		case R.id.refresh:
    			saveListPosition();
    			expandPlaylist();
				handled = true;
    			break;
    		case R.id.share:
	    	    Intent shareIntent = createShareIntent();
		    	startActivity(shareIntent);
    			handled = true;
    			break;
            case R.id.shuffle_mode_on:
        		setPlaylistMode(
        			PlaylistMode.SHUFFLE,
        			null);
        		break;
            case R.id.shuffle_mode_off:
            	setPlaylistMode(
            		PlaylistMode.SEQUENTIAL,
            		null);
        		break;
    		// Repeat choices apply only with a playlist; otherwise handled stays false and the
    		// item is passed on.
    		case R.id.repeat_mode_off:
    			if(playlist != null)
    			{
    				setRepeatMode(
    					RepeatMode.OFF,
    					null);
    				handled = true;
    			}
    			break;
    		case R.id.repeat_mode_single:
			    if(playlist != null)
    			{
    				setRepeatMode(
    					RepeatMode.ONE_TRACK,
    					null);
 				    handled = true;
    			}
    			break;
    		case R.id.repeat_mode_all:
			    if(playlist != null)
    			{
    				setRepeatMode(
    					RepeatMode.ALL_TRACKS,
    					null);
 				    handled = true;
    			}
    			break;
    		// Scrolls to the current track only when the service plays this playlist and the index
    		// is valid; otherwise a toast says there is no current track.
    		case R.id.goto_current_track:
    		    if(playlist != null)
    		    {
    		    	AudioService service = audioService;
    		    	if((service != null) && isPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex()))
    		    	{
    		    		getListView().setSelection(playlist.getCurrentIndex());
    		    		handled = true;
    		    		break;
    		    	}
    		    }
    		    Toast.makeText(
		    		this,
		    		R.string.no_current_track,
		    		Toast.LENGTH_LONG).
			    show();
    			handled = true;
        		break;
    		default:
    			break;
	    }
	    // Otherwise let the action bar helper or the superclass handle it.
	    return handled ||
	    	ActionBarHelper.handleOptionsItem(this, item) ||
	    	super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause()
	{
		// Record the scroll position of the list.
	    ActivityTracker.onPause(this);
		super.onPause();
		// saveListPosition runs on every pause so updateList can restore the row and offset later;
		// retainingConfig returns to false here and only onRetainNonConfigurationInstance sets it.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(
		int id, Dialog dialog)
	{
		super.onPrepareDialog(
			id, dialog);
		// Dialog 2 copies the track info fields into the view; artist, album, year, Shoutcast and
		// description each show their heading, line and text only when the string is non-empty,
		// and hide all three otherwise. Nothing is filled unless showingTrackInfo is set.
		if(id == 2)
		{
			// Fill in current information.
	    	if(showingTrackInfo)
	    	{
				if(trackInfoView != null)
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleView != null)
					{
						if((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
					    	titleView.setText(trackInfoTitle);
						}
						else
						{
					    	titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					// Show and set artist string
					// only if available.
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if(artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if(artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if(artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if(artistLine != null)
							artistLine.setVisibility(View.GONE);
						if(artistView != null)
							artistView.setVisibility(View.GONE);
					}
					
					// Show and set album string
					// only if available.
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if(albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if(albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if(albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if(albumLine != null)
							albumLine.setVisibility(View.GONE);
						if(albumView != null)
							albumView.setVisibility(View.GONE);
					}
					
					// Show and set year string
					// only if available.
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if(yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if(yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if(yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if(yearLine != null)
							yearLine.setVisibility(View.GONE);
						if(yearView != null)
							yearView.setVisibility(View.GONE);
					}
					
					// Show and set Shoutcast string
					// only if available.
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if((trackInfoShoutcast != null) &&
					   (trackInfoShoutcast.length() > 0))
					{
						if(shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if(shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if(shoutcastView != null)
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if(shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if(shoutcastView != null)
							shoutcastView.setVisibility(View.GONE);
					}
					
					// Show and set description string
					// only if available.
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if(descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if(descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if(descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
				
							// Reapply previous scroll position.
							final ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null)
							{
								// The scroll is posted rather than applied now, so it runs after
								// the view has been laid out with the new text.
								scrollView.post(
									new ScrollToPositionRunnable2(
										this, scrollView));
							}
						}
					}
					else
					{
						if(descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if(descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if(descriptionView != null)
							descriptionView.setVisibility(View.GONE);
					}
				}
	    	}
		}
		else if(id == 3)
		{
			// Refine current information.
            final AudioItem item = trackInfoItem;
    		// For dialog 3, a live stream gets a metadata request only when its URI differs from
    		// lastBad7Html; a repeated URI posts StreamMetadata.empty() at once. Assets and files
    		// each start their own info task, held in trackInfoTask so onDestroy can cancel it.
    		if(item != null)
    		{
    			MediaType mediaType = item.getType();
        		if(mediaType.isLiveStream())
        		{
            		final String badHtml = item.getUri();
    				if(isNewHtml(badHtml))
    				{
    	    			trackInfoItem = item;
    	    			TrackResultListenerAlt resultListener =
    	    				new TrackResultListenerAlt(this, item);
    					MetadataTask metadataTask =
    						new MetadataTask(
    							resultListener);
    					trackInfoTask = metadataTask;
    					metadataTask.execute(item.getUri());
    				}
    				else
    				{
    					postTrackInfo(item, StreamMetadata.empty());
    				}
        		}
        		else
        		{
        			trackInfoItem = item;
	    			TrackInfoCallback3 callback =
	    				new TrackInfoCallback3(this, item);
	    			if(item.isAsset())
	    			{
	    				AssetInfoTask task;
	    				task = new AssetInfoTask(callback);
	    				trackInfoTask = task;
		    	    	try
		    	    	{
		    	    		// Audio item describes
		            		// an internal Asset audio file.
		    	    		String fileName = item.getUri();
		    	    		// Asset paths gain the playlist folder when it is set: folder tracks
		    	    		// and URI a.mp3 open tracks/a.mp3.
		    	    		String folder = (playlist != null) ? playlist.getFolder() : null;
		    	    		if((folder != null) && !folder.equals(""))
		    	    		{
		    	    			fileName = folder + "/" + fileName;
		    	    		}
		    				AssetFileDescriptor assetFile =
		    					getAssets().openFd(fileName);
		    				task.execute(assetFile);
		    	    	}
		    	    	catch(IOException exc)
		    	    	{
		    	    		// An asset that cannot be opened clears the pending task and item, so
		    	    		// the retrieval is not saved as pending, and posts
		    	    		// TrackInfoDialogRunnable for the item.
		    	    		exc.printStackTrace();
		    				trackInfoTask = null;
		    				trackInfoItem = null;
		    				if(handler != null)
		    					handler.post(new TrackInfoDialogRunnable(this, item));
		    	    	}
	    			}
	    			else
	    			{
	    				FileInfoTask task = new FileInfoTask(callback);
	    				trackInfoTask = task;
	    				task.execute(item.getUri());
	    			}
        		}
    		}
    		else
    		{
    			// With no item to describe, a failure toast is posted instead.
    			if(handler != null)
    				handler.post(new TrackInfoFailureToast(this));
    		}
		}
	}
	
	
    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
     * is shown; an unlisted repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// Select Shuffle submenu option
    	// based on current mode.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleItem != null)
		{
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if(shuffleSubMenu != null)
			{
                PlaylistMode mode = getPlaylistMode();
				int id = (mode == PlaylistMode.SEQUENTIAL) ?
					R.id.shuffle_mode_off :
					R.id.shuffle_mode_on;
				MenuItem shuffleModeItem = shuffleSubMenu.findItem(id);
				if(shuffleModeItem != null)
					shuffleModeItem.setChecked(true);
			}
		}
    	
    	// Select Repeat submenu option
    	// based on current mode.
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if(repeatItem != null)
		{
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if(repeatSubMenu != null)
			{
                RepeatMode mode = getRepeatMode();
                int id;
    			switch(mode)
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
                }
    			MenuItem repeatModeItem = repeatSubMenu.findItem(id);
				if(repeatModeItem != null)
					repeatModeItem.setChecked(true);
			}
		}
		
        return super.onPrepareOptionsMenu(menu);
    }

    
    /**
     * Only expandable playlists are refreshed: an EXPANDED status re-runs the expansion, a SAVED
     * one reloads the file with an age limit of 86,400,000 ms, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	
	    if(playlistExpandable)
	    {
			ActivityTracker.onRestart();
			
			PlaylistStatus playlistStatus =
				Audio93122_PlaylistManager.readStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED)
			{
	        	// Start playlist expander service.
				expandPlaylist();
			}
			else if(playlistStatus == PlaylistStatus.SAVED)
			{
                // Reload the saved playlist if older than a day.
				loadPlaylist(24 * 60 * 60 * 1000);
			}
	    }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list once and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume()
	{
		super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
	    ActivityTracker.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance()
    {
		// Set here and reset in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        // Save the current list position.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        
        // GettingTrackInfo is written only while a retrieval is pending; onCreate treats its
        // presence like an open info dialog and loads the playlist with a maximum age of 0.
        if(trackInfoItem != null)
		    savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo)
        {
			if(trackInfoView != null)
			{
		    	// Save scroll position.
				final View scrollView =
					trackInfoView.findViewById(R.id.scrollview);
				if(scrollView != null)
				{
					// The scroll offset is saved only while the dialog shows; otherwise the key is
					// absent and onCreate restores 0.
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart()
	{
		super.onStart();
	    ActivityTracker.onStart(this);
		
	    // Apply current theme to the action bar.
		ActionBar bar = this.getSupportActionBar();
		ActionBarHelper.applyTheme(bar, themeMode);
		
		// Find out which player to use.
		playbackType = PodcastPreferences.getPlayerType(this);
		
        // Bind player service to Activity
        // so code here can communicate with it.
		if(!serviceBound && !serviceStartRequested)
		{
            // Binding starts only once: serviceStartRequested stays set until onStop unbinds, so
            // repeated onStart calls or a bind from playTrack do not bind twice.
            serviceStartRequested = true;
            Intent i = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null,
            	this,
            	AudioService.class);
			i.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE",
				0);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Bind the cache service too; cache actions go through audioCacheService once it is set.
		if(!cacheServiceBound)
		{
            // The cache service is bound whenever cacheServiceBound is false at start.
            bindService(new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null,
            	this,
            	AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
	    // Listen for updates from AudioService.
		if(audioServiceReceiver == null)
		{
	        // Each receiver is created and registered only when its field is null; onStop
	        // unregisters and clears all four, so each start registers them afresh.
	        IntentFilter filter = new IntentFilter(
		    	"com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio93122$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
	    // Listen for updates from SetRingtoneService.
		if(setRingtoneReceiver == null)
		{
	        IntentFilter filter = new IntentFilter(
		    	"com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio93122$SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
	    // Listen for updates from PlaylistManager service.
		if(playlistManagerReceiver == null)
		{
	        IntentFilter filter = new IntentFilter(
	        	"com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.Audio93122.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio93122$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
	    // Listen for updates from AudioCacheService.
		if(audioCacheServiceReceiver == null)
		{
	        IntentFilter filter = new IntentFilter(
	        	"com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
	        filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
	        filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has only the default constructor, so the activity is assigned after
			// creation.
			audioCacheServiceReceiver = new Audio93122$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		
		// Update the seek bar to reflect player service status.
		updateSeekBar();
    }

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Save the playlist here
		// in case user exits abruptly.
		if(playlistExpandable)
		{
			// Saving is skipped while the manager reports it is saving or expanding.
			if(!Audio93122_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		
		if(metadataRequestTask != null)
		{
			metadataRequestTask.cancel(true);
			metadataRequestTask = null;
		}
		
    	// Unbind from the background service.
    	if(serviceBound || serviceStartRequested)
    	{
    		// The audio connection is unbound when bound or merely requested, and both flags are
    		// cleared so the next onStart binds again.
    		unbindService(audioConnection);
    		serviceBound = false;
    		serviceStartRequested = false;
    	}
    	if(cacheServiceBound)
    	{
    		unbindService(cacheConnection);
    		cacheServiceBound = false;
    	}
		
		// Remove Activity from the receiver.
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if(audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// View references are cleared so the next use looks them up again; hideRefreshProgress
		// also drops any pending progress request.
		trackTitleView = null;
        seekBar = null;
		hideRefreshProgress();
	    ActivityTracker.onStop(this);
	}


    @Override
    protected void onUserLeaveHint()
    {
    }

	/**
	 * Clears the pending task and item, so onSaveInstanceState stops saving GettingTrackInfo, then
	 * posts PlaybackStartTask with the item and metadata through the handler.
	 */
	void postTrackInfo(
		AudioItem item, StreamMetadata metadata)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if(handler != null)
			handler.post(new PlaybackStartTask(this, item, metadata));
	}

	/** Fills in the track info fields from a stream's metadata. */
	void setStreamTrackInfo(
		AudioItem item, StreamMetadata metadata)
	{
		// The stream title gains the current song after two line breaks: "Station" and "Song" give
		// "Station", a blank line, then "Song". The Shoutcast text puts status, listeners, peak,
		// maximum and bitrate on separate lines. Status reads online when getStatus is
		// non-zero. Artist, album and year are cleared so onPrepareDialog hides those sections.
		if((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String lineBreak = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			trackInfoShoutcast = new StringBuilder().
				append(metadata.getStatus() != 0 ?
					getString(R.string.metadata_status_online) :
					getString(R.string.metadata_status_offline)).
				append(lineBreak).
				append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners()))).
				append(lineBreak).
				append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).
				append(lineBreak).
				append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).
				append(lineBreak).
				append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).
				toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, so stream and non-stream info fill that
		// section the same way.
		trackInfoDescription = item.getDescription();
	}

}
