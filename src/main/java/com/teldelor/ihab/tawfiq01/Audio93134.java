/*
 * Shows a list of audio tracks, lets the user play them through a bound audio service, and mirrors
 * that service's state in a seek bar, play/pause buttons and a title line. The playlist is either
 * built straight from four resource arrays or, when it is expandable, loaded or expanded by a
 * playlist manager service that answers with broadcasts; PlaylistManagerReceiver then installs the
 * result, syncs it with the audio service and refreshes the list adapter. Shuffle and repeat modes
 * are stored in shared preferences and applied to both the local playlist and the service's
 * playlist. onStart binds the audio and cache services and registers the broadcast receivers, and
 * onStop undoes each of these, so service, seekBar and titleView are only reliable between those
 * calls. The track info flow runs from the context menu, which sets pendingItem and shows dialog
 * 3, through onPrepareDialog, which starts a background task, to showTrackInfo.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.text.format.DateUtils;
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

public class Audio93134 extends SherlockListActivity implements View.OnClickListener {
	static boolean featureEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the "classic" style.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	private boolean retaining;
	/**
	 * Added to each list position to form a playlist index (context menu, list clicks), and
	 * subtracted again when scrolling to the current track.
	 */
	private int listOffset;
	/**
	 * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset, so both expect the dialog to have been created
	 * first.
	 */
	private View infoView;
	/**
	 * Saved across recreation; when it is true at creation, the playlist load is requested with a
	 * max age of 0 instead of one day.
	 */
	boolean showingInfo;
    /**
     * The info fields below hold the text for the track info dialog; setTrackInfo fills them,
     * onPrepareDialog shows each non-empty one, and they are saved in the instance state bundle.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Scroll offset of the info dialog, measured in onSaveInstanceState only while the dialog is
     * showing and read back in onCreate with a default of 0.
     */
    int infoScrollY;
    /**
     * Compared by isNewHtml with a live stream's URI; a match skips the metadata fetch and shows
     * empty metadata. Being volatile, a write from another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
	private MenuItem refreshItem;
	/**
	 * Remembers a request to show refresh progress made before the options menu, and so
	 * refreshItem, existed; onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean refreshPending;
	/**
	 * The playlist shown in the list; it stays null until a load or expansion finishes when the
	 * playlist is expandable, so callers check it first.
	 */
	Playlist playlist;
	/**
	 * Last text passed to setTrackTitle; kept even when no title view exists so it can be saved
	 * and compared with the no-track notice.
	 */
	String statusText;
	/**
	 * True only for a fresh creation; refreshListAdapter uses it once to decide on autoplay and
	 * then clears it.
	 */
	boolean initialLoad;
	AudioCacheService cacheService;
	/**
	 * Checked for null before use throughout; onDestroy clears it.
	 */
	AudioService service;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Track whose info is being fetched; saved in the bundle so a recreation during the fetch can
	 * resume the info flow.
	 */
	AudioItem pendingItem;
	CancellableTask infoTask;
	CancellableTask backgroundTask;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Together with bindRequested this guards binding: onStart binds only when both are false, and
	 * onStop unbinds when either is true and then clears both.
	 */
	boolean connected = false;
	private boolean bindRequested = false;		
	/**
	 * These flags gate both the context menu entries and the matching actions in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true; 
	/**
	 * List scroll state from the bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	boolean blinkVisible = false;
					
	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on that
	 * thread's looper.
	 */
	private final Handler handler = new Handler();

	boolean cacheServiceBound = false;
	/**
	 * Display rotation recorded at creation; stays -1 when no default display is returned.
	 */
	private int rotation = -1;		
	/**
	 * Decides whether the refresh menu item is kept; it is set for expandable playlists.
	 */
	private boolean needRefresh;
	private boolean expandable;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private DownloadTask downloadTask;
	
	private ServiceConnection serviceConnection = new PlayerServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new StartServiceConnection(this); 
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Blinks the current time while playback is paused; the state receiver starts and stops it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressIndicatorCallback(this));
	/**
	 * Posted to the seek bar with a one-second delay by updateSeekBar while the service is
	 * playing.
	 */
	Runnable seekTicker = new SeekBarUpdater(this);
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once.
	 */
	int themeIndex = -1;
	private boolean showShare = true;
	
	private TextView titleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
	    // The stub is swapped for the music controls layout; an inflated id of -1 lets the
	    // inflated view keep the id from its own layout.
	    ViewStub stub;
	    stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
	    	stub.setLayoutResource(R.layout.music_controls);
	    	stub.setInflatedId(-1);
	    	View controlsView = stub.inflate();
	    	if (controlsView != null) {
	    		TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
	    		if (titleView != null) {
	    			try {
	    				// An IllegalArgumentException from the parser is swallowed, leaving the
	    				// title with its layout color.
	    				titleView.setTextColor(ColorParser.parseColor("#bebebe"));
	    			} catch (IllegalArgumentException e) { ; }
	    		}
	    	} else
	    		stub.setVisibility(View.GONE);
	    }
        
	    // Buttons are looked up once and cached; every control, including the shuffle and repeat
	    // boxes, routes its clicks to onClick.
	    if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if (imageButton != null)
        	imageButton.setOnClickListener(this);
		imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null)
        	imageButton.setOnClickListener(this);
        View indicatorView;
        indicatorView = findViewById(R.id.indicator_shuffle_box);
        if (indicatorView != null)
        	indicatorView.setOnClickListener(this);
        indicatorView = findViewById(R.id.indicator_repeat_box);
        if (indicatorView != null)
        	indicatorView.setOnClickListener(this);
	    
        if (themeIndex == -1)
        	themeIndex =  ActionBarHelper.getThemeId(this); 
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
			
		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);	
		backgroundView = (ImageView)findViewById(R.id.background_image);
	    if (backgroundView != null)
	    	ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio93134_background_image);
	    View frostingView = findViewById(R.id.background_frosting);
	    // The colour is ARGB with an alpha of 0x7F, so the frosting is about half transparent over
	    // the background image.
	    if (frostingView != null)
	    	frostingView.setBackgroundColor(0x7F333333);
	    boolean restored = (savedInstanceState != null);
	    boolean trackInfoPending = false;
	    // Restores what onSaveInstanceState wrote; the keys must match exactly. An info fetch in
	    // progress or an open info dialog marks track info as pending.
	    if (savedInstanceState != null) {
	    	showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	lastBadHtml = savedInstanceState.getString("LastBad7Html");
	    	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	trackInfoPending = pendingItem != null || showingInfo;
	    	infoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	infoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	infoYear = savedInstanceState.getString("TrackInfoYear");
	    	infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	infoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null)
	    		setTrackTitle(statusText);
	    	refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
	    	expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    initialLoad = (savedInstanceState == null);
	    
	    // When the manager is idle, an expandable playlist is requested from it (max age 0 if
	    // track info is pending, otherwise one day), and a fixed playlist is built right here from
	    // the title, file, description and type arrays and bound to the list.
	    if (!Audio93134_PlaylistManager.isLoading(this)) {
		    expandable = Playlist.isExpandable(this, 
	    			R.array.Audio93134_track_types,
	    			R.array.Audio93134_track_files);
			if (expandable) {
				needRefresh = true;
				requestPlaylistLoad(showingInfo || trackInfoPending ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistExpander(this)
			    	.setName("Audio93134/playlist_523889_532887_93134")
			    	.setTracks(
	    				this, 
	    				R.array.Audio93134_track_files,
	    				R.array.Audio93134_track_titles,
	    				R.array.Audio93134_track_descriptions,
	    				R.array.Audio93134_track_types)
	    			.setLoadMode(LoadMode.AUTOMATIC)
	    			.setPlaylistMode(getPlaylistModeSetting())
	    			.setRepeatMode(getRepeatModeSetting())
	    			.setOwner(getClass().getName())
			    	.build();
				refreshListAdapter(listView);
			}
	    } else {
	    	// The manager is already busy, so no new request is sent; the flags are recomputed
	    	// only for a fresh start because a restore already brought them back, and progress is
	    	// shown if the manager is expanding.
	    	if (!restored) {
	    		needRefresh = expandable = Playlist.isExpandable(
	    				this, 
		    			R.array.Audio93134_track_types,
		    			R.array.Audio93134_track_files);	    		
	    	}
    		if (Audio93134_PlaylistManager.isExpanding(this))
    			showRefreshProgress();
	    }
	    // Makes the hardware volume keys adjust music volume while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	    
	    ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
	    WindowHelper.setup(this);
	    
	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null)
	    	rotation = display.getRotation();
	}
		
	/**
	 * Builds "title (artist, album, year)" with only the parts present, then a space and the URI
	 * if the item has one, all inside the listening_to format. For example title "Song", artist
	 * "A", no album, year "1999" gives "Song (A, 1999)". An empty title falls back to the URI
	 * alone, and a null item yields the format with empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0); 
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum)
							text += ", " + album;
						if (hasYear)
							text += ", " + year;
					} else if (hasAlbum) {
						text += album;
						if (hasYear)
							text += ", " + year;
					} else if (hasYear)
						text += year;
					text += ")";
				}
				if (item.hasUri()) {
					if (text.length() > 0)
						text += ' ';
					text += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					text = item.getUri();
				else
					text = "";
			}
		}
		return (getString(R.string.listening_to, text));
	}

	/**
	 * Checks in order that external storage is mounted, that the index gives an item, that it is
	 * not a live stream, and that a ringtone is only set on a device with telephony; each failure
	 * shows a toast and stops. Otherwise the item, the playlist folder and the type go to
	 * SetRingtoneService.
	 */
	private void setRingtone(int index, int type) {
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) { 
			String message = 
				getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG); 
			toast.show(); 
			return;
		}
		if (playlist != null) {
			AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
			if (item != null) {				
				if (item.getType().isLiveStream()) {
					Toast toast = Toast.makeText(
						this, 
						getString(R.string.unable_to_set_live_stream, getTypeName(type)), 
						Toast.LENGTH_LONG);
					toast.show();
					return;
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
			startService(intent);
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver; the latter triggers an expansion.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.LOAD", null, this,
				Audio93134_PlaylistManager.class);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93134_playlist.json");
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then scrolls to
	 * the index and pixel offset stored by saveListPosition (0 and 0 when none were saved).
	 */
	private void refreshListAdapter(final ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio93134));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs only once per fresh creation, and only after both the playlist and the service
			// are present, which may first be true from a receiver rather than from onCreate.
			if (initialLoad && playlist != null && service != null) {
				boolean samePlaylist = playlist.isSamePlaylist(service.getPlaylist());
				// Playback restarts from track 0 when the service should autoplay, or should
				// autoplay a list this playlist does not contain.
				if (service.shouldAutoplay() || (service.shouldAutoplayNewPlaylist() && !samePlaylist))
					playTrack(0);
				initialLoad = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, for live streams, from
	 * the stream metadata.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// With real metadata the title gains the stream's song title after a blank line, and the
		// stream text lists status, current and unique listeners, peak, max listeners and bitrate,
		// one per line.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				infoTitle = item.getTitle();
			infoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those rows.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}
	
	/**
	 * Clears the task and pending item first so a save during the wait does not persist a finished
	 * fetch; the posted runnable handles the result later on the handler's thread.
	 */
	void showTrackInfo(AudioItem track, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayAfterLoadRunnable(this, track, metadata));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
    	ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (imageView != null) {
    		switch (mode) {
    		case SEQUENTIAL:
    			imageView.setImageDrawable(
    				getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		case SHUFFLE: 
    			imageView.setImageDrawable(
    				getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    			break;
    		default: 
    			imageView.setImageDrawable(
        			getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		}
    	}		
	}
			
	/**
	 * Applies the mode to the local playlist, shuffling it for SHUFFLE, then to the service's
	 * playlist, which is shuffled only when its order differs from the local one (or there is no
	 * local one). The mode name is committed to preferences so getPlaylistModeSetting sees it; an
	 * empty or null toast text shows nothing.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist activePlaylist = service != null ? service.getPlaylist() : null;
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean needShuffle = playlist != null ? !activePlaylist.hasSameOrder(playlist) : true;
				if (needShuffle)
					activePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}		
	}

	/**
	 * Sets the mode on the service and the local playlist, updates the icon and commits the mode
	 * name for getRepeatModeSetting.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (service != null) 
			service.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Pause shows only when asked and this screen's playlist is the one the service is playing;
	 * otherwise play shows, even if the service plays another list.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		boolean active = showPause && isCurrentPlaylistActive();
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);        
        if (playButton != null) {
			if (active)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
			if (active)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
        }		
	}

	/**
	 * A null or empty URI, or no bound cache service, gives false without touching the file
	 * system.
	 */
	boolean isCachedLocally(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * A null value counts as not new, as does one equal to lastBadHtml.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * Plays the track at the given index by sending a play request to the
	 * audio service.
	 * 
	 * @param index Zero-based track index to start playing.
	 */
	void playTrack(int index) {
		// Assumes the list adapter is set, since it reads the item from it. Clearing titleView
		// makes the next updateSeekBar reload the title from the service; if the service is not
		// connected yet it is bound, otherwise the seek bar is refreshed at once.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (service != null) {
				service.setPlaylist(playlist);
				service.refresh();
				service.setAutoPlay(false);
				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
				intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", index);
				startService(intent);
				titleView = null;
			    if (!connected) {
			    	bindRequested = true;
			        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			    } else
			    	updateSeekBar();
			}
		}
	}

	/**
	 * Hands the newly loaded playlist to the audio service, keeping the
	 * current track if the service is already playing from it.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist. If the service plays a different list
		// than this one, the new list is handed over only when it is the same playlist; its
		// current index then comes from the service's list when that index still matches the
		// service's current item, otherwise from looking that item up in the new list by item and
		// then by URI. For example, an item at index 4 of the old list found at 6 in the new one
		// sets index 6; an index that stays -1 is not applied.
		if (service != null && newPlaylist != null) {
			Playlist activePlaylist = service.getPlaylist();
			if (activePlaylist != null) {
				Playlist.reset();
				if (!activePlaylist.isSameAs(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = activePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(activePlaylist.getItem(index), service.getCurrentItem())) {
						AudioItem current = service.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1)
								index = newPlaylist.indexOf(current.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The playback state is copied so the new list reflects whether the service is
				// playing or paused.
				newPlaylist.setState(service.getState());
			}
			service.setPlaylist(newPlaylist);
			service.refresh();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio93134.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are named; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: 
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return (name);
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTime);
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTime);
	}

	/**
	 * Builds a playlist with the saved modes but no tracks and registers it with the manager, then
	 * sends EXPAND with the four resource array ids and asks for a save afterwards. Progress stays
	 * visible until PLAYLIST_EXPANDED or an expanding error arrives; if no playlist can be built,
	 * a toast shows and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.EXPAND", null, 
			getApplicationContext(), Audio93134_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
	    	.setName("Audio93134/playlist_523889_532887_93134")
	    	.setLoadMode(LoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistModeSetting())
			.setRepeatMode(getRepeatModeSetting())
			.setOwner(getClass().getName())
	    	.build();
		if (newPlaylist != null) {
			Audio93134_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio93134_track_files);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio93134_track_titles);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio93134_track_descriptions);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio93134_track_types);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93134_playlist.json");
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Stores the text before the view lookup so it is saved even when the title view is missing.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null)
			titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}
	
	/**
	 * A stored name outside the enum makes valueOf throw IllegalArgumentException. The fallback to
	 * the playlist, the service or OFF is only reached when no preferences object is returned.
	 */
	final RepeatMode getRepeatModeSetting() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (service != null)
				mode = service.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return (mode);
	}
	
	/**
	 * Same lookup as getRepeatModeSetting, with SEQUENTIAL as the default name and the final
	 * fallback.
	 */
	final PlaylistMode getPlaylistModeSetting() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (service != null)
				mode = service.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return (mode);
	}
	
	/**
	 * Stores the first visible row and its top pixel offset, read back by refreshListAdapter, plus
	 * the player state and current track when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is bound and plays the same playlist as this screen; the
	 * receivers and controls use it to ignore or redirect events about other lists.
	 */
	final boolean isCurrentPlaylistActive() {
		return (service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist()));
	}

	/**
	 * A missing telephony manager is treated as telephony present; only a reported phone type of
	 * none gives false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tman = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tman == null || tman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return (true);
		} else {
			return (false);
		}
	}
	
	/**
	 * Prefers the service's now-playing text (unless it is the no-track notice) followed by the
	 * item's URI, then the local playlist's current item, and finally the app title. For example,
	 * with no service track and no current index, the text becomes the listening_to format around
	 * the title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (service != null && service.hasTrack()) {			
			String title = service.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, title);
			AudioItem item = service.getCurrentItem();
			if (item != null && item.hasUri()) {
				if (shareText.length() > 0)
					shareText += ' ';
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeIndex));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);		
		return (shareIntent);
	}
	
	/**
	 * When the menu is not built yet the request is parked in refreshPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshPending = false;
	}
	
	/**
	 * The seek bar is found again on each call because onStop clears it. It is enabled only when
	 * this playlist is active: the max becomes the duration, a position or duration of -1 shows
	 * 0:00, and the ticker is posted once a second while playing. A new change listener is set on
	 * each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
		    if (service != null && isCurrentPlaylistActive()) {			        	
	        	seekBar.setEnabled(true);
		    	if (service.hasTrack()) {
		    		seekBar.setMax(service.getDuration());
		    		if (titleView == null)
		    			setTrackTitle(service.getNowPlayingText());
		    		int position = service.getPosition();
		    		if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
		    		int duration = service.getDuration();
		    		if (duration != -1)
		    			setTotalTime(TimeFormatter.format(duration));
		    		else
		    			setTotalTime("0:00");
		    		if (service.isPlaying()) {
		    	        seekBar.postDelayed(seekTicker, 1000);
		    		}
			    } else {
			    	seekBar.setProgress(0);
			    }
		    	seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(service.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The playlist is handed to the manager through its static setter before the SAVE request, so
	 * the service reads this exact list.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.action.SAVE", null, this,
				Audio93134_PlaylistManager.class);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93134_playlist.json");
		Audio93134_PlaylistManager.setCurrentPlaylist(playlist);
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
	 * Play sends the current index, or 0 without a playlist; prev and next go to the service when
	 * this playlist is active, otherwise they only move the local cursor and redraw the rows.
	 * Shuffle toggles between sequential and shuffle, and repeat cycles OFF to one track to all
	 * tracks and back to OFF.
	 */
	@Override
    public void onClick(View v) {
		if (v != null) {			
			int id = v.getId();
			if (id == R.id.play) {
				if (service != null) {		
					service.setPlaylist(playlist);
					service.refresh();
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", index);
					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (service != null) {
					Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
					startService(intent);
				}					
			} else if (id == R.id.stop) {
				if (service != null) {
					Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
			    if (isCurrentPlaylistActive()) {
					Intent intent = new Intent(service.getPreviousAction(), null, this, service.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
			    if (isCurrentPlaylistActive()) {
					Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
					startService(intent);
				} else if (playlist != null) {
				    playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistModeSetting();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatModeSetting();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS: 
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
    }
	
	/**
	 * The item id carries the row position, because onCreateContextMenu adds each entry with
	 * info.position as its id, so listOffset turns it into a playlist index; the group id picks
	 * the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean isHandled = true;
		int itemId = item.getItemId();
        if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 14: // play
				playTrack(index);
				break;
				
			case 15: // queue
				playTrack(index);
				break;
				
			// Pause and stop only act when the row is the current track of the playlist the
			// service is playing.
			case 16: // pause
			    if (service != null && playlist != null 
			    && playlist.isSamePlaylist(service.getPlaylist()) 
			    && playlist.isCurrentIndex(index)) {
					service.refresh();
					service.setAutoPlay(false);
					Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
					startService(intent);
				}
				break;
				
			case 17: // stop
			    if (service != null && playlist != null 
			    && playlist.isSamePlaylist(service.getPlaylist()) 
			    && playlist.isCurrentIndex(index)) {
					service.refresh();
					service.setAutoPlay(false);
					Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
					startService(intent);
				}
				break;
			    
			// Uses the bound cache service when there is one and otherwise starts it with a DELETE
			// intent carrying the URI.
			case 19: // delete cached stream
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						if (cacheService != null)
							cacheService.deleteCache(track.getUri());
						else {
							Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", track.getUri());
					        startService(intent);
						}
					}
				}
				break;
			    
			case 1: // ringtone
				if (ringtoneEnabled)
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
				
			case 2: // notification sound
				if (notificationEnabled)
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case 3: // alarm sound
				if (alarmEnabled) 
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
				
			case 6: // track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getType().isLiveStream();
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;
				
			// Seeks to 0 and clears the stored progress for the current track; for any other row,
			// only the stored progress is cleared, and only when the cache service is bound.
			case 18: // stop and reset
				if (service != null && playlist != null) {
					if (playlist.isSamePlaylist(service.getPlaylist()) 
					&& playlist.isCurrentIndex(index)) {
						service.refresh();
						service.setAutoPlay(false);
						service.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getUri(index), 0);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			// Only cacheable, non-live tracks are downloaded; cache-and-play differs from plain
			// download only in the autoplay flag.
			case 11: // cache and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (cacheService != null)
							cacheService.startDownload(track.getUri(), false, true);
						else {
							Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", track.getUri());
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
					        startService(intent);
						}
					}
				}
				break;
				
			case 12: // download
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (cacheService != null)
							cacheService.startDownload(track.getUri(), false, false);
						else {
							Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", track.getUri());
							intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
					        startService(intent);
						}
					}
				}
				break;
				
			case 13: // cancel download
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
				
			// A result equal to the format with empty text means the track had neither title nor
			// URI, so the app title is used instead.
			case 4: // share
				Intent intent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							String text = buildNowPlayingText(track);
							if (text.equals(getString(R.string.listening_to, "")))
								text = getString(R.string.listening_to, 
									ActionBarHelper.getTitle(this, themeIndex));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (intent != null)
					startActivity(intent);
				break;
			
			default:
				isHandled = super.onContextItemSelected(item);
				break;
			}
		} else {
			isHandled = super.onContextItemSelected(item);
		}
		return (isHandled);
	}
	
	/**
	 * Entries are added only for a valid index, with the row position as the item id that
	 * onContextItemSelected reads back.
	 */
	@Override
    public void onCreateContextMenu(
		ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackPosition)) {
			AudioItem item = playlist.getItem(trackPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());	
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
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
	 * Id 0 is the about dialog, 2 the track info view and 3 the cancellable progress shown while
	 * info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;	
		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);
    		infoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(infoView)
				.setPositiveButton(
					android.R.string.ok,
					new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this)
			);
			dialog = builder.create();
			break;
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
			break;		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return (dialog);
	}

	/**
	 * The share provider keeps its history in share_history.xml; the refresh item is kept only
	 * when needRefresh is set, and a parked progress request is applied now that it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (showShare) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending)				
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Cancels any running info fetch so its result is not delivered to a destroyed screen, then
	 * drops the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		service = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items return false after acting so ActionBarHelper and the superclass also see
	 * them; the chain stops at the first handler that returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (service != null) {
				Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			isHandled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			isHandled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			isHandled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				isHandled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				isHandled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				isHandled = false;
			break;
		// The inner break skips the toast when the current track can be shown.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService tempService = service;
				if ((tempService != null) && isCurrentPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
        default:
        	isHandled = false;
        	break;
        }
		return (isHandled ||
			ActionBarHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item)
        );

	}

	/**
	 * Position is saved on every pause so refreshListAdapter can restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();		
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections shows its heading, line and text only for non-empty text; an
		// empty title shows the no-title notice instead of being hidden.
		if (id == 2) { // track info
			if (showingInfo && infoView != null) {
				TextView textView;
				View lineView;
				View headingView;
		    	textView = (TextView)infoView.findViewById(R.id.title_text);
		    	if (textView != null) {
		    		if (infoTitle != null && infoTitle.length() > 0)
		    			textView.setText(infoTitle);
		    		else
		    			textView.setText(getString(R.string.track_has_no_title));
		    	}
		    	headingView = (View)infoView.findViewById(R.id.artist_heading);
		    	lineView = (View)infoView.findViewById(R.id.artist_line);
	    		textView = (TextView)infoView.findViewById(R.id.artist_text);
		    	if (infoArtist != null && infoArtist.length() > 0) {
		    		if (headingView != null)
		    			headingView.setVisibility(View.VISIBLE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.VISIBLE);
		    		if (textView != null) {
		    			textView.setText(infoArtist);
		    			textView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (headingView != null)
		    			headingView.setVisibility(View.GONE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}	
		    	headingView = (View)infoView.findViewById(R.id.album_heading);
		    	lineView = (View)infoView.findViewById(R.id.album_line);
		    	textView = (TextView)infoView.findViewById(R.id.album_text);
		    	if (infoAlbum != null && infoAlbum.length() > 0) {
		    		if (headingView != null)
		    			headingView.setVisibility(View.VISIBLE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.VISIBLE);
		    		if (textView != null) {
		    			textView.setText(infoAlbum);
		    			textView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (headingView != null)
		    			headingView.setVisibility(View.GONE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}
		    	headingView = (View)infoView.findViewById(R.id.year_heading);
		    	lineView = (View)infoView.findViewById(R.id.year_line);
		    	textView = (TextView)infoView.findViewById(R.id.year_text);
		    	if (infoYear != null && infoYear.length() > 0) {
		    		if (headingView != null)
		    			headingView.setVisibility(View.VISIBLE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.VISIBLE);
		    		if (textView != null) {
		    			textView.setText(infoYear);
		    			textView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (headingView != null)
		    			headingView.setVisibility(View.GONE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}
		    	headingView = (View)infoView.findViewById(R.id.shoutcast_heading);
		    	lineView = (View)infoView.findViewById(R.id.shoutcast_line);
		    	textView = (TextView)infoView.findViewById(R.id.shoutcast_text);
		    	if (infoShoutcast != null && infoShoutcast.length() > 0) {
		    		if (headingView != null)
		    			headingView.setVisibility(View.VISIBLE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.VISIBLE);
		    		if (textView != null) {
		    			textView.setText(infoShoutcast);
		    			textView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (headingView != null)
		    			headingView.setVisibility(View.GONE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	}
		    	headingView = (View)infoView.findViewById(R.id.description_heading);
		    	lineView = (View)infoView.findViewById(R.id.description_line);
		    	textView = (TextView)infoView.findViewById(R.id.description_text);
		    	if (infoDescription != null && infoDescription.length() > 0) {
		    		if (headingView != null)
		    			headingView.setVisibility(View.VISIBLE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.VISIBLE);
		    		if (textView != null) {
		    			textView.setText(infoDescription);
		    			textView.setVisibility(View.VISIBLE);
		    			ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
		    			// Posted so the scroll offset is applied after the text has been laid out.
		    			if (scrollView != null)
		    				scrollView.post(new ScrollPositionRestorer(this, scrollView));
		    		}
		    	} else {
		    		if (headingView != null)
		    			headingView.setVisibility(View.GONE);
		    		if (lineView != null)
		    			lineView.setVisibility(View.GONE);
		    		if (textView != null)
		    			textView.setVisibility(View.GONE);
		    	} 
			}
		} else if (id == 3) { // getting track info
				AudioItem item = pendingItem; 
				if (item != null) {
					boolean isLive = item.getType().isLiveStream();
					if (isLive) { 
						if (isNewHtml(item.getUri())) {
							pendingItem = item;
							MetadataListener listener = new MetadataListener(this, item);
							MetadataTask metadataTask = new MetadataTask(listener);
							infoTask = metadataTask;
							metadataTask.execute(item.getUri());
						} else {
							showTrackInfo(item, StreamMetadata.empty());
						}
					} else {
						pendingItem = item;
						FileInfoListener listener = new FileInfoListener(this, item);
						if (item.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
							infoTask = assetInfoTask;
							try {
				        		String assetName = item.getUri();
				        		String folder = (playlist != null) ? playlist.getFolder() : null;
								if (folder != null && !folder.equals(""))
									assetName = folder + "/" + assetName;
								AssetFileDescriptor afd = getAssets().openFd(assetName);
								assetInfoTask.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new TrackMetaResetRunnable(this, item));
								}
							}
						} else {
							FileInfoTask fileInfoTask = new FileInfoTask(listener);
							infoTask = fileInfoTask;
							fileInfoTask.execute(item.getUri());
						}
					}
				} else {					
					// Without a pending item, for example after a recreation that lost it, a
					// runnable is posted to handle the missing track.
					if (handler != null) {
						handler.post(new MissingTrackRunnable(this));
					}
				}
			}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem parentItem = menu.findItem(R.id.shuffle_mode);
		if (parentItem != null) {
			SubMenu shuffleMenu = parentItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode mode = getPlaylistModeSetting();
				int itemId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(itemId);
				if (item != null)
					item.setChecked(true);
			}
		}
		parentItem = menu.findItem(R.id.repeat_mode);
		if (parentItem != null) {
			SubMenu repeatMenu = parentItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatModeSetting();
				int itemId;
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = repeatMenu.findItem(itemId);
				if (item != null)
					item.setChecked(true);
			}
		}
		return (super.onPrepareOptionsMenu(menu));
	}
	
	/**
	 * For expandable playlists, a returning screen re-runs the expansion when the manager reports
	 * EXPANDED, or reloads with a one-day max age when it reports SAVED.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (expandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio93134_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);				
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * The restored list state is applied once and then cleared so later resumes keep the user's
	 * scroll.
	 */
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
		retaining = true;
		return (super.onRetainNonConfigurationInstance());
	}	
	
	/**
	 * Keys must match the ones read in onCreate; the pending item is written only when set, and
	 * onCreate reads its absence as null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingInfo);
		if (showingInfo && infoView != null) {
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", expandable);
		outState.putString("StatusText", statusText);
	}
		
	/**
	 * Binding and receiver registration are guarded so a repeated start does not bind or register
	 * twice; each step here has a matching undo in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        ActivityTracker.onStart(this); 
        ActionBarHelper.applyTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

	    if (!connected && !bindRequested) {
	    	bindRequested = true;
	    	Intent startIntent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START",
				null, this, AudioService.class);
	        startIntent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
	        bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    }
	    // Cache actions go through cacheService once its connection has set it.
	    if (!cacheServiceBound) {
	    	Intent cacheIntent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START",
				null, this, AudioCacheService.class);
	        bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
	        audioServiceFilter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
	        audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
	    }
		
	    if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
	    }

		if (playlistManagerReceiver == null) {
	        IntentFilter listManagerFilter = new IntentFilter(
	        	"com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    listManagerFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    listManagerFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    listManagerFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    listManagerFilter.addAction("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.ERROR");
		    listManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, listManagerFilter);
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}

		// Runs last so the controls reflect the service if it is already connected.
		updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving, then unbinds, unregisters
	 * each receiver and clears cached views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (expandable && !Audio93134_PlaylistManager.isSaving(this))
			savePlaylist();
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	    if (connected || bindRequested) {
			unbindService(serviceConnection);
			connected = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
        ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Audio93134 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Audio93134 activity = this.activity;
		}
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio93134 activity;
		
		public AudioServiceReceiver(Audio93134 activity) {
			this.activity = activity;
		}
		
		/**
		 * Broadcasts are ignored unless this screen's playlist is the one the service plays. A
		 * missing or unknown state name makes valueOf throw IllegalArgumentException. After any
		 * state change the adapter is told to redraw its rows.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isCurrentPlaylistActive()) {
				if ("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.STATE");
					intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
					switch (PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (activity.service != null)
							activity.setTrackTitle(activity.service.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						if (activity.progressIndicator != null && activity.currentTimeView != null) {
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressIndicator != null && activity.currentTimeView != null) {
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressIndicator != null) 
							activity.progressIndicator.startBlinking();
						break;
					case Stopped:
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressIndicator != null && activity.currentTimeView != null) {
							activity.progressIndicator.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// Clear the title unless it already shows the no-track notice.
						if (activity.statusText != null 
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					default:
						break;
					}
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.teldelor.ihab.tawfiq01.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Empty text becomes the no-track notice; while the service is stopped, other
					// text is blanked unless the title already shows that notice.
					String text = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.NOW_PLAYING_TEXT");
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else if (activity.service != null 
					&& activity.service.getState() == PlaybackState.Stopped
					&& activity.statusText != null 
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Clear the title unless it already shows the no-track notice.
						text = "";
					}
					activity.setTrackTitle(text);
				} else if ("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.teldelor.ihab.tawfiq01.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						activity.setTrackTitle(errorMessage);
				}
			}
		}

	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio93134 activity;
		
		public PlaylistManagerReceiver(Audio93134 activity) {
			this.activity = activity;
		}

		/**
		 * updatePlayer is worked out against the old playlist before it is replaced. LOADED and
		 * EXPANDED both install the manager's playlist with the stored modes, sync it with the
		 * service and rebind the list; only LOADED saves it again. EXPANDED and an expanding error
		 * hide the refresh progress, and NOT_LOADED starts an expansion.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean updatePlayer = false;
			String action = intent.getAction();
			if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				updatePlayer = activity.service != null && 
					(activity.service.getPlaylist() == null || 
					activity.service.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatModeSetting();
				PlaylistMode playlistMode = activity.getPlaylistModeSetting();
				Playlist loadedPlaylist = Audio93134_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistModeSetting());
					activity.updateRepeatIndicator(activity.getRepeatModeSetting());
					activity.savePlaylist();
					if (updatePlayer) {
						activity.service.setPlaylist(activity.playlist);
						activity.service.refresh();
					}
					activity.updateSeekBar();
					if (activity.service != null) {
				    	if (activity.isCurrentPlaylistActive()) {
				    		PlaybackState state = activity.service.getState();
				    		if (state == PlaybackState.Paused) {
								if (activity.progressIndicator != null) 
									activity.progressIndicator.startBlinking();
				    		}
				    	}
					}
				}
			} else if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				updatePlayer = activity.service != null && 
					(activity.service.getPlaylist() == null || 
					activity.service.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatModeSetting();
				PlaylistMode playlistMode = activity.getPlaylistModeSetting();
				Playlist loadedPlaylist = Audio93134_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistModeSetting());
					activity.updateRepeatIndicator(activity.getRepeatModeSetting());
					if (updatePlayer) {
						activity.service.setPlaylist(activity.playlist);
						activity.service.refresh();
					}
				}
				activity.hideRefreshProgress();
			} else if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.teldelor.ihab.tawfiq01.Audio93134.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.STATUS");
				if (status != null) {
					// An unknown status name makes valueOf throw IllegalArgumentException; only
					// ERROR_EXPANDING has an effect.
					PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps) {
					case ERROR_EXPANDING: 
						activity.hideRefreshProgress();
						break;
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio93134 activity;
		
		public SetRingtoneReceiver(Audio93134 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
