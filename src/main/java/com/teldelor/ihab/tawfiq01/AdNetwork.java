package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: no ad service exists here. The base of the ad networks that AdNetworkManager drives;
 * the lifecycle calls do nothing and no network shows anything.
 */
public abstract class AdNetwork {
   FallbackHandler fallbackHandler;
   boolean isFallback;

   public abstract boolean showInContainer(Activity activity, ViewGroup viewGroup, AdCallback listener);

   protected abstract boolean showBanner(Activity activity, View view);

   protected abstract int getBannerViewId();

   protected abstract boolean isConfigured();

   void onCreate(Activity activity) {
   }

   void onResume(Activity activity) {
   }

   void onPause(Activity activity) {
   }
}
