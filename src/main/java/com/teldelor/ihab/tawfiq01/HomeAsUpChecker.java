/*
 * Decides whether an activity uses home-as-up: true unless the value is "none" and no parent
 * activity name is found.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean useHomeAsUp;
    private boolean checked;

	// The result is computed once and cached afterwards
	public final boolean shouldUseHomeAsUp(Activity activity, String homeUpValue) {
		if (checked == false) {
            // A null value is not "none", so it also yields true.
            boolean isNone = "none".equals(homeUpValue);
            if (((!isNone)) || (ActionBarHelper.getParentActivityName(activity) != null)) {
                useHomeAsUp = true;
            }
            checked = true;
        }
        return useHomeAsUp;
	}
}
