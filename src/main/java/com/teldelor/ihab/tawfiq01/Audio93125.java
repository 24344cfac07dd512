/*
 * Shows a fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives a bound AudioService and AudioCacheService. onCreate builds the controls
 * and either asks the playlist manager service for a saved expanded playlist or builds the list
 * straight from resource arrays; onStart binds the services and registers four receivers, and
 * onStop undoes both, so bindings and receivers live only between those calls. Service results
 * arrive as broadcasts to the receiver classes, which call back into the package-visible fields
 * and methods here. Shuffle and repeat choices persist in shared preferences and are reapplied to
 * every adopted playlist, and a long-press menu offers ringtone, share and track info actions.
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

/**
 * Audio track list with player controls.
 */
public class Audio93125 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_PROGRESS = 3;

	/**
	 * -1 marks an unset theme; the value is handed to every ActionBarHelper theme and title call.
	 */
	int themeIndex = -1;

	static boolean debugFlag = true;
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

	//member widgets
	private ImageView backgroundImage;
	private View trackInfoView;
	private TextView trackTitleView;
	/**
	 * Package-visible, like seekBar and progressTimer, so AudioServiceReceiver can reset the clock
	 * and stop its blinking.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private MenuItem refreshMenuItem;

	//member runnables and threads
	private CacheStateRefreshTask trackInfoTask;

	//instance state fields
	Playlist playlist;
	/**
	 * Scroll state captured in onSaveInstanceState or restored by onRestoreInstanceState; onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * True while the track info dialog is up; saved with the instance state and used by
	 * onPrepareDialog to decide whether to fill the dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists, so
	 * onCreateOptionsMenu can show the spinner once the item is built.
	 */
	private boolean progressPending;
	/**
	 * Whether the playlist comes from the manager's load and expand cycle rather than straight
	 * from resources; onRestart and onStop act only when it is true.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True only on a fresh start; updatePlaylistView uses it to try auto-play once and clears it
	 * after a call that finds both the playlist and the service.
	 */
	boolean initialLoad;
	
	//saved instance state fields for track info dialog
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	//internal state
	AudioItem pendingItem;
	/**
	 * The running info fetch, kept so onDestroy can cancel it; showTrackInfo and a failed asset
	 * open clear it.
	 */
	CancellableTask pendingTask;
	/**
	 * A live stream whose URI equals this value skips the metadata fetch in onPrepareDialog;
	 * volatile so a write from any thread is seen by the UI thread.
	 */
	volatile String lastBad7Html;
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * Last text passed to setTrackTitle; saved with the instance state and compared with the
	 * no-track string by the service receiver.
	 */
	String statusText;
	private Toast toast = null;
	DownloadTask playlistTask;
	boolean blinkVisible = false;
	private boolean retainingConfig;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only when it is
	 * true.
	 */
	boolean cacheServiceBound;
	boolean connected = false;
	/**
	 * Together with connected, keeps onStart and playTrack from issuing a second audio bind;
	 * onStop clears both after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches for the context menu and share action; all start true and nothing in this
	 * class changes them.
	 */
	private boolean alarmEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Added to list positions to get playlist indexes; it stays 0, so each row maps to the track
	 * at the same index.
	 */
	private int indexOffset = 0;

	//broadcast receivers
	private Audio93125$PlaylistManagerReceiver playlistReceiver;
	private Audio93125$AudioServiceReceiver audioReceiver;
	private Audio93125$SetRingtoneReceiver ringtoneReceiver;
	private Audio93125$AudioCacheServiceReceiver cacheReceiver;
	
	//service connections
	private ServiceConnection audioConnection = new SecondaryPlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new SecondaryCacheServiceConnection(this);
	/**
	 * Null until a service connection supplies it and again after onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;

	//other fields
	ProgressIndicator progressTimer = new ProgressIndicator(new SecondaryBlinkRunnable(this));
	SeekBar seekBar;
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new PlayerProgressUpdater(this);

	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		//set up the player controls
		//start by inflating the part of the layout that holds the controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                // try setting the color for the inflated layout
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                    	trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Use default
                    }
                }
            }
        }

		// The buttons are cached in fields; updatePlayPauseButtons looks them up the same way if
		// they are still null.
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
		View temp = findViewById(R.id.prev);
		if (temp != null) {
			temp.setOnClickListener(this);
		}
		temp = findViewById(R.id.next);
		if (temp != null) {
			temp.setOnClickListener(this);
		}
		temp = findViewById(R.id.indicator_shuffle_box); //the whole box - easier to click on
		if (temp != null) {
			temp.setOnClickListener(this);
		}
		temp = findViewById(R.id.indicator_repeat_box); //likewise
		if (temp != null) {
			temp.setOnClickListener(this);
		}
		
		// Read only when still unset, so a theme index assigned before onCreate survives.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			boolean showUpAsBack = themeHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(ab, false, showUpAsBack);
			ActionBarHelper.applyTheme(this, ab, themeIndex);
		}
		
		ListView lv = getListView();
		// A long press on a row then calls onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {        	
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio93125_background_image);
        }
        View overlay = findViewById(R.id.background_frosting);
        if (overlay != null) {
        	overlay.setBackgroundColor(0x7F333333);
        }
        
		//if we get this Bundle, we must have been killed in the background and restored
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// An info dialog that was open or loading before recreation counts as pending, which
			// later changes the maximum age passed to loadPlaylist.
			trackInfoPending = (pendingItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restoring the title before the service reconnects keeps the last text on screen.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //restore the progress animation if we have one
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		initialLoad = (savedInstanceState == null);

		// When the manager is idle, an expandable playlist is requested from the saved file and
		// any other is built at once from the resource arrays; when it is busy, only the flags and
		// spinner are restored and the result is picked up by the playlist receiver.
		if (!Audio93125_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio93125_track_types, R.array.Audio93125_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A saved playlist is accepted up to one day old; with a track info dialog open or
				// pending, 0 is passed instead.
				long maxAgeMilliseconds = (!showingTrackInfo && !trackInfoPending) ? DateUtils.DAY_IN_MILLIS : 0;
				loadPlaylist(maxAgeMilliseconds);
			}
			else
			{
				// Non-expandable playlists are built synchronously with the stored modes and bound
				// right away, and no refresh action is offered.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
							.setName("Audio93125/playlist_523889_532887_93125")
							.setTracks(this, R.array.Audio93125_track_files, R.array.Audio93125_track_titles, R.array.Audio93125_track_descriptions, R.array.Audio93125_track_types)
							.setLoadMode(LoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setOwner(getClass().getName())
							.build();
				updatePlaylistView(lv);
			}
		} else {
			// After recreation these flags already came from the bundle, so they are only
			// recomputed on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio93125_track_types, R.array.Audio93125_track_files);
				needRefreshAction = playlistExpandable;
			}
			//if the playlist manager is still working, show the progress bar
			if (Audio93125_PlaylistManager.isExpanding(this)) { 
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		{
			LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
			ActivityTracker.onCreate(this, layout);
		}
		WindowHelper.setup(this);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		if (disp != null) lastRotation = disp.getRotation();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the activity's playlist to the service first, so it takes over from any
			// other list the service held; the index sent is the playlist's current index, or 0
			// with no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist, which
				// also guarantees audioService is set; otherwise they move the local current index
				// and redraw the rows without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The mode read here comes from preferences, so the toggle follows the stored
				// choice rather than the playlist object.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. With a service track it uses the now-playing text
	 * when that is real text, plus the current item's URI; without one it uses the label of the
	 * playlist's current item; if the text is still empty, the activity title is used. Example:
	 * now playing "Song" with URI u gives listening_to("Song"), a space, then u.
	 */
	private Intent createShareIntent() {
		//we're listening to some specific track.  if we can get a decent title, use it
		String trackInfo = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasUri()) {
				if (trackInfo.length() > 0) trackInfo += " ";
				trackInfo += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackInfo = buildTrackLabel(playlist.getCurrentItem());
		}
		
		if (trackInfo.length() == 0) trackInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return sendIntent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets its intent once, when the menu is built, so the shared text
		// reflects the track at that moment.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null) {
        			shareProvider.setShareHistoryFileName("share_history.xml");
        			shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh is kept only for expandable playlists, and its item is remembered so
		// showRefreshProgress can swap in the spinner.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				//the progress was requested before the menu item existed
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Items not handled here go to ActionBarHelper and then to the superclass. The shuffle
		// items leave handled false, so after switching the mode they are also offered to
		// ActionBarHelper.
		switch (item.getItemId()) {
	    	case R.id.stop: {
	    		if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(intent);
	    		}
	    		handled = true;
	    		break;
	    	}
			case R.id.refresh: {
				// The list position is saved first so updatePlaylistView can restore it when the
				// expanded playlist comes back.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
	    	case R.id.repeat_mode_off: {
	    		// Without a playlist the repeat items change nothing and are passed on as
	    		// unhandled.
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
	    		}
	    		break;
	    	}
	    	case R.id.repeat_mode_single: {
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
	    		}
	    		break;
	    	}
	    	case R.id.repeat_mode_all: {
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
	    		}
	    		break;
	    	}
	    	case R.id.goto_current_track: {
	    		// Jumping needs the service to be playing this playlist at a valid index;
	    		// otherwise a toast says there is no current track.
	    		if (playlist != null && audioService != null && isPlayingPlaylist()
	    				&& playlist.isValidIndex(playlist.getCurrentIndex())) {
	    			getListView().setSelection(playlist.getCurrentIndex());
	    			handled = true;
	    			break;
	    		}
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		handled = true;
	    		break;
	    	}
		}
		
		if (handled == false) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu items matching the stored modes are checked; an
		// unknown repeat mode checks the off item.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Hand the playlist to the playlist manager service to be expanded
	 */
	final void expandPlaylist() {
		PlaylistExpander expander = new PlaylistExpander(this);
		Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio93125_PlaylistManager.class);
		// The playlist is built with name, modes and owner but without the resource tracks; it is
		// published as the manager's current playlist, and the EXPAND intent carries the resource
		// array ids, the JSON file name and the save-after-expanding flag.
		Playlist temp = expander
				.setName("Audio93125/playlist_523889_532887_93125")
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		
		if (temp != null) {
			Audio93125_PlaylistManager.setCurrentPlaylist(temp);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio93125_track_files);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio93125_track_titles);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio93125_track_descriptions);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio93125_track_types);
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93125_playlist.json");
			intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the playlist receiver hides it on PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING error, or onStop hides it.
			showRefreshProgress();
		}
		else {
            // With no playlist built, the existing list is rebound so the view still shows its
            // current content.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
		}
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager for the saved JSON playlist no older than maxAgeMillis; the playlist
		// receiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.action.LOAD", null, this, Audio93125_PlaylistManager.class);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93125_playlist.json");
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Hand the current playlist to the playlist manager service to be saved
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.action.SAVE", null, this, Audio93125_PlaylistManager.class);
		intent.putExtra("com.teldelor.ihab.tawfiq01.PlaylistManager.extra.FILENAME", "Audio93125_playlist.json");
		// The playlist goes through the manager's static current playlist before the SAVE intent
		// is sent, since the intent carries only the file name.
		Audio93125_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Bind the playlist to the list view and restore the list position
	 * @param lv
	 */
	void updatePlaylistView(ListView lv) {
		if (lv != null) {
			// The adapter is created once and afterwards only given the new playlist, so the
			// ListView keeps the same adapter instance.
			if (getListAdapter() == null) {
				PlaylistAdapter browseListAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio93125);
				setListAdapter(browseListAdapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll saved by saveListPosition; with nothing saved it goes to row 0
			// at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-play is tried only on a fresh start; initialLoad stays true until a call finds
			// both the playlist and the service, so an early call before the service connects does
			// not use it up.
			if (initialLoad && (playlist != null) && (audioService != null)) {
				boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
				
				boolean wantsAutoPlay = audioService.shouldAutoplay();
				// Plays track 0 when auto-play was requested, or when the service should autoplay
				// a playlist that is not this one.
				if (wantsAutoPlay || (audioService.shouldAutoplayNewPlaylist() && !playlistIsActive)) {
					playTrack(0);
				}
				
				initialLoad = false;
			}
		}
	}

	/**
	 * Bring the service's playlist in line with the given playlist and hand it to the service
	 * @param newPlaylist
	 */
	void syncPlaylist(Playlist newPlaylist) {
		// Aligns newPlaylist with the service before handing it over. If the service's list is not
		// the activity's current object and is a different playlist altogether, the method returns
		// without touching the service. If it is the same playlist, the service's index is reused
		// while it still points at the service's current item; otherwise that item is searched in
		// newPlaylist, first as an item and then by URI.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.reset();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service index is 4 but the playing item now sits at 7 in
					// newPlaylist, so newPlaylist's index becomes 7; an item found nowhere gives
					// -1 and leaves the index unchanged.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Whenever the service had a playlist, the new list takes over its playback state.
				newPlaylist.setState(audioService.getState());
			}
			// Also reached when the service had no playlist, which then simply receives
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Start playing the track at the given position
	 * @param index
	 */
	void playTrack(int index) {
		// The local index moves even without a service; the adapter must already be set, since the
		// item is read from it.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.teldelor.ihab.tawfiq01.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar reset the title from the
			// service's now-playing text.
			trackTitleView = null;
			// If the service is not bound yet, the play intent is also used to bind; otherwise the
			// seek bar is rebuilt for the new track.
			if (!connected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Called when we leave the activity. Save off state.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position and playlist state are written on every pause so a later
		// updatePlaylistView can restore them.
		saveListPosition();
		retainingConfig = false;
	}
	
    /**
     * Save the list position and the playlist state to the preferences
     */
    void saveListPosition() {
		// Stores the first visible row and its pixel offset from the top; for example row 12
		// scrolled 30 px under the top edge stores listIndex 12 and listTop -30, and an empty list
		// stores 0 and 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				editor.commit();
			}
		}
    }
    
    /**
     * Generic builder method for track label to be displayed to the user.
     * @param item
     * @return
     */
	private String buildTrackLabel(AudioItem item) {
		// Formats "title (album, artist, year) uri" from the non-empty parts and wraps it in the
		// listening_to string. For example title T, artist A, year Y and no album give "T (A, Y)",
		// followed by the URI if the item has one. Without a title only the URI is used, and with
		// no item the argument is empty.
		String currentTitle = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				currentTitle = title; //default
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				if (hasAlbum || hasArtist || hasYear) {
					currentTitle += " (";
					
					if (hasAlbum) {
						currentTitle += album;
						if (hasArtist) currentTitle += ", " + artist;
						if (hasYear) currentTitle += ", " + year;
					}
					else {
						if (hasArtist) {
							currentTitle += artist;
							if (hasYear) currentTitle += ", " + year;
						}
						else if (hasYear) {
							currentTitle += year;
						}
					}
					
					currentTitle += ")";
				}
				
				if (item.hasUri()) {
					if (currentTitle.length() > 0) currentTitle = currentTitle + " ";
					currentTitle += item.getUri();
				}
			}
			else {
				title = item.getUri();
				currentTitle = "";
				if ((title != null) && (title.length() > 0)) {
					currentTitle = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, currentTitle);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// The pending info fetch is cancelled and the background image's drawables are released
		// with the activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// indexOffset is 0, so the row position is the playlist index; a negative result is
		// ignored.
		int index = indexOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status expands again and a SAVED
		// status reloads the saved file up to one day old, while any other status leaves the
		// current list.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio93125_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved scroll is applied once and then dropped, so later resumes keep the user's own
		// scroll.
		if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// pendingItem is written only when set, matching onCreate, which treats a missing entry as
		// no pending fetch.
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is shown; otherwise no scroll entry
		// is written and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null){
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Bind to the audio service and register the broadcast receivers
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.applyTheme(getSupportActionBar(), this.themeIndex);
			
		//the player type can change in the preference screen
		playbackType = PodcastPreferences.getPlayerType(this);
		
		// bindRequested blocks a second bind while the first is still connecting; BIND_AUTO_CREATE
		// creates the service if it is not running.
		if (!connected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.teldelor.ihab.tawfiq01.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.ihab.tawfiq01.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Cache actions go through cacheService once its connection has set it.
		if (!cacheServiceBound) {
			bindService(new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters and nulls it, so a stop and start pair leaves one registration of each.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.ihab.tawfiq01.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio93125$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}	
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio93125$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.ihab.tawfiq01.Audio93125.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio93125$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.DELETED");
			filter.addAction("com.teldelor.ihab.tawfiq01.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio93125$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		// The seek bar is rebuilt on every start; without a service playing this playlist it is
		// only disabled.
		updateSeekBar();
	}

	/**
	 * Unbind from the service and unregister the receivers
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			//save the current state of the playlist so we have a cache to resume from next time
			if (!Audio93125_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		 // Unbinds after a completed or still pending connection. Clearing bindRequested lets the
		 // next onStart bind again.
		 if (connected || bindRequested) {
			 unbindService(audioConnection);
			 connected = false;
			 bindRequested = false;
		 }
		 if (cacheServiceBound) {
			 unbindService(cacheConnection);
			 cacheServiceBound = false;
		 }

		 if (audioReceiver != null) {
			 unregisterReceiver(audioReceiver);
			 audioReceiver = null;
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
		 // Cached views are dropped so the next updateSeekBar and setTrackTitle look them up
		 // again.
		 trackTitleView = null;
		 seekBar = null;

		 // Hiding the spinner also clears progressPending.
		 hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	void showRefreshProgress() {
		// With the refresh item present, the spinner layout replaces it now; otherwise the request
		// waits in progressPending for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			//if the menu item hasn't been created yet, make a note of the fact that we want to show the progress bar
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared in both cases, so a hide also cancels a spinner requested before the menu
		// existed.
		progressPending = false;
	}

	/**
	 * Set up the seek bar and the time displays from the service state
	 */
	final void updateSeekBar() {
		// The seek bar is looked up on every call. With the service playing this playlist and
		// holding a track, the bar's maximum is the duration and its progress the position; a
		// position of -1 resets the bar to 0 and both -1 values show as 0:00. The bar is disabled
		// when the service is missing or plays another playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// While playing, progressUpdater is posted one second later on the seek
						// bar's message queue.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Show either the pause or the play button
	 * @param playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when playing and the service plays this playlist; in every other
		// case play is shown, so exactly one of the two is visible when both exist.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	final void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so the text can still be saved and
		// restored.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * True if the service is playing our playlist
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * True if a cached copy of the given file exists
	 */
	boolean isCached(String uri) {
		// A null or empty URI or an unbound cache service gives false; otherwise the file at the
		// service's path for the URI must exist.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    default:
	        super.onActivityResult(requestCode, resultCode, data);
	        break;
	    }
	}
	
	/**
	 * Set the mode for the playlist
	 * @param mode
	 * @param message
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The local playlist is reshuffled on switching to SHUFFLE; the service's list is shuffled
		// only when its order differs from the local one or there is no local list, so a list
		// already in the local order is left as it is.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!audioServicePlaylist.hasSameOrder(playlist)) {
						audioServicePlaylist.shuffle();
					}
				}
				else {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Stored under PLAYLIST_MODE in the AudioActivity preferences, which getPlaylistMode reads
		// back.
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("PLAYLIST_MODE", mode.name());
				e.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) showToast(message);
	}
	
	/**
	 * Update the indicator that shows whether shuffle is on
	 * @param playlistMode
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorView != null) {
			switch (playlistMode) {
				case SHUFFLE: {
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}
				case SEQUENTIAL:
				default: {
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// The stored value wins, defaulting to SEQUENTIAL when absent, so the playlist and
			// service fallbacks are reached only if no preferences object is returned; a stored
			// name that is not a PlaylistMode makes valueOf throw.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Set the loop mode (off, single, or all tracks)
	 * @param loopMode
	 * @param message
	 */
	private void setRepeatMode(RepeatMode loopMode, String message) {
		// Unlike shuffle, repeat is set on the service itself; the local playlist and the
		// REPEAT_MODE preference are updated too.
		if (audioService != null) {
			audioService.setRepeatMode(loopMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(loopMode);
		}
		updateRepeatIndicator(loopMode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", loopMode.name());
				e.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) showToast(message);
	}
	
	/**
	 * Update the loop mode indicator
	 * @param loopMode
	 */
	void updateRepeatIndicator(RepeatMode loopMode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorView != null) {
			switch (loopMode) {
				case OFF: {
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				case ONE_TRACK: {
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
				case ALL_TRACKS: {
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
				default: {
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode loopMode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.ihab.tawfiq01.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// As with the playlist mode, the stored value wins and defaults to OFF, and an unknown
			// stored name makes valueOf throw.
			loopMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (loopMode == null) {
			if (playlist != null) {
				loopMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				loopMode = audioService.getRepeatMode();
			}
			else {
				loopMode = RepeatMode.OFF;
			}
		}
		return loopMode;
	}
	
	/**
	 * Callback that is invoked when a context menu item is selected
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		if (item.getItemId() != -1) {
			AudioItem audioItem;
			// The menu item id carries the row position and the group id the action;
			// onCreateContextMenu here adds only groups 1 to 4 and 6.
			int position = item.getItemId() + indexOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				}
				case 4: {
					if (shareEnabled) {
		    			Intent sendIntent = null;
		    			if (playlist != null) {
		    				audioItem = playlist.getItem(position);
		    				if (audioItem != null) {
								String trackInfo = buildTrackLabel(audioItem);
		    					
		    					// An item with neither title nor URI gives the bare listening_to
		    					// text, which is replaced by one naming the activity title.
		    					if (trackInfo.equals(getString(R.string.listening_to, ""))) trackInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		    				
								sendIntent = new Intent(Intent.ACTION_SEND);
		    				    sendIntent.setType("text/plain");
		    				    sendIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		    				}
		    				else {
	    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    				}
		    			}
		    			else {
		    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    			}
		    			if (sendIntent != null) startActivity(sendIntent);
					}
					handled = true;
					break;
				}
				case 6: {
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// The item is stored before showDialog so onPrepareDialog can start
							// fetching its info.
							pendingItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO_PROGRESS);
						}
					}
					handled = true;
					break;
				}
				case 11: {
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Downloads only cacheable items that are not live streams; with the
							// cache service bound the call goes straight to it, otherwise the
							// service is started with a DOWNLOAD intent. Groups 11 and 12 differ
							// only in the last argument and the AUTOPLAY extra.
							if (audioItem.isCacheable()) {
								if (!audioItem.getType().isLiveStream()) {
									if (cacheService != null) {
						    			cacheService.startDownload(audioItem.getUri(), false, true);
									}
									else {
										//the cache service isn't connected, so start it with the request
						    			Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
				    					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", true);
						    			startService(intent);
									}
								}
							}
						}
					}
					handled = true;
					break;
				}
				case 12: {
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioItem.isCacheable()) {
								if (!audioItem.getType().isLiveStream()) {
									if (cacheService != null) {
						    			cacheService.startDownload(audioItem.getUri(), false, false);
									}
									else {
										//the cache service isn't connected, so start it with the request
						    			Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
				    					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
						    			startService(intent);
									}
								}
							}
						}
					}
					handled = true;
					break;
				}
				case 13: {
					if (playlist != null) {
						if (cacheService != null) {
							audioItem = playlist.getItem(position);
							if (audioItem != null) {
								cacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					handled = true;
					break;
				}
				case 14: {
					playTrack(position);
					handled = true;
					break;
				}
				case 15: {
					playTrack(position);
					handled = true;
					break;
				}
				case 16: {
					// Pause and stop act only when the row is the service's current track on this
					// playlist; other rows do nothing.
					if (audioService != null && playlist != null) {
						boolean useService = false;
						useService = playlist.isSamePlaylist(audioService.getPlaylist());
						if (useService) {
							useService = playlist.isCurrentIndex(position);
						}
						if (useService) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					handled = true;
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						boolean useService = false;
						useService = playlist.isSamePlaylist(audioService.getPlaylist());
						if (useService) {
							useService = playlist.isCurrentIndex(position);
						}
						if (useService) {
							audioService.refresh();
							audioService.setAutoPlay(false);
			    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    			startService(intent);
						}
					}
					handled = true;
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						boolean useService = false;
						// Rewinding resets the stored cache progress to 0 and, for the playing
						// track, also seeks the service to 0; the rows are redrawn only when one
						// of these happened.
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							useService = playlist.isCurrentIndex(position);
						}
	
						boolean changed;
						if (useService) {
							audioService.refresh();
							audioService.setAutoPlay(false);
			    			audioService.seekTo(0);
				    		if (cacheService != null) {
				    			cacheService.setProgress(playlist.getUri(position), 0);
				    		}
				    		changed = true;
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged(); //refresh
							}
						}
					}
					handled = true;
					break;
				}
				case 19: {
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Deleting follows the same pattern: a direct call when bound, a
							// DELETE intent otherwise.
							if (cacheService != null) {
								cacheService.deleteCache(audioItem.getUri());
							}
							else {
								//the cache service isn't connected, so start it with the request
				    			Intent intent = new Intent("com.teldelor.ihab.tawfiq01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI", audioItem.getUri());
		    					startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				default: {
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Called when a context menu (e.g., a long click) is requested - in this case, assemble the menu items and
	 * parameters
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem song;
		// Items get the raw row position as id, and onContextItemSelected adds indexOffset back;
		// rows outside the playlist get no entries, and the ringtone entry needs telephony.
		int position = info.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			song = playlist.getItem(position);
			if (song != null) {
				menu.setHeaderTitle(song.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE
		// reports none.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Start the service that sets the ringtone
	 * @param position
	 * @param ringtoneType
	 */
	private void setRingtone(int position, int ringtoneType) {
		// Needs mounted external storage; live streams, and ringtones on devices without
		// telephony, are refused with a toast, and otherwise SetRingtoneService gets the item, the
		// playlist folder and the sound type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)); 
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String message = getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Get a string that describes the given sound type
	 * @param ringtoneType
	 * @return
	 */
	private String getTypeName(int ringtoneType) {
		String description = null;
		// Any type other than the three RingtoneManager types throws, so callers must pass one of
		// them.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION: {
				description = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				description = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: {
				description = getString(R.string.ringtone);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return description;
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One Toast is created lazily and reused; each call replaces its text and shows it
			// again.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal;
		switch (id) {
			case DIALOG_GETTING_TRACK_INFO_PROGRESS: {
				ProgressDialog dialog = new ProgressDialog(Audio93125.this);
				retVal = dialog;
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new PlayerLoadCancelListener(this));
				break;
			}
			case DIALOG_TRACK_INFO: {
				int layout = R.layout.audio_track_info;
				LayoutInflater inflater = LayoutInflater.from(Audio93125.this);
				// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields
				// and scroll view.
				trackInfoView = inflater.inflate(layout, null);
				retVal = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PlayerDismissListener(this))
				.setOnCancelListener(new PlayerCancelListener(this))
				.create();
				break;
			}
			case DIALOG_ABOUT: {
				retVal = AboutDialogFactory.createAboutDialog(Audio93125.this);
				break;
			}
			default: {
				retVal = super.onCreateDialog(id);
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Called immediately before the dialog is displayed on the screen.  We can use this to set up the dialog post-creation,
	 * but before the actual display step.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The info dialog is filled only while showingTrackInfo is set. Each optional field's
			// heading, line and text are shown together when the value is non-empty and hidden
			// together otherwise, and an empty title shows the track_has_no_title string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					}
					else {
						String s = getString(R.string.track_has_no_title);
						titleView.setText(s);
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistView != null) artistView.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumView != null) albumView.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearView != null) yearView.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							//the scroll has to be posted, otherwise it doesn't take hold
							PlayerScrollTask r = new PlayerScrollTask(this, sv);
							sv.post(r);
						}
					}
				}
				else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionView != null) descriptionView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO_PROGRESS) {
			// The pending item picks a fetcher: a live stream whose URI differs from lastBad7Html
			// uses MetadataTask and any other live stream gets empty metadata at once; assets are
			// opened relative to the playlist folder, and other items use FileInfoTask. Each task
			// is stored in pendingTask so onDestroy can cancel it.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						PlayerTrackListener trackInfoListener = new PlayerTrackListener(this, item);
						MetadataTask task = new MetadataTask(trackInfoListener);
						pendingTask = task;
						task.execute(item.getUri());	
					}
					else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					PlayerInfoListener trackInfoListener = new PlayerInfoListener(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(trackInfoListener);
						pendingTask = task;
						try {
							String fullPath = item.getUri();
							String folderPath = (playlist != null) ? playlist.getFolder() : null;
							if ((folderPath != null) && (!"".equals(folderPath))) {
								// Example: folder "audio" and URI "a.mp3" give the asset path
								// "audio/a.mp3"; a null or empty folder leaves the URI unchanged.
								fullPath = folderPath + "/" + fullPath;
							}
							AssetFileDescriptor assetDesc = getAssets().openFd(fullPath);
							task.execute(assetDesc);
						} catch (IOException e) {
							// When the asset cannot be opened, the pending state is cleared and
							// PlayerTrackSetupTask is posted to the UI thread with the item.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) handler.post(new PlayerTrackSetupTask(this, item));
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(trackInfoListener);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item, PlayerTrackInfoToast is posted instead of starting a
				// fetch.
				if (handler != null) handler.post(new PlayerTrackInfoToast(this));
			}
		}
	}

	/**
	 * Clear the pending request and show the track info on the UI thread
	 * @param item
	 * @param streamMetadata
	 */
	void showTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
		// Clearing the pending fields first means a later onSaveInstanceState no longer records a
		// fetch in progress.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) handler.post(new PrepareTrackSecondaryRunnable(this, item, streamMetadata));
	}

	/**
	 * Fill the track info fields from the item and the stream metadata
	 * @param item
	 * @param streamMetadata
	 */
	void setTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
		// With real metadata the title gains the stream's song title after a blank line, and the
		// shoutcast text lists the status (online when non-zero), current and unique listeners,
		// peak, maximum and bitrate, one per line. Artist, album and year are always emptied, and
		// the description comes from the item.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// getSongTitle must not return null here, since its length is read.
			if (streamMetadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + streamMetadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamMetadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamMetadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamMetadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**************** SPECIAL HTML BEHAVIOR CODE FOR CERTAIN SHOUTCAST URLS ********************/
	boolean isNewHtml(String s) {
		// True for any non-null URI while lastBad7Html is null, otherwise for any URI that differs
		// from it; a null URI gives false.
		return (s != null) && (lastBad7Html == null || !s.equals(lastBad7Html));
	}

}
