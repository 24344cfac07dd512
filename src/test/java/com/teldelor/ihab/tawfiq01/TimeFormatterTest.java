/*
 * Checks that TimeFormatter.format turns milliseconds into m:ss or h:mm:ss text.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {
    @Test
    public void formatsSecondsMinutesAndHours() {
        // 5999 ms gives 0:05, so leftover milliseconds are dropped rather than rounded.
        assertEquals("0:05", TimeFormatter.format(5999));
        assertEquals("12:34", TimeFormatter.format(754000));
        // 3723000 ms is 1 h 2 min 3 s, and the minutes get zero-padded.
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
