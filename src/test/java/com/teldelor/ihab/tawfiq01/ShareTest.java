/*
 * Checks ShareActionProvider and ActivityChooserModel against two share targets registered in
 * Robolectric's package manager. In one test, a target picked from the chooser dialog must be
 * launched with the share text, ranked first, saved to a history file and read back by a new
 * model. In the other, a ChoicePolicy that consumes the choice must produce no launch intent and
 * no history. The model's static executor and registry are reached by reflection, so the tests can
 * wait for file work and force a reload.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity activity;
    /**
     * Both registered targets accept exactly this action and MIME type, so each of them resolves
     * for this intent.
     */
    private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to");

    @Before
    public void registerTwoTargets() throws Exception {
        activity = Robolectric.setupActivity(LauncherActivity.class);
        for (String pkg : new String[] {"org.one", "org.two"}) {
            ComponentName target = new ComponentName(pkg, pkg + ".Send");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            // The activity has to exist in the package manager before a filter can be attached to
            // it.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        }
    }

    @Test
    public void pickStartsTargetRanksItFirstAndHistoryIsReadBack() throws Exception {
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_test.xml");
        provider.setShareIntent(share);
        ActivityChooserModel model = ActivityChooserModel.getInstance(activity, "share_test.xml");
        // The target at index 1 before the pick is the one expected to move to index 0 afterwards.
        String second = model.getActivity(1).activityInfo.name;

        provider.onCreateActionView().performClick();
        // Clicking item 1 of the chooser dialog picks that same second target.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, started.getComponent().getClassName());
        assertEquals("Listening to", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(second, model.getActivity(0).activityInfo.name);

        drainExecutor();
        assertTrue(new File(activity.getFilesDir(), "share_test.xml").exists());
        ((Map) field("sRegistry")).remove("share_test.xml");
        ActivityChooserModel fresh = ActivityChooserModel.getInstance(activity, "share_test.xml");
        assertNotSame(model, fresh);
        // Setting the intent lets the fresh model resolve the targets and load its history; the
        // drain and the looper idle let that finish before the checks.
        fresh.setIntent(share);
        drainExecutor();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one record is expected: the single pick made above.
        assertEquals(1, fresh.mHistoricalRecords.size());
        assertEquals(second, fresh.getActivity(0).activityInfo.name);
    }

    @Test
    public void consumedChoiceRecordsNothing() throws Exception {
        ActivityChooserModel model = ActivityChooserModel.getInstance(activity, "policy_test.xml");
        model.setIntent(share);
        model.setPolicy(new ChoicePolicy() {
            @Override
            public boolean consumeChoice() {
                return true;
            }
        });
        // A consumed choice returns null instead of a launch intent.
        assertNull(model.chooseActivity(1));
        drainExecutor();
        assertEquals(0, model.mHistoricalRecords.size());
        assertFalse(new File(activity.getFilesDir(), "policy_test.xml").exists());
    }

    /**
     * The null receiver means only static fields can be read this way.
     */
    private static Object field(String name) throws Exception {
        Field field = ActivityChooserModel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Waits for the model's queued history loads and saves. */
    private static void drainExecutor() throws Exception {
        ((ExecutorService) field("sExecutor")).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }
}
