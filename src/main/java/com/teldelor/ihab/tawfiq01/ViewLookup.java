package com.teldelor.ihab.tawfiq01;

import android.view.View;

/** Finds the view with the given id in view's tree, for an ad banner; null when there is none. */
final class ViewLookup {
   private ViewLookup() {
   }

   static View find(View view, int id) {
      return view.findViewById(id);
   }
}
