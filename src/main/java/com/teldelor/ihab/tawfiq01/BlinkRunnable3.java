package com.teldelor.ihab.tawfiq01;

import android.view.View;

final class BlinkRunnable3
        implements Runnable
{
    final Audio93133 activity;

    BlinkRunnable3(Audio93133 activity)
    {
        this.activity = activity;
    }

    /**
     * Each run shows or hides the time label according to blinkVisible and then flips it, so
     * repeated runs blink. While the view is null, nothing changes.
     */
    public final void run()
    {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.activity.blinkVisible = (!this.activity.blinkVisible ? true : false);
        }
    }

}
