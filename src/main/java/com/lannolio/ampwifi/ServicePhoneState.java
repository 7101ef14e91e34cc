/*
 * Pauses playback when the phone starts ringing, running as a foreground service while the
 * phone-state permission is held. Each start rebuilds and posts the ongoing notification 2. On the
 * first start the connectivity receiver, the quit receiver and the call-state listener are also
 * registered. onDestroy undoes all of these and cancels notification 2, and it cancels
 * notification 1, which carries the call messages, unless keepNotification is set. The service
 * stops itself when connectivity is lost, when the quit action arrives, when memory is trimmed in
 * the background, or when the permission is missing. In that last case it also switches the pause
 * on call setting off.
 */
package com.lannolio.ampwifi;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.lannolio.ampwifi.mediaplayerservice.PlayerConnection;

import analytics.Analytics;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import logging.ErrorLogger;
import app.playback.PlaybackState;
import app.playback.PlayerUtils;
import app.settings.Settings2;
import app.ui2.PhoneStatePlayerObserver;
import app.ui2.ServicePhoneStateCallback;

import androidx.core.app.NotificationCompat;

/**
 * Background Service to temporarily stop playback when a phone call is received
 * Only acts while the pause on call preference isn't disabled (1)
 */
public class ServicePhoneState extends Service {

    /**
     * Persistent connection to the player service
     */
    public final PlayerConnection connection = new PlayerConnection();

    /**
     * Call receiver
     */
    public PauseOnCallListener phoneStateListener = null;

    /**
     * Connectivity receiver
     */
    public ConnectivityReceiver connectivityReceiver = null;

    /**
     * Call quit receiver (aka quit button receiver)
     */
    public QuitCallReceiver quitReceiver = null;

    public NotificationHelper notificationHelper = null;
    /**
     * onDestroy cancels notification 1 only while this is false.
     */
    public boolean keepNotification = false;

    /**
     * Derived from Intent extras (defaults to false)
     */
    public boolean quitOnCall = false;

    /**
     * Used by the call listener to pause playback when the phone rings.
     */
    public PlaybackState playbackController = null;
    /**
     * Registered on the player binder in onCreate and removed again in onDestroy.
     */
    public final Observer<PlaybackState> playerData = new PhoneStatePlayerObserver(this);

    /**
     * The helper is chosen by API level. On 26 and later, constructing NotificationChannelSetup
     * creates the "AmpwifiCallService" channel that both notifications in this class post to.
     */
    public ServicePhoneState()
    {
        // Runs in the constructor, before the service context is attached, which is why the
        // channel setup uses the application context. On API 26 and later the channel must exist
        // before either notification is posted to it.
        if (Build.VERSION.SDK_INT >= 26)
            notificationHelper = new NotificationChannelSetup();
        else
            notificationHelper = new LegacyNotificationHelper();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Bind to player service & register self as player data observer
        PlayerUtils.bindPlayerService(this, connection);
        // observeForever is used because a service has no lifecycle owner. The observer stays
        // until the explicit removeObserver in onDestroy.
        connection.binder.observeForever(playerData);
    }

