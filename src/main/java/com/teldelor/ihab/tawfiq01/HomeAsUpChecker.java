package com.teldelor.ihab.tawfiq01;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean useHomeAsUp;
    private boolean checked;

	// The result is computed once and cached afterwards
	public final boolean shouldUseHomeAsUp(Activity activity, String homeUpValue) {
		// Only the first call decides. Later calls ignore their arguments, including a different
		// activity, and return the stored result.
		if (checked == false) {
            StringBuilder stringbuilder = (new StringBuilder("shouldUseHomeAsUp called from ")).append(activity);
            boolean flag = "none".equals(homeUpValue);
            // The result is true unless the value is "none" and the activity has no parent
            // activity name.
            if (((!flag)) || (ActionBarHelper.getParentActivityName(activity) != null)) {
                boolean flag1 = true;
                useHomeAsUp = flag1;
            }
            checked = true;
        }
        return useHomeAsUp;
	}
}
