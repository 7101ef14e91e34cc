/*
 * Runs a media browser service that exposes one media session and an ongoing media notification,
 * and controls playback on the active connection profile's server through a MediaRemote. onCreate
 * builds the remote, posts the notification and registers preference and connectivity listeners
 * before publishing the static instance that the media button receiver uses. The session is
 * created lazily by obtainSessionToken, which the notifier's style calls while updateNotification
 * builds the notification; stopPlayback clears the token so the next build creates a fresh
 * session. onStartCommand handles shutdown, stop and play actions, hands media-button intents to
 * the session and goes foreground with the stored notification, so updateNotification must have
 * run first. Preference and network changes swap the remote, switch volume routing or stop the
 * service.
 */
package com.lannolio.ampwifi.backgroundmediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import app.player.MediaSessionCallback;
import app.player.VolumeController;
import app.playback2.MediaRemote;
import app.playback2.MediaRemoteImpl;
import app.settings.Settings2;
import profiles.ConnectionProfile;

import com.lannolio.ampwifi.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceBackgroundMediapPlayer extends MediaBrowserServiceCompat {
    /**
     * Set at the end of onCreate and cleared first in onDestroy; the media button receiver reads
     * it to reach the session.
     */
    public static ServiceBackgroundMediapPlayer instance;

    public Notifier notifier = null;
    public MediaSessionCompat mediaSession = null;
    public MediaControllerCompat mediaController = null;
    /**
     * Set by obtainSessionToken and cleared by stopPlayback; while it is null, the next
     * obtainSessionToken call builds a new session.
     */
    public MediaSessionCompat.Token mediaSessionToken = null;
    public PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();

    public Notification notification = null;
    public VolumeController volumeController = null;
    public MediaRemote remote = null;
    public Bitmap artwork = null;

    /**
     * Time of the last single stop request. It starts at construction time, so a stop within 500
     * ms of the service being created already counts as a double tap.
     */
    public Date lastStopRequest = new Date();

    public final Settings2 settings = Settings2.instance;
    public ConnectivityReceiver connectivityReceiver = null;
    public PreferenceChangeListener preferenceListener = new PreferenceChangeListener();

    /**
     * Creates a session only when no token is held, so repeated notification builds reuse one
     * session. The session sends media buttons to the androidx MediaButtonReceiver component and
     * gets its metadata and callback before it is activated. It starts in the playing state. When
     * volume control is enabled, volume keys go to a VolumeController that wraps the current
     * remote, so remote must already be set. The token is then registered with the browser service
     * so clients connect to this session.
     */
    public static MediaSessionCompat.Token obtainSessionToken(ServiceBackgroundMediapPlayer instance) {
        if (instance.mediaSessionToken == null) {
            ComponentName mbrName = new ComponentName(instance.getApplicationContext(), MediaButtonReceiver.class);
            instance.mediaSession = new MediaSessionCompat(instance, "AmpwifiMediaSessionTag", mbrName, null);
            instance.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            instance.mediaSession.setMetadata(instance.createMetadata());
            instance.mediaSession.setCallback(new MediaSessionCallback(instance), null);
            instance.mediaSession.setActive(true);

            // Needs instance.mediaSession, which is assigned just above.
            instance.setPlaybackState(false);

            Settings2 settings = instance.settings;
            if (settings.preferences.getBoolean(settings.volumeControlKey, settings.volumeControlDefault)) {
                if (instance.volumeController == null) {
                    instance.volumeController = new VolumeController(instance.getApplicationContext(), instance.remote);
                }
                instance.mediaSession.setPlaybackToRemote(instance.volumeController);
            }

            instance.mediaSessionToken = instance.mediaSession.getSessionToken();
            instance.setSessionToken(instance.mediaSessionToken);
        }

        return instance.mediaSessionToken;
    }

    /**
     * Album art and display icon share one bitmap, decoded once from resources and cached in
     * artwork. The active profile is dereferenced without a check, so one must exist whenever
     * metadata is built; updateNotification, by contrast, falls back to an empty title.
     */
    public final MediaMetadataCompat createMetadata() {
        if (artwork == null) {
            artwork = BitmapFactory.decodeResource(getResources(), R.drawable.ic_note_burst);
        }

        Bitmap artwork = this.artwork;
        ConnectionProfile profile = this.settings.getActiveProfile();

        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, artwork)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Ampwifi")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, profile.getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, profile.title);

        return metaData.build();
    }

    /**
     * Clears the token first so any later obtainSessionToken builds a new session. It then cancels
     * the notification, releases the session and detaches the volume controller from the remote. A
     * local broadcast tells in-app listeners the service stopped before stopSelf ends it.
     */
    public final void stopPlayback() {
        this.mediaSessionToken = null;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(R.id.ServiceBackgroundMediapPlayerNotification);

        if (this.mediaSession != null) {
            this.mediaSession.release();
            this.mediaSession = null;
        }

        if (this.volumeController != null) {
            this.volumeController.setRemote(null);
            this.volumeController = null;
        }

        this.remote = null;
        this.notification = null;

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lannolio.ampwifi.ACTION_BACKGROUND_MEDIA_PLAYER_SERVICE_STOPPED"));
        stopSelf();
    }

    /**
     * Worked example: stops at 1000 ms and 1300 ms differ by 300, which is under 500, so the
     * second sends the shutdown action to onStartCommand. Stops at 1000 ms and 1600 ms differ by
     * 600, so the second is another single stop. Only single stops reset lastStopRequest. A single
     * stop marks the session inactive and stopped, rebuilds the notification and leaves foreground
     * while keeping the notification posted. mediaSession must be non-null here.
     */
    public void handleStopNotification() {
        Date now = new Date();
        // A second stop within half a second shuts the service down
        boolean doubleTap = (now.getTime() - this.lastStopRequest.getTime()) < 500;

        if (doubleTap) {
            Intent intent = new Intent(this, ServiceBackgroundMediapPlayer.class);
            intent.setAction(Intent.ACTION_SHUTDOWN);
            startService(intent);
        } else {
            mediaSession.setActive(false);
            setPlaybackState(true);
            this.updateNotification();

            stopForeground(false);
            this.lastStopRequest = new Date();
        }
    }

    /**
     * Both states advertise the same five actions, so play stays available after a stop. Position
     * is always 0 at speed 1.0, stamped with the elapsed-realtime clock. Requires a non-null
     * mediaSession.
     */
    public final void setPlaybackState(boolean stopped) {
        this.playbackStateBuilder.setActiveQueueItemId(1L);
        this.playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

        int playbackState = stopped ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PLAYING;
        long stateStart = SystemClock.elapsedRealtime();

        this.playbackStateBuilder.setState(playbackState, 0L, 1.0f, stateStart);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    /**
     * Rebuilds and reposts the whole notification under the shared notification id and stores it
     * in notification for the notifiers' startForeground. Building the style through getNotifier
     * creates the session on first use, so the session first appears here.
     */
    public final void updateNotification() {
        ConnectionProfile profile = this.settings.getActiveProfile();
        // A missing profile gives an empty title rather than failing.
        String title = profile != null ? profile.title : "";

        RemoteViews compactLayout = this.getNotifier().createCompactViews(title);
        RemoteViews expandedLayout = this.getNotifier().createExpandedViews(title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "AmpwifiBackgroundMediaPlayerService");
        builder.setColorized(true);
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        String className = "com.lannolio.ampwifi.ActivityFirstLaunch";
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.lannolio.ampwifi", className);
        // An explicit component, so tapping the notification opens that activity of this package.
        intent.setComponent(componentName);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.id.ServiceBackgroundMediapPlayerNotification, intent, flags);

        builder.setContentIntent(pendingIntent);
        // Dismissing the notification sends the shutdown action, which ends the service through
        // stopPlayback.
        builder.setDeleteIntent(createShutdownPendingIntent());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.drawable.ic_note);

        Bitmap artwork = this.artwork;
        if (artwork == null) {
            this.artwork = BitmapFactory.decodeResource(getResources(), R.drawable.ic_note_burst);
        }

        artwork = this.artwork;
        // Below API 27 the large icon is shrunk to fit the compat maximum size, keeping its aspect
        // ratio; newer versions use the bitmap as it is.
        if (artwork != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources res = builder.mContext.getResources();
            int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);

            if (artwork.getWidth() > width || artwork.getHeight() > height) {
                // The smaller ratio wins so both sides fit, and Math.max(1, ...) keeps a
                // zero-sized side from dividing by zero. Example: with a 64 by 64 limit, a 256 by
                // 128 bitmap gives min(0.25, 0.5) = 0.25 and is scaled to 64 by 32.
                double scale = Math.min((double) width / (double) Math.max(1, artwork.getWidth()),
                        (double) height / (double) Math.max(1, artwork.getHeight()));

                // Rounding up keeps a very thin scaled side from becoming zero pixels.
                width = (int) Math.ceil((double) artwork.getWidth() * scale);
                height = (int) Math.ceil((double) artwork.getHeight() * scale);

                artwork = Bitmap.createScaledBitmap(artwork, width, height, true);
            }
        }

        builder.setLargeIcon(artwork);

        String artist = "Ampwifi";
        builder.setContentTitle(artist);
        builder.setContentText(title);

        // The order of the actions fixes their indices: 0 previous, 1 play, 2 pause, 3 stop, 4
        // next. The styles' compact view selection relies on these indices. Each action uses a
        // media-button pending intent from the androidx MediaButtonReceiver, and titles are null
        // so only the icons show.
        builder.addAction(R.drawable.ic_media_previous, null, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        builder.addAction(R.drawable.ic_media_play, null, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        builder.addAction(R.drawable.ic_media_pause, null, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        builder.addAction(R.drawable.ic_media_stop, null, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        builder.addAction(R.drawable.ic_media_next, null, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        NotificationCompat.Style style = this.getNotifier().getStyle();
        builder.setStyle(style);

        builder.setOnlyAlertOnce(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Only notifiers that return layouts replace the standard content; BasicNotifier returns
        // none.
        if (compactLayout != null) {
            builder.setCustomContentView(compactLayout);
        }

        if (expandedLayout != null) {
            builder.setCustomBigContentView(expandedLayout);
        }

        this.notification = builder.build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(R.id.ServiceBackgroundMediapPlayerNotification, this.notification);
    }

    /**
     * updateRemote runs before updateNotification because building the notification creates the
     * session, and the session's volume controller takes the current remote. instance is assigned
     * last, so the media button receiver only sees a service that is fully set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (this.remote == null) {
            ConnectionProfile profile = this.settings.getActiveProfile();
            updateRemote(profile);
        }

        this.updateNotification();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);

        if (this.connectivityReceiver == null) {
            this.connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

            this.registerReceiver(this.connectivityReceiver, filter);
        }

        instance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first so the media button receiver stops reaching a service that is shutting
        // down.
        instance = null;

        if (this.connectivityReceiver != null) {
            this.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);

        // A stop from outside skips stopPlayback, so the session and the remote's calls are
        // released here too.
        if (this.mediaSession != null) {
            this.mediaSession.release();
            this.mediaSession = null;
        }
        if (this.remote != null) {
            this.remote.cancelAll();
        }

        super.onDestroy();
    }

    /**
     * Shutdown and stop actions return early, without the started broadcast or the foreground call
     * below. The play action reactivates the session, marks it playing and refreshes the
     * notification before going foreground, then continues to the shared steps. A null intent or
     * empty action goes straight to those shared steps.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {

                if (action.equals(Intent.ACTION_SHUTDOWN)) {
                    this.stopPlayback();
                    return START_NOT_STICKY;
                }

                if (action.equals("com.lannolio.ampwifi.ACTION_NOTIFY_STOP")) {
                    this.handleStopNotification();
                    return START_NOT_STICKY;
                }

                if (action.equals("com.lannolio.ampwifi.ACTION_NOTIFY_PLAY")) {
                    this.mediaSession.setActive(true);
                    setPlaybackState(false);
                    this.updateNotification();
                    this.getNotifier().startForeground();
                }
            }
        }

        if (this.mediaSession != null) {
            // Hands media-button key events to the session's callbacks; the library ignores
            // intents that lack that action.
            MediaButtonReceiver.handleIntent(this.mediaSession, intent);
        }

        // Uses the notification stored by updateNotification, which onCreate ran before any start
        // command arrives.
        this.getNotifier().startForeground();

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lannolio.ampwifi.ACTION_BACKGROUND_MEDIA_PLAYER_SERVICE_STARTED"));
        return START_NOT_STICKY;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package may browse; returning null rejects every other client.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable items are offered; every parent gets an empty list.
        List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();
        result.sendResult(list);
    }

    /**
     * Pending calls on the old remote are cancelled before it is replaced. The new remote
     * addresses the profile as host:port with its credentials, and profile must be non-null.
     */
    public final void updateRemote(ConnectionProfile profile) {
        if (this.remote != null) {
            this.remote.cancelAll();
        }

        this.remote = new MediaRemoteImpl(profile.host + ":" + profile.port, profile.username, profile.password);
    }

    public final Notifier getNotifier() {
        if (this.notifier == null) {
            // The notifier is chosen once and cached. On API 26 and above, OreoNotifier's
            // constructor creates the channel the builder names, and the channel must exist before
            // a notification is posted to it.
            this.notifier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new OreoNotifier()
                    : new BasicNotifier();
        }
        return this.notifier;
    }

    public PendingIntent createShutdownPendingIntent() {
        Intent intent = new Intent(this, ServiceBackgroundMediapPlayer.class);
        intent.setAction(Intent.ACTION_SHUTDOWN);
        // Uses the notification id as request code; FLAG_UPDATE_CURRENT updates an existing
        // matching intent instead of creating another.
        return PendingIntent.getService(this, R.id.ServiceBackgroundMediapPlayerNotification, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Delegates to the browser service so media browser clients bind normally.
        return super.onBind(intent);
    }

    /**
     * A per-API-level strategy for going foreground and for the notification's layouts and style.
     */
    public interface Notifier {
        void startForeground();

        RemoteViews createCompactViews(String title);

        RemoteViews createExpandedViews(String title);

        NotificationCompat.Style getStyle();
    }

    public class BasicNotifier implements Notifier {
        @Override
        public void startForeground() {
            // Posts the notification through startForeground, then leaves foreground at once while
            // keeping the notification shown.
            ServiceBackgroundMediapPlayer.this.startForeground(R.id.ServiceBackgroundMediapPlayerNotification, ServiceBackgroundMediapPlayer.this.notification);
            ServiceBackgroundMediapPlayer.this.stopForeground(false);
        }

        @Override
        public NotificationCompat.Style getStyle() {
            // The compact view shows actions 1, 2 and 4, which are play, pause and next. The
            // cancel button is shown only below Lollipop, and linking the session token creates
            // the session if needed.
            MediaStyle style = new MediaStyle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                style.setShowCancelButton(true);
            }
            style.setCancelButtonIntent(ServiceBackgroundMediapPlayer.this.createShutdownPendingIntent());
            style.setShowActionsInCompactView(1, 2, 4);
            style.setMediaSession(obtainSessionToken(ServiceBackgroundMediapPlayer.this));
            return style;
        }

        /**
         * A null layout makes updateNotification keep the standard views, in both this method and
         * the next.
         */
        @Override
        public RemoteViews createCompactViews(String title) {
            return null;
        }

        @Override
        public RemoteViews createExpandedViews(String title) {
            return null;
        }
    }

    public class MediaNotifier extends BasicNotifier {
        @Override
        public RemoteViews createCompactViews(String title) {
            RemoteViews compactViews = new RemoteViews("com.lannolio.ampwifi", R.layout.notification_media);
            compactViews.setTextViewText(R.id.title, title);
            return compactViews;
        }

        /**
         * The expanded layout adds a dismiss button wired to the shutdown intent.
         */
        @Override
        public RemoteViews createExpandedViews(String title) {
            RemoteViews expandedViews = new RemoteViews("com.lannolio.ampwifi", R.layout.notification_media_big);
            expandedViews.setTextViewText(R.id.title, title);
            expandedViews.setOnClickPendingIntent(R.id.dismiss, ServiceBackgroundMediapPlayer.this.createShutdownPendingIntent());
            return expandedViews;
        }

        @Override
        public NotificationCompat.Style getStyle() {
            // Same settings as BasicNotifier, but the decorated style wraps the custom layouts in
            // the system media frame.
            MediaStyle style = new DecoratedMediaCustomViewStyle();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                style.setShowCancelButton(true);
            }
            style.setCancelButtonIntent(ServiceBackgroundMediapPlayer.this.createShutdownPendingIntent());
            style.setShowActionsInCompactView(1, 2, 4);
            style.setMediaSession(obtainSessionToken(ServiceBackgroundMediapPlayer.this));
            return style;
        }
    }

    public class LegacyNotifier extends MediaNotifier {}

    /**
     * Creates its channel on construction with low importance, so updates make no sound. It stays
     * in the foreground because its startForeground is not followed by stopForeground.
     */
    public class OreoNotifier extends LegacyNotifier {

        public OreoNotifier() {
            NotificationManager nm = (NotificationManager) ServiceBackgroundMediapPlayer.this.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_LOW;
            String name = ServiceBackgroundMediapPlayer.this.getString(R.string.note_title_ampwifibackgroundmediaplayerservice);
            NotificationChannel channel = new NotificationChannel("AmpwifiBackgroundMediaPlayerService", name, importance);

            channel.setDescription(ServiceBackgroundMediapPlayer.this.getString(R.string.note_text_ampwifibackgroundmediaplayerservice));
            nm.createNotificationChannel(channel);
        }

        @Override
        public void startForeground() {
            ServiceBackgroundMediapPlayer.this.startForeground(R.id.ServiceBackgroundMediapPlayerNotification, ServiceBackgroundMediapPlayer.this.notification);
        }
    }

    /**
     * Does nothing while no session exists. A profile change builds a new remote, refreshes
     * metadata and hands the remote to the volume controller, then reposts the notification and
     * marks the state playing. The controller is created there if missing even when volume control
     * is off, but only the volume branch or obtainSessionToken attaches it to the session. The
     * volume setting switches between remote volume through the controller and the local music
     * stream. Turning the notification setting off stops the service.
     */
    public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (ServiceBackgroundMediapPlayer.this.mediaSession == null) {
                return;
            }

            Settings2 settings = ServiceBackgroundMediapPlayer.this.settings;

            if (key.equalsIgnoreCase(getString(R.string.pref_key_connectionprofile))) {
                ConnectionProfile profile = settings.getActiveProfile();
                updateRemote(profile);

                ServiceBackgroundMediapPlayer.this.mediaSession.setMetadata(
                    ServiceBackgroundMediapPlayer.this.createMetadata()
                );

                if (ServiceBackgroundMediapPlayer.this.volumeController == null) {
                    ServiceBackgroundMediapPlayer.this.volumeController = new VolumeController(
                            ServiceBackgroundMediapPlayer.this.getApplicationContext(),
                            ServiceBackgroundMediapPlayer.this.remote);
                }
                ServiceBackgroundMediapPlayer.this.volumeController.setRemote(ServiceBackgroundMediapPlayer.this.remote);

                ServiceBackgroundMediapPlayer.this.updateNotification();
                ServiceBackgroundMediapPlayer.this.setPlaybackState(false);

            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_backgroundmediavolume))) {
                if (settings.preferences.getBoolean(settings.volumeControlKey, settings.volumeControlDefault)) {
                    if (ServiceBackgroundMediapPlayer.this.volumeController == null) {
                        ServiceBackgroundMediapPlayer.this.volumeController = new VolumeController(
                                ServiceBackgroundMediapPlayer.this.getApplicationContext(),
                                ServiceBackgroundMediapPlayer.this.remote);
                    }
                    ServiceBackgroundMediapPlayer.this.mediaSession.setPlaybackToRemote(
                            ServiceBackgroundMediapPlayer.this.volumeController
                    );
                } else {
                    ServiceBackgroundMediapPlayer.this.mediaSession.setPlaybackToLocal(
                            AudioManager.STREAM_MUSIC
                    );
                }

            } else if (key.equals(getString(R.string.pref_key_backgroundmedianotification))) {
                if (!settings.preferences.getBoolean(settings.notificationKey, settings.notificationDefault)) {
                    ServiceBackgroundMediapPlayer.this.stopPlayback();
                }
            }

        }
    }

    /**
     * Acts only when the connection check setting is on. enabled becomes the network's connected
     * state only when the broadcast reports neither loss nor failover and an active network
     * exists. Any other case stops playback, for example a failover broadcast, or mobile data
     * while mobile data is disallowed.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Settings2 settings = Settings2.instance;
            if (settings.preferences.getBoolean(settings.connectionCheckKey, settings.connectionCheckDefault)) {
                boolean enabled = false;
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

                if (!noConnectivity && !failover) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        int networkType = networkInfo.getType();
                        boolean connected = networkInfo.isConnected();
                        // Mobile data only counts when it is allowed in the settings
                        if (networkType != ConnectivityManager.TYPE_MOBILE || Settings2.instance.isAllowMobileData()) {
                            enabled = connected;
                        }
                    }
                }

                if (!enabled) {
                    ServiceBackgroundMediapPlayer.this.stopPlayback();
                }
            }
        }
    }

}