    @Override
    public void onDestroy() {
        // The observer is removed before unbinding, so no further player updates reach it.
        connection.binder.removeObserver(playerData);
        unbindService(connection);

        // The observer is called once with a null state after it stops receiving updates.
        playerData.onChanged(null);

        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(2); // service notification
        // LISTEN_NONE stops the call-state callbacks for this listener.
        if (phoneStateListener != null)
        {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        if (connectivityReceiver != null)
        {
            // Guarded by the null check because unregistering a receiver that was never registered
            // throws IllegalArgumentException.
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        if (quitReceiver != null)
        {
            unregisterReceiver(quitReceiver);
            quitReceiver = null;
        }

        if (!keepNotification)
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1); // resume notification
    }

    /**
     * Can run many times for one instance. The notification is rebuilt and reposted each time,
     * while the null checks below register each receiver and the listener only once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ------------------------------
        // Check permission to use call state
        // ------------------------------
        if (PermissionChecker.checkSelfPermission(App.instance, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // ------------------------------
            // Call handling
            // ------------------------------
            boolean shouldClearNotification = false;
            // After a sticky restart the intent is null, so shouldClearNotification stays false
            // and quitOnCall keeps its earlier value.
            if (intent != null)
            {
                shouldClearNotification = intent.getBooleanExtra("com.lannolio.ampwifi.intent.extra.CLEAR_NOTIFICATION_PAUSEONCALL", false);
                quitOnCall = intent.getBooleanExtra("com.lannolio.ampwifi.intent.extra.QUIT_ON_CALL", false);
            }
            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "AmpwifiCallService");
            // Ongoing, so the user cannot swipe the notification away while the service runs in
            // the foreground.
            builder.setOngoing(true);
            // Minimum priority applies below API 26; from 26 on, the channel's IMPORTANCE_MIN
            // decides instead.
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setSmallIcon(R.drawable.ic_notification_service);
            builder.setContentTitle(getString(R.string.note_title_ampwificallservice));
            builder.setContentText(getString(R.string.note_text_ampwificallservice));
            builder.setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setColor(getResources().getColor(R.color.primary));
            }
            Intent notification_intent = new Intent(this, ActivityFirstLaunch.class);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
            // activity. FLAG_IMMUTABLE states the mutability that newer Android versions require.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, notification_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // This broadcast action is the one the QuitCallReceiver registered below listens for.
            Intent quit_call_intent = new Intent("com.lannolio.ampwifi.intent.action.QUIT_CALL_SERVICE");
            PendingIntent quit_call_pending_intent = PendingIntent.getBroadcast(this, 0, quit_call_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_pause, getString(R.string.note_title_callservice_suspend), quit_call_pending_intent);
            // Two intents give a back stack, with settings opened on top of ActivityMain.
            // CLEAR_TOP on the first intent removes any activities above an existing ActivityMain.
            Intent[] settings_intent = new Intent[2];
            settings_intent[0] = new Intent(this, ActivityMain.class);
            settings_intent[1] = new Intent(this, ActivitySettings.class);
            settings_intent[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent settings_pending_intent = PendingIntent.getActivities(this, 0, settings_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_settings, getString(R.string.note_title_callservice_settings), settings_pending_intent);
            // Send notification, make foreground
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            notificationManager.notify(2, notification);
            // The same id 2 is used for notify and startForeground, so the cancel(2) in onDestroy
            // removes this notification.
            startForeground(2, notification);
            // Clear message from pause on call
            if (shouldClearNotification)
                ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1);

            // ------------------------------
            // Receivers setup
            // ------------------------------
            if (connectivityReceiver == null)
            {
                connectivityReceiver = new ConnectivityReceiver();
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            if (quitReceiver == null)
            {
                quitReceiver = new QuitCallReceiver();
                // Registered as exported so that the broadcast fired from the notification's quit
                // action reaches it. Newer API levels require the export state to be given for
                // receivers registered at runtime.
                ContextCompat.registerReceiver(this, quitReceiver, new IntentFilter("com.lannolio.ampwifi.intent.action.QUIT_CALL_SERVICE"), ContextCompat.RECEIVER_EXPORTED);
            }
            if (phoneStateListener == null)
            {
                // Registered only in this branch, where READ_PHONE_STATE has been granted.
                phoneStateListener = new PauseOnCallListener();
                ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        else
        {
            stopSelf();

            // The value 1 is the disabled state checked in onCallStateChanged.
            Settings2.instance.setPauseOnCall(1); // disable the pause on call feature

            Log.i("ServicePhoneState", "Attempted to start service after READ_PHONE_STATE has been revoked. Pause on call feature will be permanently disabled.");
            Analytics.logEvent("CALL_SERVICE_ABORTING_DUE_TO_PERMISSION_REVOKED");
        }

        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart comes with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    /**
     * Respond to trim memory request, stopping the service once the process is in the background list
     * @param level Trim memory level requested
     */
    @Override
    public void onTrimMemory (int level) {
        // Only the exact TRIM_MEMORY_BACKGROUND level stops the service; every other level is
        // ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        {
            Analytics.logEvent("CALL_SERVICE_TERMINATE_LOW_MEMORY");
            keepNotification = false;
            stopSelf();
        }
    }

