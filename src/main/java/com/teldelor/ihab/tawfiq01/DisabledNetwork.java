/*
 * An AdNetwork whose overrides each return false or 0 without using their arguments, so it reports
 * itself unconfigured and shows nothing; the class is not final, but these overrides are.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DisabledNetwork extends AdNetwork {
   @Override
   public final boolean showInContainer(Activity activity, ViewGroup viewGroup, AdCallback listener) {
      return false;
   }

   @Override
   protected final boolean showBanner(Activity activity, View view) {
      return false;
   }

   @Override
   protected final int getBannerViewId() {
      return 0;
   }

   @Override
   protected final boolean isConfigured() {
      return false;
   }
}
