/*
 * Either runs the first-launch intro or forwards straight past it. onIntroCreate decides this from
 * a stored completion flag; if no flag is stored, it checks whether an active profile exists and
 * writes the result back as the flag. When the intro runs, it adds four pages plus a setup
 * complete page. That page is added at once, or later by a receiver that waits for a profile-added
 * broadcast. A server discovery receiver is also registered, and onResume and onPause then start
 * and stop the discovery service. onIntroDone records completion and opens the nexus screen.
 */
package com.lannolio.ampwifi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import intro.DefaultPageIndicator;
import intro.IntroBaseActivity;
import intro.SlideTransformer;
import app.settings.Settings2;
import app.ui2.CallbackAdapter;
import app.ui2.IntroQuickStartFragment;
import app.ui2.IntroRadarFragment;
import app.ui2.IntroSetupCompleteFragment;
import app.ui2.IntroWelcomeFragment;
import profiles.ConnectionProfile;

import java.util.List;

/**
 * ActivityFirstLaunch
 *
 * The intro activity
 *
 */
public class ActivityFirstLaunch extends IntroBaseActivity implements ServerDiscoveryFragment.ServerDiscoveryHost {

   public static final int DEFAULT_INDEX = 0;

   /**
    * Adds the setup complete page on the first profile-added broadcast and then unregisters
    * itself. If the page already exists, the broadcast is ignored and the receiver stays
    * registered until onDestroy.
    */
   public class ProfileAddedReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (ActivityFirstLaunch.this.setupCompletePage == null) {
            /* the setup complete page has not been added yet; add it now */
            ActivityFirstLaunch.this.addSetupCompletePage();