    /**
     * Listens for the user's quit button intent.
     */
    public class QuitCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing keepNotification lets onDestroy also cancel notification 1.
            keepNotification = false;
            stopSelf();

            Analytics.logEvent("CALL_SERVICE_TERMINATE_BY_USER");
        }
    }

    /**
     * Listen for connectivity changes, and destroy the pause on call service if the connection is lost.
     */
    public class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast counts as lost connectivity when either the no-connectivity flag or
            // the failover flag is set.
            boolean hasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && !intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

            if (hasConnectivity) {
                ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = cm.getActiveNetworkInfo();
                // A connected mobile network still counts as no connectivity unless mobile data is
                // allowed. For example, mobile with mobile data not allowed gives false, and the
                // service stops.
                hasConnectivity = active != null && active.isConnected() && !(active.getType() == ConnectivityManager.TYPE_MOBILE && !Settings2.instance.isAllowMobileData());
            }

            // if connectivity isn't there, kill the service
            if (!hasConnectivity) {
                keepNotification = false;
                stopSelf();
            }
        }
    }

    /**
     * Listens to phone state changes for incoming call state
     */
    public class PauseOnCallListener extends PhoneStateListener
    {
        public final void showCallNotification(int titleResId, int textResId)
        {
            Settings2 settings = Settings2.instance;
            // Posts only when the on-call messages preference is true, and the preference falls
            // back to the parsed string default when unset.
            if (settings.preferences.getBoolean(settings.keyOnCallMessages, Boolean.parseBoolean(settings.defaultOnCallMessages))) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ServicePhoneState.this, "AmpwifiCallService");
                builder.setSmallIcon(R.drawable.ic_notification_service);
                builder.setContentTitle(getString(titleResId));
                builder.setContentText(getString(textResId));
                builder.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.setColor(getResources().getColor(R.color.primary));
                }
                Intent notification_intent = new Intent(ServicePhoneState.this, ActivityFirstLaunch.class);
                // Request code 1 keeps this PendingIntent apart from the foreground notification's
                // code 0, so FLAG_CANCEL_CURRENT here does not replace that one.
                builder.setContentIntent(PendingIntent.getActivity(ServicePhoneState.this, 1, notification_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, builder.build());
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            try {
                // Only the ringing state acts; the idle and off-hook states pass straight through.
                if (TelephonyManager.CALL_STATE_RINGING == state)
                {
                    // Skip when pause on call is disabled (1)
                    if (1 != Settings2.instance.getPauseOnCallValue()) {
                        // The pause result goes to ServicePhoneStateCallback with code 0 on
                        // success and code 1 when the future completes exceptionally.
                        playbackController.pause().thenAccept(new ServicePhoneStateCallback(this, 0))
                                .exceptionally(new ServicePhoneStateCallback(this, 1));
                    }
                }

            } catch (Exception e){
                // try not to crash!
                ErrorLogger.log(e.getMessage(), "ServicePhoneState.PauseOnCallPhoneStateListener", "onCallStateChanged", -1);
            }

            // Sits outside the try, so the superclass call runs even when pausing throws.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Helper classes
     */

    // Setup Notification manager for call services
    @TargetApi(26)
    public class NotificationChannelSetup extends LegacyNotificationHelper {

        public NotificationChannelSetup() {
            // Create Notification Channel for SDK 26
            Context context = App.instance;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so each new
            // service instance can run this again.
            NotificationChannel channel = new NotificationChannel("AmpwifiCallService",
                    context.getString(R.string.note_title_ampwificallservice), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(context.getString(R.string.note_text_ampwificallservice));
            notificationManager.createNotificationChannel(channel);
        }
    }

    public class LegacyNotificationHelper implements NotificationHelper {
    }

    public interface NotificationHelper {
    }

}
