package com.teldelor.ihab.tawfiq01;

import android.app.Activity;

/** Called at the end of a screen's onCreate; the screens need no window flags here. */
final class WindowHelper {
    private WindowHelper() {
    }

    static void setup(Activity activity) {
    }
}
