package com.teldelor.ihab.tawfiq01;

/** Stand-in: no analytics service exists here, so analytics is never enabled. */
final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    static boolean isEnabled() {
        return false;
    }
}
