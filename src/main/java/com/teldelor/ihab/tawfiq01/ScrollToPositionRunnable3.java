/*
 * Restores the saved vertical offset trackInfoScrollY on the given scroll view, keeping the
 * horizontal offset at 0; the offset is read when run executes, not at construction.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
        implements Runnable
{
    final Audio93133 activity;

    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio93133 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
