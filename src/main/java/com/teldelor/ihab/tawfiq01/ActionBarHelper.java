package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** The screens' action bar: one theme (the manifest's), home-as-up to the launcher, and the About item. */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The app has a single action bar theme. */
    static int getThemeId(Context context) {
        return 0;
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** The single theme is the manifest's, so there is nothing more to apply. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    static void applyTheme(ActionBar actionBar, int themeId) {
    }

    /** The name shared when no track is playing. */
    static String getTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /** Home goes up to the launcher; About shows the screen's dialog 0. Any other item is not handled. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.launch(activity, "LauncherActivity", activity.getString(R.string.app_name));
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }

    /** The manifest's parent of the activity, or null when it has none. */
    static String getParentActivityName(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("android.support.PARENT_ACTIVITY") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