            // The field is cleared after unregistering, so onDestroy does not unregister it again.
            if (ActivityFirstLaunch.this.profileAddedReceiver != null) {
               LocalBroadcastManager.getInstance(ActivityFirstLaunch.this)
                     .unregisterReceiver(ActivityFirstLaunch.this.profileAddedReceiver);
               ActivityFirstLaunch.this.profileAddedReceiver = null;
            }
         }
      }
   }

   public ServerDiscoveryReceiver discoveryHandler = null;
   public ActivityFirstLaunch.ProfileAddedReceiver profileAddedReceiver = null;
   public Fragment setupCompletePage = null;
   /**
    * Set only when the intro is shown; it gates starting the discovery service in onResume.
    */
   public boolean receiversRegistered = false;
   /**
    * Records that onResume started the service, so onPause stops it only in that case.
    */
   public boolean discoveryServiceRunning = false;

   /**
    *
    * ActivityFirstLaunch
    *
    * create the server discovery receiver and its listener
    *
    */
   public ActivityFirstLaunch () {
      super();

      this.discoveryHandler = new ServerDiscoveryReceiver();
      // The listener is attached here, before onIntroCreate registers the receiver, so it is in
      // place before any broadcast can arrive.
      this.discoveryHandler.listeners.add(new CallbackAdapter(this));
      this.profileAddedReceiver = null;

   }

   @Override
   public void onPageChanged() {
      boolean displayQuitButtons = false;
      try {
         /* only enable the buttons while the setup complete page has not */
         /* been added and the last page is being displayed. */
         displayQuitButtons =
               (this.setupCompletePage == null) &&
               (this.pager.getCurrentItem() == (this.pager.getAdapter().getPageCount() - 1));
         this.setNavigationButtonsVisible(displayQuitButtons);
      }
      catch (NullPointerException e) {
         // A null pager or adapter lands here; the buttons then keep whatever visibility they had.
         e.printStackTrace();
      }
   }

   public final void addSetupCompletePage () {
      // Calling this again is harmless: setupCompletePage stays non-null after the first add, so
      // only one setup complete page is ever added.
      if (this.setupCompletePage == null) {
         this.setupCompletePage = new IntroSetupCompleteFragment();
         this.addPage(this.setupCompletePage);
         // The indicator may not exist yet; in that case only the page is added. Otherwise the
         // dots are redrawn for the new count, and the buttons are hidden, matching the rule in
         // onPageChanged.
         if (this.indicator != null) {
            ((DefaultPageIndicator)this.indicator).refresh(this.slideCount);
            this.setNavigationButtonsVisible(false);
         }
      }
   }

   /**
    *
    * onDestroy
    *
    * Unregister the receivers
    *
    */
   @Override
   public void onDestroy () {
      /* remove the receiver for server discovery notifications */
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.discoveryHandler);
      // Null if the receiver was never created or already unregistered itself after its first
      // broadcast.
      if (this.profileAddedReceiver != null) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(this.profileAddedReceiver);
         this.profileAddedReceiver = null;
      }
      super.onDestroy();
   }

   @Override
   public void onIntroCreate(Bundle savedInstanceState) {

      /* has the user already completed the intro? */
      Settings2 settings = Settings2.instance;
      boolean showIntro;
      if (settings.preferences.contains(settings.keyAppIntroCompleted)) {
         showIntro = !settings.preferences.getBoolean(settings.keyAppIntroCompleted,
               Boolean.parseBoolean(settings.defaultAppIntroCompleted));
      }
      else {
         /* no stored value yet: the intro counts as complete if a profile is selected */
         ConnectionProfile selectedProfile;
         // A NullPointerException while reading the active profile is treated as no profile, which
         // shows the intro.
         try {
            selectedProfile = Settings2.instance.getActiveProfile();
         }
         catch (NullPointerException e) {
            e.printStackTrace();
            selectedProfile = null;
         }
         showIntro = (selectedProfile == null);

         // Writing the derived result lets later launches take the stored-flag branch. If
         // preferences are null, nothing is stored and this check repeats on the next launch.
         Settings2 current = Settings2.instance;
         SharedPreferences prefs = current.preferences;
         if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(current.keyAppIntroCompleted, !showIntro);
            editor.commit();
         }
      }

      if (showIntro) {
         this.setSkipButtonVisible(true);

         /* display activity full screen */
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
         this.statusBarVisible = false;

         /* page transition animation */
         this.pager.setTransformer(true, new SlideTransformer(2));

         this.addPage(new IntroWelcomeFragment());
         this.addPage(new IntroQuickStartFragment());
         this.addPage(new IntroRadarFragment());
         this.addPage(new ServerDiscoveryFragment());

         // This reads the active profile again. With none, the setup complete page waits for the
         // profile-added broadcast; otherwise it is added now, after the four pages, so it comes
         // last.
         if (Settings2.instance.getActiveProfile() == null) {
            /* No profile selected; setup a listener for when the user defines a profile */
            this.profileAddedReceiver = new ProfileAddedReceiver();
            LocalBroadcastManager
                  .getInstance(this)
                  .registerReceiver(
                        this.profileAddedReceiver,
                        new IntentFilter("com.lannolio.ampwifi.intent.action.CONNECTION_PROFILE_ADDED"));
         }
         else {
            /* A connection profile exists; add the setup complete page */
            this.addSetupCompletePage();
         }

         /* register server discovery notification handler */
         LocalBroadcastManager
               .getInstance(this)
               .registerReceiver(
                     this.discoveryHandler,
                     new IntentFilter("com.lannolio.ampwifi.intent.action.SERVER_DISCOVERED"));
         // Set only on this path, so the discovery service never starts when the intro is
         // bypassed.
         this.receiversRegistered = true;
      }
      else {
         /* user has finished the intro at least once on this phone */
         Settings2 current = Settings2.instance;
         boolean newFeaturesAccessed = current.isNewFeaturesActivityRequired();
         boolean showNexus = App.shouldShowNexus();

         // The main screen opens only when both checks are false; otherwise the nexus screen
         // opens. Either way this activity finishes, so back does not return to it.
         if (!newFeaturesAccessed && !showNexus) {
            App.launchMain(this);
         }
         else {
            App.launchNexus(this);
         }
         finish();
      }
   }

   @Override
   public void onIntroDone() {
      // Storing the flag makes the next launch skip the intro; new features are marked completed
      // before the nexus screen opens.
      Settings2 settings = Settings2.instance;
      SharedPreferences prefs = settings.preferences;
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putBoolean(settings.keyAppIntroCompleted, true);
         editor.commit();
      }
      Settings2.instance.setNewFeaturesActivityCompleted();
      Analytics.logEvent("APPINTRO_COMPLETED");
      App.launchNexus(this);
      finish();
   }

   @Override
   public void onIntroSkipped() {
      // Do nothing
   }

   @Override
   public void onPause () {
      if (this.discoveryServiceRunning) {
         this.stopService(new Intent(this, ServiceDiscovery.class));
         this.discoveryServiceRunning = false;
      }
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.receiversRegistered) {
         ActivityManager myActivityManager =
               (ActivityManager)getSystemService(ACTIVITY_SERVICE);
         List<ActivityManager.RunningAppProcessInfo> runningProcesses =
               myActivityManager.getRunningAppProcesses();
         // Only the first entry of the process list is checked. Importance values at or below
         // IMPORTANCE_FOREGROUND mean foreground, and only then is the service started.
         if ((runningProcesses != null) &&
             (runningProcesses.get(0).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
            Intent serviceIntent = new Intent(this, ServiceDiscovery.class);
            this.startService(serviceIntent);
            this.discoveryServiceRunning = true;
         }
      }
   }

   @Override
   public ServerDiscoveryReceiver getServerDiscovery(){
      // Hands the one receiver built in the constructor to callers through the ServerDiscoveryHost
      // interface.
      return this.discoveryHandler;
   }
}
