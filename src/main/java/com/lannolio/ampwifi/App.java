/*
 * Builds the profile store and Settings2 when the process starts, and offers static routes between
 * screens, the phone-state service and downloads. The static helpers read App.instance and
 * Settings2.instance, so they only work after onCreate has run. launchMain stores the current
 * Wi-Fi SSID, which isNetworkChanged later compares with the network of the moment.
 * downloadToDevice parks a request in two fields when the storage permission is missing.
 */
package com.lannolio.ampwifi;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannolio.ampwifi.nexus.ActivityNexus;

import app.converter.ProfileStore;
import app.settings.Settings2;
import logging.ErrorLogger;
import okhttp3.Credentials;
import profiles.ConnectionProfile;
import validation.HostValidator;

import java.io.File;

public class App extends Application {

    /**
     * Set in onCreate and never cleared; launchNexusWithException and isNetworkChanged use it as
     * their context.
     */
    public static App instance = null;

    // The profile database; the same store Settings2.instance reads its profiles from.
    public ProfileStore databaseHelper = null;

    @Override
    public void onCreate() {
        super.onCreate();
        App.instance = this;
        databaseHelper = new ProfileStore(this);
        // Settings2 gets the store just built, so both read one database.
        Settings2.instance = new Settings2(this, databaseHelper);
    }

    // The Nexus's Go and the intro's returning-user route: the Wi-Fi network the user connects on
    // is kept for isNetworkChanged, and with the setting ticked the Nexus leaves the back stack.
    public static void launchMain(Context context) {
        Settings2 settings = Settings2.instance;
        // A null SSID removes the key instead of storing a value.
        settings.preferences.edit().putString(settings.keyLastSuccessfulNetwork, currentWifiNetwork(context)).apply();
        context.startActivity(new Intent(context, ActivityMain.class));
        // Only an ActivityNexus caller is finished. The default is a string, and
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or null
        // means false.
        if (context instanceof ActivityNexus && settings.preferences.getBoolean(settings.keyNexusRemoveFromBackstack,
                Boolean.parseBoolean(settings.defaultNexusRemoveFromBackstack))) {
            ((Activity) context).finish();
        }
    }

    // Up on the main screen returns to the Nexus below it rather than stacking another.
    public static void launchNexus(Context context) {
        // CLEAR_TOP reuses a Nexus already in the task and drops every activity above it.
        context.startActivity(new Intent().setClassName(context, "com.lannolio.ampwifi.nexus.ActivityNexus")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // Every failed remote call ends here: ActivityNexus shows the exception once as a
    // troubleshoot dialog (it reads the "Exception" extra in onCreate or onNewIntent).
    public static void launchNexusWithException(Exception exception) {
        // instance is the application context, which needs NEW_TASK to start an activity; any
        // Exception fits the extra because Throwable is Serializable.
        instance.startActivity(new Intent().setClassName(instance, "com.lannolio.ampwifi.nexus.ActivityNexus")
                .putExtra("Exception", exception)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static void launchSettings(Context context) {
        context.startActivity(new Intent().setClassName(context, "com.lannolio.ampwifi.ActivitySettings"));
    }

    public void stopServicePhoneState() {
        stopService(new Intent(this, ServicePhoneState.class));
    }

    // The label and version shown on the Nexus about card and in ActivityAbout.
    public String getAppVersionText() {
        // Stays empty if the lookup fails, which gives the app name followed by a single space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logException(e, "App", "getAppVersionText");
        }
        return getString(R.string.app_name) + " " + version;
    }

    // ActivityMain returns to the Nexus when the Wi-Fi network differs from the one stored as the
    // last successful one; with none stored, nothing has changed.
    public static boolean isNetworkChanged() {
        Settings2 settings = Settings2.instance;
        String last = settings.preferences.getString(settings.keyLastSuccessfulNetwork, settings.defaultLastSuccessfulNetwork);
        if (last == null || last.isEmpty()) {
            return false;
        }
        // A null current SSID never equals the stored text, so missing connection info counts as
        // changed; stored "Home" against current "Home" gives false.
        return !last.equals(currentWifiNetwork(instance));
    }

    // The SSID of the Wi-Fi network the phone is on, or null when WifiManager reports none.
    static String currentWifiNetwork(Context context) {
        // The service comes from the application context, so any caller's context gives the same
        // answer.
        WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return wifi == null ? null : wifi.getSSID();
    }

    // ServicePhoneState reads both extras in onStartCommand.
    public void startServicePhoneState(boolean clearNotification, boolean quitOnCall) {
        // On Android 8 and later, startForegroundService needs the service to call startForeground
        // soon after it starts.
        ContextCompat.startForegroundService(this, new Intent(this, ServicePhoneState.class)
                .putExtra("com.lannolio.ampwifi.intent.extra.CLEAR_NOTIFICATION_PAUSEONCALL", clearNotification)
                .putExtra("com.lannolio.ampwifi.intent.extra.QUIT_ON_CALL", quitOnCall));
    }

    // A download to the phone that waits for the storage permission (PlayerFragment resumes it).
    public Uri pendingDownloadUri = null;
    public String pendingDownloadName = null;

    // Hands uri to the DownloadManager, saved under name's last part in the download destination;
    // without the storage permission it asks for it (request code 0) and keeps the download.
    public void downloadToDevice(Activity activity, Uri uri, String name) {
        // Only one download waits at a time: a second call without the permission overwrites the
        // first.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            pendingDownloadUri = uri;
            pendingDownloadName = name;
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            return;
        }
        // Keeps what follows the last slash of either kind, so Music\Album\song.mp3 and
        // Music/Album/song.mp3 both give song.mp3. With no slash, max(-1, -1) + 1 is 0 and the
        // whole name stays.
        String fileName = name.substring(Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/')) + 1);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(fileName)
                .setDestinationUri(Uri.fromFile(new File(Settings2.instance.getDownloadDestination(), fileName)));
        // The download uri carries no credentials, so the active profile's go in a Basic header.
        ConnectionProfile profile = Settings2.instance.getActiveProfile();
        // Both fields must be non-empty by HostValidator.isEmpty; otherwise the download is
        // requested without credentials.
        if (profile != null && !HostValidator.isEmpty(profile.username) && !HostValidator.isEmpty(profile.password)) {
            request.addRequestHeader("Authorization", Credentials.basic(profile.username, profile.password));
        }
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static boolean shouldShowNexus() {
        Settings2 settings = Settings2.instance;
        // Parses a string default the same way as launchMain does.
        return settings.preferences.getBoolean(settings.keyNexusAlwaysShowAtStartup,
                Boolean.parseBoolean(settings.defaultNexusAlwaysShowAtStartup));
    }

    // Shows a help page (a file:///android_asset/ URI) in ActivityWebView.
    public static void launchHelp(Context context, Uri uri) {
        Intent intent = new Intent(context, ActivityWebView.class).setData(uri);
        // Outside an Activity, for example from the Application, startActivity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
