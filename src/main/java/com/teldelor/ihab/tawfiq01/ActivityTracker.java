package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.widget.LinearLayout;

/** The screens' lifecycle hooks; the ad glue hangs off them. */
final class ActivityTracker {
    private ActivityTracker() {
    }

    /** Called before a screen is started from another. Nothing is pending between screens here. */
    static void reset() {
    }

    /** Runs a screen start at once. */
    static void execute(Activity activity, Runnable task) {
        task.run();
    }

    /** contentLayout would hold the banners; no ad service exists here, so none is added. */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdNetworkManager.onCreate(activity);
    }

    static void onStart(Activity activity) {
        AdNetworkManager.onStart();
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
        AdNetworkManager.onResume(activity);
    }

    static void onPause(Activity activity) {
        AdNetworkManager.onPause(activity);
    }

    static void onStop(Activity activity) {
        AdNetworkManager.onStop();
    }

    static void onDestroy(Activity activity) {
        AdNetworkManager.onDestroy();
    }

    static void onBackPressed(Activity activity) {
    }
}
