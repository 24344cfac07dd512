/*
 * Checks that LauncherActivity lists ten screens and that clicking one starts the matching Audio
 * activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void listsTheScreensAndOpensThePickedOne() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        ListView list = launcher.getListView();
        assertEquals(10, list.getAdapter().getCount());
        // Position 4 is the fifth entry, labelled Audio 93120.
        assertEquals("Audio 93120", list.getAdapter().getItem(4));

        shadowOf(list).performItemClick(4);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(launcher.getPackageName() + ".Audio93120", started.getComponent().getClassName());
        // Masking keeps the check on CLEAR_TOP alone, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
