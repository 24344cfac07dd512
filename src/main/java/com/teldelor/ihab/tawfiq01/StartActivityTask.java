/*
 * Wraps startActivity in a Runnable, so the start can be posted to a handler or view and run
 * later.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.content.Intent;

/** Starts one activity from another when run. */
final class StartActivityTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    StartActivityTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
