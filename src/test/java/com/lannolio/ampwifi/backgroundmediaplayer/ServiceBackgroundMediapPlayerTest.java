/*
 * Tests ServiceBackgroundMediapPlayer against a PlayerPluginStandIn server that holds three queued
 * tracks and is set as the active profile. Each test starts the service with the notify-play
 * action. It then acts through the media session, notification actions, media-button broadcasts, a
 * setting or a connectivity broadcast. A separate MediaRemoteImpl probe, polled by await, checks
 * that the server reaches the expected status. The SessionService shadow, installed through
 * @Config, routes a controller's commands to the session's callback binder and counts destroyed
 * sessions. Local stop broadcasts land in broadcasts once stoppedBroadcasts registers the
 * receiver.
 */
package com.lannolio.ampwifi.backgroundmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import app.model.ScanState;
import app.playback2.MediaRemoteImpl;
import app.settings.Settings2;
import profiles.ConnectionProfile;
import standin.PlayerPluginStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBackgroundMediapPlayerTest.SessionService.class)
public class ServiceBackgroundMediapPlayerTest {
    /**
     * Folder path as the server names it; it serves as both the enqueue path and its label.
     */
    static final String ALBUM = "Music\\Album";
    /**
     * Action the service broadcasts locally when it stops; the two stop tests count these.
     */
    static final String STOPPED = "com.lannolio.ampwifi.ACTION_BACKGROUND_MEDIA_PLAYER_SERVICE_STOPPED";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    PlayerPluginStandIn standIn;
    MediaRemoteImpl probe;
    ServiceController<ServiceBackgroundMediapPlayer> controller;
    ServiceBackgroundMediapPlayer service;
    /**
     * Filled by the stopped receiver below; tests that read it register that receiver through
     * stoppedBroadcasts, and the teardown unregisters it.
     */
    final List<Intent> broadcasts = new ArrayList<>();
    final BroadcastReceiver stopped = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    /**
     * What the system's media session service does and Robolectric leaves out: a controller's
     * commands (transport controls, volume, media buttons) reach the session's callback binder.
     */
    @Implements(value = MediaSessionManager.class, isInAndroidSdk = false)
    public static class SessionService extends ShadowMediaSessionManager {
        @Implementation
        protected ISession createSession(@ClassName("android.media.session.MediaSession$CallbackStub") Object stub,
                String tag, Bundle info) {
            // stub is the framework's callback stub, cast to its ISessionCallback interface so
            // that its methods can be called directly.
            final ISessionCallback session = (ISessionCallback) stub;
            final String me = RuntimeEnvironment.getApplication().getPackageName();
            // Controller calls are matched by method name and go to the matching callback method,
            // with this app's package and zeros for the two other caller arguments.
            final ISessionController commands = forward(ISessionController.class, (name, args) -> {
                switch (name) {
                    case "play": session.onPlay(me, 0, 0); return null;
                    case "pause": session.onPause(me, 0, 0); return null;
                    case "stop": session.onStop(me, 0, 0); return null;
                    case "next": session.onNext(me, 0, 0); return null;
                    case "previous": session.onPrevious(me, 0, 0); return null;
                    // The controller's third argument is passed on as the callback's volume value.
                    case "adjustVolume": session.onAdjustVolume(me, 0, 0, (Integer) args[2]); return null;
                    case "sendMediaButton":
                        session.onMediaButtonFromController(me, 0, 0,
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                        // sendMediaButton answers true as its boolean result once the key event
                        // has been handed on.
                        return true;
                    // Any other controller call falls through to the deep proxy's default answer.
                    default: return USUAL;
                }
            });
            return forward(ISession.class, (name, args) -> {
                // Every destroySession counts as one release, and getController hands out the
                // forwarding controller above; a MediaControllerCompat built from the session
                // token therefore reaches the callback.
                released += name.equals("destroySession") ? 1 : 0;
                return name.equals("getController") ? commands : USUAL;
            });
        }

        /**
         * Compared by identity: a handler that returns it asks for the default answer.
         */
        static final Object USUAL = new Object();
        /* sessions released (destroyed) since the count was last reset */
        static int released;

        interface Handler {
            Object handle(String name, Object[] args) throws Exception;
        }

        /* a binder interface whose calls go to handler, or (answer USUAL) to Robolectric's usual deep proxy */
        static <T> T forward(Class<T> type, Handler handler) {
            // The deep proxy supplies default answers, including further proxies for interface
            // results, for every call the handler leaves alone.
            final T usual = ReflectionHelpers.createDeepProxy(type);
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                // Object methods never reach the handler: equals is identity, hashCode is the
                // identity hash, and toString gives the interface name.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
                }
                final Object answer = handler.handle(method.getName(), args);
                return answer != USUAL ? answer : method.invoke(usual, args);
            }));
        }
    }

    @Before
    public void startStandInAndService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        final File music = folder.newFolder("Music");
        // Three tracks in one folder, so next and previous both have neighbours.
        track(music, "Album/01 One.mp3");
        track(music, "Album/02 Two.mp3");
        track(music, "Album/03 Three.mp3");
        standIn = PlayerPluginStandIn.onLoopback(music, null, null);
        probe = new MediaRemoteImpl("127.0.0.1:" + standIn.port(), null, null);
        // The probe queues the album on the server before the service starts, so the service finds
        // a playlist.
        probe.enqueueLast(ALBUM, ALBUM).get(10, TimeUnit.SECONDS);

        final Settings2 settings = Settings2.instance;
        // The profile points at the server's loopback port, and its name, Living room, is what the
        // notification test expects as the text.
        settings.setActiveProfile(settings.saveProfile(new ConnectionProfile(-1, "Living room", "127.0.0.1",
                standIn.port(), "", "", 0, "", 0, 0, 0, 0)));

        // as ConsoleFragment's play button starts it
        controller = Robolectric.buildService(ServiceBackgroundMediapPlayer.class,
                new Intent().setAction("com.lannolio.ampwifi.ACTION_NOTIFY_PLAY")).create().startCommand(0, 1);
        // Start id 1; later tests deliver further intents with ids 2 to 4.
        service = controller.get();
    }

    @After
    public void stopStandIn() {
        // The receiver goes first and the service is destroyed next, so the service is gone before
        // the probe's work is cancelled and the server stops.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(stopped);
        controller.destroy();
        probe.cancelAll();
        standIn.stop();
    }

    static void track(File music, String path) throws IOException {
        final File file = new File(music, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            // Each track is a file of 1,600,000 bytes; only its length is set.
            data.setLength(1_600_000);
        }
    }

    /* waits (up to 20 s) until the stand-in's status passes the check */
    ScanState await(Predicate<ScanState> check) throws Exception {
        ScanState status = null;
        // Runs by wall time for up to 20 s; each round first runs the UI thread's pending and
        // delayed tasks so that work the service posted gets done, then reads the status.
        for (final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20); System.nanoTime() < end; ) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            status = probe.getStatus().get(10, TimeUnit.SECONDS);
            if (check.test(status)) {
                return status;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the stand-in did not get there; last status: state " + status.state
                + ", title " + status.title + ", volume " + status.volume);
    }

    MediaControllerCompat sessionController() {
        // A fresh controller from the service's session token; with the shadow above, its commands
        // reach the session's callback.
        return new MediaControllerCompat(app, service.mediaSessionToken);
    }

    @Test
    public void notifyPlayRunsInTheForegroundNamingTheProfile() {
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        // The profile name is the notification text; five actions are expected and the session
        // must be active.
        assertEquals("Living room", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        assertEquals(5, notification.actions.length);
        assertTrue(service.mediaSession.isActive());
    }

    @Test
    public void sessionControlsReachThePlayer() throws Exception {
        final MediaControllerCompat.TransportControls controls = sessionController().getTransportControls();
        controls.play();
        // The state values 1, 2 and 4 are the ones the server reports after play, pause and stop
        // in this sequence; next and then previous must return to 01 One.
        await(s -> s.state == 1 && s.title.equals("01 One"));
        controls.skipToNext();
        await(s -> s.title.equals("02 Two"));
        controls.skipToPrevious();
        await(s -> s.title.equals("01 One"));
        controls.pause();
        await(s -> s.state == 2);
        controls.stop();
        await(s -> s.state == 4);
    }

    @Test
    public void notificationNextAndHeadsetHookReachThePlayer() throws Exception {
        // the notification's next button goes through AmpwifiMediaButtonReceiver
        service.notification.actions[4].actionIntent.send();
        // Index 4 is the notification's next action; the server reaching 02 Two shows it arrived.
        await(s -> s.title.equals("02 Two"));

        // a headset hook goes through the session's media button receiver to the service; one
        // press while playing pauses (handed to that receiver alone, as the system does;
        // Robolectric would hand the broadcast to AmpwifiMediaButtonReceiver's filter too)
        probe.play().get(10, TimeUnit.SECONDS);
        new MediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        // MediaButtonReceiver hands the key on as a service start, which Robolectric only records,
        // so the test delivers that intent to the service as start id 2.
        final Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_MEDIA_BUTTON, forwarded.getAction());
        controller.withIntent(forwarded).startCommand(0, 2);
        await(s -> s.state == 2);
    }

    @Test
    public void playPauseKeyThroughTheAppsReceiverPausesThePlayer() throws Exception {
        // Playback is started and awaited first, so the play/pause key has playback to pause.
        probe.play().get(10, TimeUnit.SECONDS);
        await(s -> s.state == 1);
        // setComponent sends the broadcast to AmpwifiMediaButtonReceiver alone.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, AmpwifiMediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        await(s -> s.state == 2);
    }

    @Test
    public void aStopFromOutsideReleasesTheSession() {
        // released is static and shared across tests, so it is reset first; destroying the service
        // must release exactly one session.
        SessionService.released = 0;
        controller.destroy();
        assertEquals(1, SessionService.released);
    }

    @Test
    public void volumeStepSetsThePlayersVolume() throws Exception {
        // A known volume comes first: one ADJUST_RAISE is then expected to move 170 to 187, a step
        // of 17.
        probe.setVolume(170).get(10, TimeUnit.SECONDS);
        sessionController().adjustVolume(AudioManager.ADJUST_RAISE, 0);
        await(s -> s.volume == 187);
    }

    List<Intent> stoppedBroadcasts() {
        // Registers the receiver and returns the shared list, which fills as stop broadcasts
        // arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(stopped, new IntentFilter(STOPPED));
        return broadcasts;
    }

    @Test
    public void twoStopsWithinHalfASecondStopTheService() {
        final List<Intent> broadcasts = stoppedBroadcasts();
        // the service has run for a while when the first stop comes
        service.lastStopRequest = new Date(System.currentTimeMillis() - 1000);

        // lastStopRequest a second back keeps this first stop outside the half-second window: it
        // deactivates the session but starts nothing.
        controller.withIntent(new Intent("com.lannolio.ampwifi.ACTION_NOTIFY_STOP")).startCommand(0, 2);
        assertFalse(service.mediaSession.isActive());
        assertEquals(null, shadowOf(app).peekNextStartedService());

        // A second stop right after the first falls inside the window and makes the service
        // request an ACTION_SHUTDOWN start, delivered here as start id 4; that yields one stop
        // broadcast and a self-stop.
        controller.withIntent(new Intent("com.lannolio.ampwifi.ACTION_NOTIFY_STOP")).startCommand(0, 3);
        final Intent shutdown = shadowOf(app).getNextStartedService();
        assertEquals(Intent.ACTION_SHUTDOWN, shutdown.getAction());
        controller.withIntent(shutdown).startCommand(0, 4);
        assertEquals(1, broadcasts.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationSettingOffOrLostConnectionStopsTheService() {
        final List<Intent> broadcasts = stoppedBroadcasts();
        final Settings2 settings = Settings2.instance;
        // Turning the notification setting off while the service runs must stop it; the idle runs
        // whatever the change posted.
        settings.preferences.edit().putBoolean(settings.notificationKey, false).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts.size());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A new service, created without a start command, checks the connectivity path on its own.
        controller.destroy();
        controller = Robolectric.buildService(ServiceBackgroundMediapPlayer.class).create();
        service = controller.get();
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY true counts as a lost connection;
        // the list then holds both stop broadcasts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ShadowLooper.idleMainLooper();
        assertEquals(2, broadcasts.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
