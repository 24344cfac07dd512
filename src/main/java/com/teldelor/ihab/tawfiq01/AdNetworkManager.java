/*
 * Fans the host activity's lifecycle events out to fifteen ad network slots and, as a
 * FallbackHandler, picks the next network to try for a banner. All state is static, so every
 * instance shares the network slots and the fallback position. The lifecycle methods visit the
 * slots in one fixed order and skip null ones; the fields are private and this class assigns only
 * leadBoltNetwork, in showNextFallback, so the other slots stay null. showNextFallback advances
 * currentFallbackIndex and walks upward to maxFallbackIndex, and resetFallback sets the position
 * back to 0 for the next walk.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.Activity;
import android.view.View;

public final class AdNetworkManager implements FallbackHandler {
   private static AlphaNetwork alphaNetwork;
   private static BetaNetwork betaNetwork;
   private static GammaNetwork gammaNetwork;
   private static DeltaNetwork deltaNetwork;
   private static DisabledNetwork disabledNetwork;
   private static EpsilonNetwork epsilonNetwork;
   private static LeadBoltNetwork leadBoltNetwork;
   private static ZetaNetwork zetaNetwork;
   private static EmptyNetwork emptyNetwork;
   private static EtaNetwork etaNetwork;
   private static PlaceholderNetwork placeholderNetwork;
   private static ThetaNetwork thetaNetwork;
   private static NullNetwork nullNetwork;
   private static InactiveNetwork inactiveNetwork;
   private static IotaNetwork iotaNetwork;
   /**
    * Fallback position shared by every instance; the static block leaves it at its default 0,
    * showNextFallback advances it and resetFallback zeroes it.
    */
   private static int currentFallbackIndex;
   /**
    * Both flags are final and set false in the static block, so the branches they guard are fixed
    * once the class loads.
    */
   private static final boolean leadBoltEnabled;
   private static final boolean extraNetworksEnabled;
   /**
    * One slot index per network; the static block sets each to -1 apart from leadBoltIndex, which
    * starts at 0.
    */
   private static int alphaIndex;
   private static int betaIndex;
   private static int gammaIndex;
   private static int deltaIndex;
   private static int disabledIndex;
   private static int epsilonIndex;
   private static int leadBoltIndex;
   private static int zetaIndex;
   private static int emptyIndex;
   private static int etaIndex;
   private static int placeholderIndex;
   private static int thetaIndex;
   private static int nullIndex;
   private static int inactiveIndex;
   private static int iotaIndex;
   /**
    * Per-network fallback positions, each set to -1 by the static block.
    */
   private static int alphaFallbackIndex;
   private static int betaFallbackIndex;
   private static int gammaFallbackIndex;
   private static int deltaFallbackIndex;
   private static int disabledFallbackIndex;
   private static int epsilonFallbackIndex;
   private static int leadBoltFallbackIndex;
   private static int zetaFallbackIndex;
   private static int emptyFallbackIndex;
   private static int etaFallbackIndex;
   private static int placeholderFallbackIndex;
   private static int thetaFallbackIndex;
   private static int nullFallbackIndex;
   private static int inactiveFallbackIndex;
   private static int iotaFallbackIndex;
   private static boolean started;
   /**
    * Highest index showNextFallback may test before it gives up.
    */
   private static final int maxFallbackIndex;

   static {
      // i stays 0 and only feeds the maxFallbackIndex expression below.
      int i = 0;
      leadBoltEnabled = false;
      extraNetworksEnabled = false;
      alphaIndex = -1;
      betaIndex = -1;
      gammaIndex = -1;
      deltaIndex = -1;
      disabledIndex = -1;
      epsilonIndex = -1;
      leadBoltIndex = 0;
      zetaIndex = -1;
      emptyIndex = -1;
      etaIndex = -1;
      placeholderIndex = -1;
      thetaIndex = -1;
      nullIndex = -1;
      inactiveIndex = -1;
      iotaIndex = -1;
      alphaFallbackIndex = -1;
      betaFallbackIndex = -1;
      gammaFallbackIndex = -1;
      deltaFallbackIndex = -1;
      disabledFallbackIndex = -1;
      epsilonFallbackIndex = -1;
      leadBoltFallbackIndex = -1;
      zetaFallbackIndex = -1;
      emptyFallbackIndex = -1;
      etaFallbackIndex = -1;
      placeholderFallbackIndex = -1;
      thetaFallbackIndex = -1;
      nullFallbackIndex = -1;
      inactiveFallbackIndex = -1;
      iotaFallbackIndex = -1;
      started = false;
      // With leadBoltEnabled false this is Math.max(0, 9) = 9; with it true it would be
      // Math.max(1, 9), still 9, so the bound is 9 either way.
      maxFallbackIndex = Math.max(leadBoltEnabled?1:i, 9);
   }

   /**
    * Forwards creation to each non-null network in the fixed alpha-to-iota order, which onResume
    * and onPause repeat; a null slot is skipped, not created here.
    */
   static void onCreate(Activity activity) {
      if(alphaNetwork != null) {
         alphaNetwork.onCreate(activity);
      }

      if(betaNetwork != null) {
         betaNetwork.onCreate(activity);
      }

      if(gammaNetwork != null) {
         gammaNetwork.onCreate(activity);
      }

      if(deltaNetwork != null) {
         deltaNetwork.onCreate(activity);
      }

      if(disabledNetwork != null) {
         disabledNetwork.onCreate(activity);
      }

      if(epsilonNetwork != null) {
         epsilonNetwork.onCreate(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onCreate(activity);
      }

      if(zetaNetwork != null) {
         zetaNetwork.onCreate(activity);
      }

      if(emptyNetwork != null) {
         emptyNetwork.onCreate(activity);
      }

      if(etaNetwork != null) {
         etaNetwork.onCreate(activity);
      }

      if(placeholderNetwork != null) {
         placeholderNetwork.onCreate(activity);
      }

      if(thetaNetwork != null) {
         thetaNetwork.onCreate(activity);
      }

      if(nullNetwork != null) {
         nullNetwork.onCreate(activity);
      }

      if(inactiveNetwork != null) {
         inactiveNetwork.onCreate(activity);
      }

      if(iotaNetwork != null) {
         iotaNetwork.onCreate(activity);
      }
   }

   /**
    * Takes no Activity and visits the slots in the same order, only reading each non-null one into
    * a local.
    */
   static void onStart() {
      if(alphaNetwork != null) {
         AlphaNetwork network = alphaNetwork;
      }

      if(betaNetwork != null) {
         BetaNetwork network = betaNetwork;
      }

      if(gammaNetwork != null) {
         GammaNetwork network = gammaNetwork;
      }

      if(deltaNetwork != null) {
         DeltaNetwork network = deltaNetwork;
      }

      if(disabledNetwork != null) {
         DisabledNetwork network = disabledNetwork;
      }

      if(epsilonNetwork != null) {
         EpsilonNetwork network = epsilonNetwork;
      }

      if(leadBoltNetwork != null) {
         LeadBoltNetwork network = leadBoltNetwork;
      }

      if(zetaNetwork != null) {
         ZetaNetwork network = zetaNetwork;
      }

      if(emptyNetwork != null) {
         EmptyNetwork network = emptyNetwork;
      }

      if(etaNetwork != null) {
         EtaNetwork network = etaNetwork;
      }

      if(placeholderNetwork != null) {
         PlaceholderNetwork network = placeholderNetwork;
      }

      if(thetaNetwork != null) {
         ThetaNetwork network = thetaNetwork;
      }

      if(nullNetwork != null) {
         NullNetwork network = nullNetwork;
      }

      if(inactiveNetwork != null) {
         InactiveNetwork network = inactiveNetwork;
      }

      if(iotaNetwork != null) {
         IotaNetwork network = iotaNetwork;
      }
   }

   /**
    * Same order and null skipping as onCreate; each network receives the resumed activity.
    */
   static void onResume(Activity activity) {
      if(alphaNetwork != null) {
         alphaNetwork.onResume(activity);
      }

      if(betaNetwork != null) {
         betaNetwork.onResume(activity);
      }

      if(gammaNetwork != null) {
         gammaNetwork.onResume(activity);
      }

      if(deltaNetwork != null) {
         deltaNetwork.onResume(activity);
      }

      if(disabledNetwork != null) {
         disabledNetwork.onResume(activity);
      }

      if(epsilonNetwork != null) {
         epsilonNetwork.onResume(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onResume(activity);
      }

      if(zetaNetwork != null) {
         zetaNetwork.onResume(activity);
      }

      if(emptyNetwork != null) {
         emptyNetwork.onResume(activity);
      }

      if(etaNetwork != null) {
         etaNetwork.onResume(activity);
      }

      if(placeholderNetwork != null) {
         placeholderNetwork.onResume(activity);
      }

      if(thetaNetwork != null) {
         thetaNetwork.onResume(activity);
      }

      if(nullNetwork != null) {
         nullNetwork.onResume(activity);
      }

      if(inactiveNetwork != null) {
         inactiveNetwork.onResume(activity);
      }

      if(iotaNetwork != null) {
         iotaNetwork.onResume(activity);
      }
   }

   /**
    * Mirrors onStart: it takes no Activity, and each non-null slot is only read into a local.
    */
   static void onStop() {
      if(alphaNetwork != null) {
         AlphaNetwork network = alphaNetwork;
      }

      if(betaNetwork != null) {
         BetaNetwork network = betaNetwork;
      }

      if(gammaNetwork != null) {
         GammaNetwork network = gammaNetwork;
      }

      if(deltaNetwork != null) {
         DeltaNetwork network = deltaNetwork;
      }

      if(disabledNetwork != null) {
         DisabledNetwork network = disabledNetwork;
      }

      if(epsilonNetwork != null) {
         EpsilonNetwork network = epsilonNetwork;
      }

      if(leadBoltNetwork != null) {
         LeadBoltNetwork network = leadBoltNetwork;
      }

      if(zetaNetwork != null) {
         ZetaNetwork network = zetaNetwork;
      }

      if(emptyNetwork != null) {
         EmptyNetwork network = emptyNetwork;
      }

      if(etaNetwork != null) {
         EtaNetwork network = etaNetwork;
      }

      if(placeholderNetwork != null) {
         PlaceholderNetwork network = placeholderNetwork;
      }

      if(thetaNetwork != null) {
         ThetaNetwork network = thetaNetwork;
      }

      if(nullNetwork != null) {
         NullNetwork network = nullNetwork;
      }

      if(inactiveNetwork != null) {
         InactiveNetwork network = inactiveNetwork;
      }

      if(iotaNetwork != null) {
         IotaNetwork network = iotaNetwork;
      }
   }

   /**
    * Pause is forwarded in the same alpha-to-iota order used for create and resume.
    */
   static void onPause(Activity activity) {
      if(alphaNetwork != null) {
         alphaNetwork.onPause(activity);
      }

      if(betaNetwork != null) {
         betaNetwork.onPause(activity);
      }

      if(gammaNetwork != null) {
         gammaNetwork.onPause(activity);
      }

      if(deltaNetwork != null) {
         deltaNetwork.onPause(activity);
      }

      if(disabledNetwork != null) {
         disabledNetwork.onPause(activity);
      }

      if(epsilonNetwork != null) {
         epsilonNetwork.onPause(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onPause(activity);
      }

      if(zetaNetwork != null) {
         zetaNetwork.onPause(activity);
      }

      if(emptyNetwork != null) {
         emptyNetwork.onPause(activity);
      }

      if(etaNetwork != null) {
         etaNetwork.onPause(activity);
      }

      if(placeholderNetwork != null) {
         placeholderNetwork.onPause(activity);
      }

      if(thetaNetwork != null) {
         thetaNetwork.onPause(activity);
      }

      if(nullNetwork != null) {
         nullNetwork.onPause(activity);
      }

      if(inactiveNetwork != null) {
         inactiveNetwork.onPause(activity);
      }

      if(iotaNetwork != null) {
         iotaNetwork.onPause(activity);
      }
   }

   /**
    * The body is empty, so networks and the fallback position survive destroy and a later onCreate
    * finds any network already created.
    */
   static void onDestroy() {
   }

   @Override
   public final void resetFallback() {
      // Built before the assignment so the text carries the index being replaced.
      String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
      // The next showNextFallback then begins its walk at index 1.
      currentFallbackIndex = 0;
   }

   @Override
   public final void showNextFallback(Activity activity, View view) {
      if(view != null) {
         String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
         String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
         // Advances before searching so the index just used is not tried again; from 0, both i and
         // currentFallbackIndex become 1.
         int i = currentFallbackIndex + 1;
         currentFallbackIndex = i;
         AdNetwork network;
         // Walks the fallback indices until an enabled network claims the current one.
         while(true) {
            // Past the bound no candidate is left; with the bound at 9, i reaching 10 ends the
            // walk with network null.
            if(i > maxFallbackIndex) {
               network = null;
               break;
            }

            // LeadBolt is the only network that can be chosen, and only when leadBoltEnabled is
            // true and i equals -1; otherwise i moves on. With leadBoltEnabled false as set above,
            // a call from position 0 tests 1 through 9, reaches 10 and chooses nothing, leaving
            // currentFallbackIndex at 1.
            if(!leadBoltEnabled || i != -1) {
               i++;
               continue;
            }

            // Records the index actually chosen, which can lie beyond the one stored before the
            // walk.
            currentFallbackIndex = i;
            // Created on first choice and reused afterwards, which also brings it into the
            // lifecycle fan-out above.
            if(leadBoltNetwork == null) {
               leadBoltNetwork = new LeadBoltNetwork();
            }

            network = leadBoltNetwork;
            String choiceMessage = "chose LeadBolt, index: " + i;
            break;
         }

         if(network != null) {
            // The network gets this handler and the fallback flag before it is asked to show
            // anything.
            network.fallbackHandler = this;
            network.isFallback = true;
         }

         if(network != null) {
            // The banner container is looked up under the given view by the network's own view id;
            // when none is found nothing is shown, though the fallback position has already
            // advanced.
            View container = ViewLookup.find(view, network.getBannerViewId());
            if(container != null) {
               network.showBanner(activity, container);
               return;
            }
         }

         return;
      }
   }
}
