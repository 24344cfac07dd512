package com.teldelor.ihab.tawfiq01;

import java.util.Locale;

/** Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int ms) {
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
