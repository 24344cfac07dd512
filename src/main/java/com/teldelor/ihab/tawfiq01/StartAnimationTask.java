/*
 * Starts an animation on a view later, holding the view weakly so the pending task does not keep
 * it alive; nothing runs if the view is gone, the animation is null or the visibility is 8.
 */
package com.teldelor.ihab.tawfiq01;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class StartAnimationTask implements Runnable {
   private final WeakReference viewRef;
   private final Animation animation;

   public StartAnimationTask(View view, Animation animation) {
      this.viewRef = new WeakReference<>(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = (View)this.viewRef.get();
      Animation animation = this.animation;
      if(view != null && animation != null && view.getVisibility() != 8) {
         view.startAnimation(animation);
      }

   }
}
