/*
 * Stands in for Android when the app runs under Robolectric. host() registers the service
 * bindings, fixed media lengths and the local host server. start() then builds the launcher,
 * prints its visible text and renders its window to a PNG; when a screen is requested, it opens
 * that screen the same way and does the same. NATIVE graphics mode makes drawing produce real
 * pixels. The audioService field must be set from host() before deliverStartedServices() runs,
 * since that method hands AudioService its commands.
 */
package com.teldelor.ihab.tawfiq01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app in its host, Robolectric: builds the launcher as Android would, prints what it
 * shows and writes a PNG of its window under target/. With -Dscreen=Audio931NN it picks that entry
 * and does the same for the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // host() runs first so that the launcher and any screen find their service binds already
        // registered.
        audioService = host();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        show(launcher, "launcher");
        String screen = System.getProperty("screen", "");
        // An empty property, or one still starting with "$", counts as no screen, so only the
        // launcher is shown.
        if (screen.isEmpty() || screen.startsWith("$")) {
            return;
        }
        ListView list = launcher.getListView();
        String[] screens = launcher.getResources().getStringArray(R.array.launcher_screens);
        // The clicked row is the screen's index in the launcher array; an unknown name gives -1.
        shadowOf(list).performItemClick(java.util.Arrays.asList(screens).indexOf(screen));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty 100 ms rounds, with started services delivered after each, give loading and
        // binding two simulated seconds before the screen is drawn.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            deliverStartedServices();
        }
        show(opened, screen);
    }

    private AudioService audioService;

    /**
     * What Android does for the app and Robolectric leaves to its user: the services that the
     * screens bind are created and handed over, media files have a length, and the outside hosts
     * are served on this machine. Returns the AudioService that the screens bind.
     */
    static AudioService host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every file-descriptor source is keyed as "asset", so metadata registered once under that
        // key applies to any track opened from a descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // Every source reports 65000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        try {
            // A BindException means the port is already bound; it is ignored and setup goes on.
            HostServer.start(HostServer.PORT);
        } catch (java.net.BindException alreadyServed) {
        }
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Both a bind with no action and a bind with START map to the same cache binder, matched
        // by these exact intents.
        for (String action : new String[] {null, "com.teldelor.ihab.tawfiq01.AudioCache.action.START"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, AudioCacheService.class),
                    new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        }
        // It is built once and returned, so callers can drive this instance directly with
        // onStartCommand.
        AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
        // Any other bind (the screens bind with START or a play intent) reaches AudioService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audioService.onBind(null));
        return audioService;
    }

    /** Hands each started service its intent, as Android would. */
    private void deliverStartedServices() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Class.forName throws if the component names no loadable class, which fails the run.
            Class<?> type = Class.forName(started.getComponent().getClassName());
            // AudioService gets its command on the existing instance. Any IntentService gets a
            // fresh instance that handles the intent synchronously. Other started services are
            // dropped.
            if (type == AudioService.class) {
                audioService.onStartCommand(started, 0, 1);
            } else if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), started).create().handleIntent();
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // A fixed 480 by 800 exact measure and layout give every view a size to draw at before
        // rendering.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG goes under target/ in the working directory, named after the screen or
        // "launcher", and missing directories are created.
        File file = new File(System.getProperty("user.dir"), "target/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text; any other view prints its content description if
        // one is set.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows are built from the adapter rather than read from the list's children, so every
            // row prints even if it would be off screen; returning afterwards keeps the rows from
            // printing twice.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "    ");
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
