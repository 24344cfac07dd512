package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.view.View;

/** Stand-in: no ad service exists here. Picks the next ad network when one fails; AdNetworkManager is the one. */
public interface FallbackHandler {
   void resetFallback();

   void showNextFallback(Activity activity, View view);
}
