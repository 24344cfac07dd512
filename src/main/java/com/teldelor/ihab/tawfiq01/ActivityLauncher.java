/*
 * Starts screens through ActivityTracker, either from a ready Intent or from a class name resolved
 * inside the app's own package. Both paths reset ActivityTracker and then hand it a
 * StartActivityTask. When the named class is not an Activity, the name-based launch instead
 * creates an instance and calls each runIntent method it declares, passing the activity.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
   public static void launch(Activity activity, Intent intent) {
      // ActivityTracker is reset before each execute; the class-name path below keeps the same
      // order.
      ActivityTracker.reset();
      ActivityTracker.execute(activity, new StartActivityTask(activity, intent));
   }

   // Activities are started; any other class gets its runIntent methods called.
   public static void launch(Activity activity, String name, String title) {
      int i = 0;
      // The name is relative to the app's package: package "com.example.app" with name "Player"
      // looks up "com.example.app.Player".
      String className = activity.getPackageName() + "." + name;

      try {
         Class<Activity> activityClass = Activity.class;
         Class target = Class.forName(className);
         if(activityClass.isAssignableFrom(target)) {
            Intent intent = new Intent(activity, target);
            intent.addFlags(67108864);
            ActivityTracker.reset();
            ActivityTracker.execute(activity, new StartActivityTask(activity, intent));
         } else {
            // Needs an accessible no-argument constructor; otherwise the exceptions caught at the
            // end turn the launch into a no-op.
            Object instance = target.newInstance();
            // Only declared methods, so a runIntent inherited from a superclass is not called;
            // every overload with that name is invoked, in no guaranteed order.
            Method[] methods = target.getDeclaredMethods();
            int length = methods.length;

            for(; i < length; i++) {
               Method method = methods[i];
               if(method.getName().equals("runIntent")) {
                  try {
                     // A throw inside runIntent arrives wrapped and is dropped, so the remaining
                     // runIntent methods still run.
                     method.invoke(instance, activity);
                  } catch (InvocationTargetException e) {
                  }
               }
            }
         }
      } catch (ClassNotFoundException e) {
         String message = "Unknown class '" + className + "' for '" + title + "' activity.";
      } catch (InstantiationException | IllegalAccessException e) {
      }
   }
}
