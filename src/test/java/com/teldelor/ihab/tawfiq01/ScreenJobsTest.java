/*
 * Runs one set of UI and playback checks against each playlist screen listed in screens(). Each
 * screen is opened the way a user would open it: through the launcher list, with the activity
 * built from the launcher's own intent. Robolectric neither delivers started services nor runs the
 * queued AsyncTasks here, so pump() stands in for Android. It idles the main looper, hands
 * AudioService and playlist-manager intents to their services, keeps any other service intent for
 * the test to inspect, and runs queued background jobs. All tests share one AudioService from
 * StartApp.host(), and the expected values come from each screen's title and type string arrays.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Each playlist screen's jobs, run as the launcher opens the screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * The "{0}" name labels each run with its screen string, so a failure shows which screen it
     * came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio93114"}, {"Audio93115"}, {"Audio93116"}, {"Audio93118"}, {"Audio93120"}, {"Audio93121"}, {"Audio93122"}, {"Audio93125"}, {"Audio93133"}, {"Audio93134"}});
    }


    /**
     * The screen name under test; it is both a launcher entry and the prefix of that screen's
     * resource arrays and preferences file.
     */
    private final String screen;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTask work queued through setUp's executor override; none of it runs until pump() drains
     * the list, which lets a test see the state before a job finishes.
     */
    private final List<Runnable> backgroundJobs = new ArrayList<>();
    /**
     * Started-service intents that pump() does not run itself, kept in start order so a test can
     * take the newest off the end.
     */
    private final List<Intent> otherServices = new ArrayList<>();
    /**
     * The single AudioService built by StartApp.host(); open() does not replace it, so it survives
     * the activity being destroyed and reopened.
     */
    private AudioService service;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Row titles in list order; types holds one type per row at the same index, and the tests use
     * that index as the row position of the first "feed" or "stream" entry.
     */
    private List<String> titles;
    private List<String> types;

    public ScreenJobsTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        // Every asset descriptor is one data source, which has a duration of 65 s and an artist tag.
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");
        // Routing every AsyncTask into the list keeps background work from running until pump(),
        // so a test can act between a job being queued and its result.
        ShadowPausedAsyncTask.overrideExecutor(backgroundJobs::add);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // host() must run before open(), because the screen binds its services while it is created
        // and the bind targets are registered there.
        service = StartApp.host();
        titles = Arrays.asList(array("_track_titles"));
        types = Arrays.asList(array("_track_types"));
        open();
    }

    private String[] array(String suffix) {
        // getIdentifier looks the array up by name, for example the screen plus "_track_titles";
        // it returns 0 when no such array exists, and getStringArray then throws
        // Resources.NotFoundException, failing setUp for that screen.
        return app.getResources().getStringArray(app.getResources().getIdentifier(screen + suffix, "array", app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    private void open() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The clicked row is the screen's index in the launcher's array, so the click relies on
        // the launcher list following that array's order.
        int position = Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_screens)).indexOf(screen);
        shadowOf(launcher.getListView()).performItemClick(position);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The activity class is read from the launcher's intent rather than named here, and
        // setup() takes it through create, start and resume with that intent, so it sees the same
        // extras as a real launch.
        controller = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        activity = controller.get();
        // Pumping right after setup lets service binds, playlist loading and any list expansion
        // finish before a test looks at the screen.
        pump();
    }

    /** Runs the main looper, the commands sent to AudioService and the background tasks until all is quiet. */
    private void pump() {
        // Ten rounds of 100 ms give one simulated second. Repeating matters because a background
        // job or a service command can post new looper work or start further services, which the
        // next round picks up.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                if (name.equals(AudioService.class.getName())) {
                    // Commands go straight to the shared instance with start id 1, rather than to
                    // a new AudioService for each intent.
                    service.onStartCommand(started, 0, 1);
                } else if (name.endsWith("_PlaylistManager")) {
                    // An expandable screen's list is loaded, expanded and saved by its playlist manager.
                    try {
                        // Each intent gets a fresh IntentService, which handles it synchronously
                        // on the test thread.
                        Robolectric.buildIntentService(Class.forName(name).asSubclass(IntentService.class), started).create().handleIntent();
                    } catch (ClassNotFoundException e) {
                        // A name that ends like a playlist manager but cannot be loaded fails the
                        // test at once.
                        throw new AssertionError(e);
                    }
                } else {
                    otherServices.add(started);
                }
            }
            while (!backgroundJobs.isEmpty()) {
                // Jobs run first in, first out. A job queued while another is running is taken in
                // the same drain, because the loop checks the list again after each job.
                backgroundJobs.remove(0).run();
            }
        }
    }

    private ListView list() {
        // This works only for screens whose activity is a ListActivity; the cast fails otherwise.
        return ((ListActivity) activity).getListView();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        pump();
    }

    private MenuBuilder menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        // Feature id 0 is the options panel, so this runs the activity's menu creation and then
        // its prepare step, which sets the checked and visible state the tests read.
        activity.onCreatePanelMenu(0, menu);
        activity.onPreparePanel(0, null, menu);
        return menu;
    }

    private void select(MenuBuilder menu, int id) {
        activity.onMenuItemSelected(0, menu.findItem(id));
        pump();
    }

    /** Picks the context menu entry titled titleId on row position; false when the menu lacks it. */
    private boolean contextItem(int position, int titleId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu info carries the row as both position and id, with no target view, and that is
        // all the context handlers get to identify the row.
        activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Entries are matched by their displayed title, not by item id, so the lookup follows
            // the string resource.
            if (item.getTitle().toString().equals(activity.getString(titleId))) {
                // The result is the handler's own return value, so true also means the activity
                // claimed the item.
                return activity.onContextItemSelected(item);
            }
        }
        return false;
    }

    private void assertIcon(int viewId, int drawableId) {
        // Two getDrawable calls give distinct Drawable objects, but drawables loaded from the same
        // resource share a ConstantState, so comparing those shows which image a view holds.
        assertEquals(activity.getResources().getDrawable(drawableId).getConstantState(),
                ((ImageView) activity.findViewById(viewId)).getDrawable().getConstantState());
    }

    @Test
    public void listShowsTheShippedTracks() {
        // A feed entry expands into the feed's two episodes.
        assertEquals(titles.size() + (types.contains("feed") ? 1 : 0), list().getAdapter().getCount());
        // getView is called for row 1 with no recycled view, so the row is inflated and bound
        // fresh from the adapter.
        assertEquals(titles.get(1), text(list().getAdapter().getView(1, null, list()), R.id.row_title));
    }

    @Test
    public void tappingATrackPlaysIt() {
        shadowOf(list()).performItemClick(1);
        pump();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(titles.get(1), service.getCurrentItem().getTitle());
        assertEquals(titles.get(1), text(activity.getWindow().getDecorView(), R.id.track_title));
        // A visible pause button shows that playback is running; the play button takes its place
        // when paused or stopped, as the next test checks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void pauseResumePreviousNextAndStop() {
        shadowOf(list()).performItemClick(1);
        pump();
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(titles.get(1), service.getCurrentItem().getTitle());
        // Starting from row 1, previous lands on row 0 and next returns to row 1, so the order of
        // these steps fixes the expected titles.
        click(R.id.prev);
        assertEquals(titles.get(0), service.getCurrentItem().getTitle());
        click(R.id.next);
        assertEquals(titles.get(1), service.getCurrentItem().getTitle());
        // Stop is reached through the options menu rather than a button, and it leaves the play
        // button showing, as after a pause.
        select(menu(), R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void seekBarAndTimes() {
        shadowOf(list()).performItemClick(0);
        pump();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        // The 65000 comes from the media info that host() gives every source; the seek bar's
        // maximum is the track length in milliseconds.
        assertEquals(65000, bar.getMax());
        // 65000 ms is 65 s, shown as minutes and zero-padded seconds: 1:05.
        assertEquals("1:05", text(activity.getWindow().getDecorView(), R.id.time_total));
        // fromUser is true, as for a drag; the current-time label is expected to update at once,
        // before any pump.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        assertEquals("0:30", text(activity.getWindow().getDecorView(), R.id.time_current));
        pump();
        // The check uses >= because the pumped looper time can let playback move past the seek
        // point before the reading.
        assertTrue(service.getPosition() >= 30000);
        assertTrue(bar.getProgress() >= 30000);
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        // Shuffle is turned on from the menu, while repeat is switched by tapping its indicator,
        // one mode per tap.
        select(menu(), R.id.shuffle_mode_on);
        assertIcon(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on);
        click(R.id.indicator_repeat_box);
        assertIcon(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        // The activity is torn down fully and reopened, but the application and the shared
        // AudioService remain, so the restored modes may come from either of them.
        controller.pause().stop().destroy();
        open();
        assertIcon(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on);
        assertIcon(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one);
        MenuBuilder menu = menu();
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        click(R.id.indicator_shuffle_box);
        assertIcon(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off);
        // From single-track repeat, one more tap moves to repeat-all.
        click(R.id.indicator_repeat_box);
        assertIcon(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all);
    }

    @Test
    public void goToCurrentTrack() {
        // Row 2 is played when the list has at least three titles, else row 1, so the playing row
        // is never row 0, where the selection is then reset.
        shadowOf(list()).performItemClick(2 < titles.size() ? 2 : 1);
        pump();
        list().setSelection(0);
        select(menu(), R.id.goto_current_track);
        // The selection must return to the playing row, and the absence of a toast shows that no
        // error was reported.
        assertEquals(2 < titles.size() ? 2 : 1, list().getSelectedItemPosition());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshExpandsAgainWhereExpandable() {
        MenuBuilder menu = menu();
        // The refresh item must be present exactly on screens that have a feed entry.
        assertEquals(types.contains("feed"), menu.findItem(R.id.refresh) != null);
        if (!types.contains("feed")) return;
        // The row at the feed's index is captured before refresh so its identity can be compared
        // afterwards.
        Object episode = list().getAdapter().getItem(types.indexOf("feed"));
        select(menu, R.id.refresh);
        // Refresh must put new item objects in that row, with the first episode again at the
        // feed's index.
        assertNotSame(episode, list().getAdapter().getItem(types.indexOf("feed")));
        assertEquals("Episode one", ((AudioItem) list().getAdapter().getItem(types.indexOf("feed"))).getTitle());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() {
        // The lookup is queued to backgroundJobs, so only the progress dialog is showing until
        // pump() runs it.
        assertTrue(contextItem(0, R.string.audio_context_menu_track_info));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        pump();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info != progress && info.isShowing());
        // Robolectric's removeDialog forgets the dialog without dismissing it.
        assertNull(shadowOf(activity).getDialogById(3));
        assertEquals(titles.get(0), text(info.getWindow().getDecorView(), R.id.title_text));
        // The artist comes from the metadata that setUp registers for the "asset" source.
        assertEquals("Tag Artist", text(info.getWindow().getDecorView(), R.id.artist_text));
    }

    @Test
    public void trackInfoLookupOutlivesARecreateWhileThePlaylistLoads() throws Exception {
        assertTrue(contextItem(0, R.string.audio_context_menu_track_info));
        // Marking the screen's playlist manager as LOADING in its preferences makes the recreated
        // activity start while its playlist is still loading.
        app.getSharedPreferences("com.teldelor.ihab.tawfiq01." + screen + ".PlaylistManager", 0).edit().putString("STATUS", "LOADING").commit();
        controller.recreate();
        // Robolectric restores no managed dialog, so the test prepares it as the framework would.
        Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
        prepare.setAccessible(true);
        // The test passes if preparing the dialog on the new activity throws nothing; the lookup
        // started before the recreate is still in backgroundJobs, since nothing has pumped.
        prepare.invoke(controller.get(), 3, new ProgressDialog(controller.get()));
    }

    @Test
    public void cancellingTheProgressDialogDropsTheLookup() {
        assertTrue(contextItem(0, R.string.audio_context_menu_track_info));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is cancelled before the pump, so the queued lookup only runs after the dialog
        // is gone.
        progress.cancel();
        pump();
        // The latest dialog is still the progress dialog, which shows that the lookup opened no
        // info dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());
    }

    @Test
    public void trackInfoShowsALiveStreamsStats() throws Exception {
        // Screens without a live stream entry pass without any checks.
        if (!types.contains("stream")) return;
        assertTrue(contextItem(types.indexOf("stream"), R.string.audio_context_menu_track_info));
        pump();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(info, R.id.title_text).endsWith("Live song"));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(activity.getString(R.string.metadata_status_online)));
    }

    @Test
    public void ringtoneNotificationAndAlarmFromTheContextMenu() {
        int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound};
        // entries and kinds are paired by index: the i-th menu entry must set the i-th default.
        int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(contextItem(0, entries[i]));
            pump();
            // The ringtone request starts SetRingtoneService, which pump() only records, so its
            // intent is taken from the end of otherServices and handled directly.
            Intent intent = otherServices.remove(otherServices.size() - 1);
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, kinds[i]));
        }
        if (types.contains("stream")) {
            // A stream row is refused on the spot with a toast, so no pump is needed before the
            // check.
            assertTrue(contextItem(types.indexOf("stream"), R.string.audio_context_menu_ringtone));
            assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareFromTheActionBarAndTheContextMenu() {
        shadowOf(list()).performItemClick(0);
        pump();
        // Share from the menu covers the playing track, row 0, while the context menu shares the
        // row it was opened on, here row 1.
        select(menu(), R.id.share);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(titles.get(0)));
        assertTrue(contextItem(1, R.string.audio_context_menu_share));
        shared = shadowOf(activity).getNextStartedActivity();
        // The context-menu text must equal the formatted listening_to string exactly, not just
        // contain the title.
        assertEquals(activity.getString(R.string.listening_to, titles.get(1)), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutDialogFromTheActionBar() {
        select(menu(), R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The title is read through the shadow because AlertDialog has no title getter.
        assertTrue(shadowOf((AlertDialog) about).getTitle().toString().contains(activity.getString(R.string.app_name)));
        assertTrue(text(about.getWindow().getDecorView(), R.id.app_version).contains("4.6.2"));
    }

    @Test
    public void upGoesToTheLauncher() {
        MenuBuilder menu = new MenuBuilder(activity);
        // A bare menu holding only the home item is enough, since the handler dispatches on the
        // item id.
        activity.onMenuItemSelected(0, menu.add(0, android.R.id.home, 0, "up"));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP makes Android finish the activities above an existing launcher instead of
        // stacking another copy.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
