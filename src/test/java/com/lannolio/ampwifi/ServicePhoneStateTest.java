/*
 * Tests the pause-on-call option end to end under Robolectric. startFromSettings opens
 * ActivitySettings on its misc fragment with READ_PHONE_STATE granted and ticks the option. It
 * then takes the service start the app requested and builds ServicePhoneState from that same
 * intent. One test also starts a PlayerPluginStandIn server with one playing track, saves a
 * profile pointing at it and binds ServiceMediaPlayer, so a simulated ringing call can pause real
 * playback. stopAll destroys whatever was started, skipping a phone service that already stopped
 * itself.
 */
package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.playback2.MediaRemoteImpl;
import app.settings.Settings2;
import com.lannolio.ampwifi.mediaplayerservice.ServiceMediaPlayer;
import profiles.ConnectionProfile;
import standin.PlayerPluginStandIn;

/**
 * Pause on call: the Settings option starts ServicePhoneState, which pauses the player stand-in
 * when the phone rings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePhoneStateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These are set only by tests that need them, so stopAll checks each for null.
     */
    PlayerPluginStandIn standIn;
    ServiceController<ServiceMediaPlayer> player;
    ServiceController<ServicePhoneState> phone;

    @After
    public void stopAll() {
        // A service that already stopped itself is not destroyed a second time.
        if (phone != null && !shadowOf(phone.get()).isStoppedBySelf()) {
            phone.destroy();
        }
        if (player != null) {
            player.destroy();
        }
        if (standIn != null) {
            standIn.stop();
        }
    }

    /* The option is checked in Settings with READ_PHONE_STATE granted; the service it starts runs. */
    ServicePhoneState startFromSettings() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // EXTRA_SHOW_FRAGMENT opens the activity straight on SettingsFragmentMisc, which holds the
        // option.
        Intent settings = new Intent(App.instance, ActivitySettings.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ActivitySettings.SettingsFragmentMisc.class.getName());
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class, settings).setup().get();
        // The fragment is found by type among the activity's fragments; get() throws if none is
        // there.
        ActivitySettings.SettingsFragmentMisc misc = (ActivitySettings.SettingsFragmentMisc) activity.getFragmentManager()
                .getFragments().stream().filter(ActivitySettings.SettingsFragmentMisc.class::isInstance).findFirst().get();
        CheckBoxPreference pauseOnCall = (CheckBoxPreference) misc.findPreference(Settings2.instance.keyPauseOnCall);
        // performClick toggles the checkbox and runs its change handling, whose result the next
        // line checks as CALLS_ENABLED.
        pauseOnCall.performClick(misc.getPreferenceScreen());
        assertEquals(Settings2.PauseValue.CALLS_ENABLED, Settings2.instance.getPauseOnCallValue());

        // Robolectric only records the service start, so the test builds the service itself from
        // that intent and it runs with exactly what the app sent.
        Intent started = shadowOf(App.instance).getNextStartedService();
        assertEquals(ServicePhoneState.class.getName(), started.getComponent().getClassName());
        // Start id 1; the idle runs what the start posted to the main looper.
        phone = Robolectric.buildService(ServicePhoneState.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return phone.get();
    }

    @Test
    public void theOptionStartsTheServiceWithItsForegroundNotification() {
        ServicePhoneState service = startFromSettings();
        // Id 2 is the foreground notification; its first action is the one
        // theSuspendActionStopsTheService sends.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("AmpwifiCallService", notification.getChannelId());
        assertEquals("Suspend", notification.actions[0].title.toString());
        assertEquals("Settings", notification.actions[1].title.toString());
    }

    @Test
    public void aRingingCallPausesThePlayerAndPostsTheCallNotification() throws Exception {
        File music = folder.newFolder("Music");
        ActivityMainTest.track(music, "Artist/Album/01 First Song.mp3");
        standIn = PlayerPluginStandIn.onLoopback(music, null, null);
        // A separate client queues and plays the track, and cancelAll is called on it before the
        // app's services are built.
        MediaRemoteImpl remote = new MediaRemoteImpl("127.0.0.1:" + standIn.port(), null, null);
        remote.enqueueLast(ActivityMainTest.ALBUM, "Album").get(20, TimeUnit.SECONDS);
        remote.play().get(20, TimeUnit.SECONDS);
        remote.cancelAll();
        // The profile points the app at the server's loopback port and is made active before
        // ServiceMediaPlayer is created.
        ConnectionProfile profile = new ConnectionProfile();
        profile.name = "Stand-in";
        profile.host = "127.0.0.1";
        profile.port = standIn.port();
        Settings2.instance.setActiveProfile(Settings2.instance.saveProfile(profile));
        player = Robolectric.buildService(ServiceMediaPlayer.class).create();
        // Makes a bind to ServiceMediaPlayer receive this built service's binder, since
        // Robolectric does not start bound services by itself.
        shadowOf(App.instance).setComponentNameAndServiceForBindService(
                new ComponentName(App.instance, ServiceMediaPlayer.class), player.get().onBind(new Intent()));

        ServicePhoneState service = startFromSettings();
        // Checked before the call comes, so a missing controller fails here and not as a missing
        // pause.
        assertNotNull(service.playbackController);
        // Setting the call state on the shadow reports it to listeners registered with the
        // telephony manager.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The call notification under id 1 is awaited rather than read at once.
        ActivityMainTest.await("call notification", () -> shadowOf(notifications).getNotification(1) != null);
        Notification call = shadowOf(notifications).getNotification(1);
        assertEquals("Playback paused", call.extras.getString(Notification.EXTRA_TITLE));
        // Two position reads 50 ms apart must match; a clock still moving would mean playback was
        // not paused.
        String position = playerPosition();
        Thread.sleep(50);
        assertEquals(position, playerPosition());
    }

    @Test
    public void theSuspendActionStopsTheService() throws Exception {
        ServicePhoneState service = startFromSettings();
        // Sends the foreground notification's first action, Suspend, as a tap on it would.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aRevokedPermissionTurnsTheOptionOff() {
        startFromSettings();
        // With the permission denied, a further start command (id 2) must make the service stop
        // itself and reset the option to CALLS_DISABLED.
        shadowOf(App.instance).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        phone.startCommand(0, 2);
        assertTrue(shadowOf(phone.get()).isStoppedBySelf());
        assertEquals(Settings2.PauseValue.CALLS_DISABLED, Settings2.instance.getPauseOnCallValue());
    }

    /* Where the stand-in's clock stands in the playing track. */
    String playerPosition() throws IOException {
        // Reads the server's status XML over HTTP and returns the text of the first position
        // element, or null if there is none.
        try (InputStream in = new URL("http://127.0.0.1:" + standIn.port() + "/consolestatus.xml").openStream()) {
            Matcher m = Pattern.compile("<position>(.*?)</position>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        }
    }
}
