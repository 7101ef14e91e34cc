/*
 * Runs the first-launch intro under Robolectric: the welcome and radar pages, UDP server discovery
 * through ServiceDiscovery, storing a found server as the active profile, and the jump to the
 * Nexus, or to the main screen for a returning user. Tests either start the real service and send
 * datagrams over loopback, or feed announcement text straight to its parser. close stops the
 * player, destroys the service, waits for its thread so the next test can bind the discovery port,
 * then destroys the activity.
 */
package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.settings.Settings2;
import app.ui2.IntroRadarFragment;
import app.ui2.IntroSetupCompleteFragment;
import app.ui2.IntroWelcomeFragment;
import profiles.ConnectionProfile;
import standin.PlayerPluginStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityFirstLaunchTest {
    /**
     * One announcement is a marker line, then HOST-NAME and HOST-PORT lines, each ending in a
     * newline; tests vary the name and port with replace.
     */
    static final String ANNOUNCEMENT = "AMPWIFI-SERVER\nHOST-NAME: Living room PC\nHOST-PORT: 8080\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<? extends ActivityFirstLaunch> controller;
    ServiceController<ServiceDiscovery> discovery;
    /**
     * Started only by the test that needs a live server; close skips it when null.
     */
    PlayerPluginStandIn player;

    // LocalBroadcastManager is one per process, so the receivers must go with each test's activity.
    @After
    public void close() throws InterruptedException {
        if (player != null) {
            player.stop();
        }
        if (discovery != null) {
            // The service's thread frees port 51515 for the next test that binds it.
            Thread thread = discovery.get().discoveryThread;
            discovery.destroy();
            // The 20-second bound keeps a stuck thread from hanging the whole run.
            thread.join(20000);
        }
        controller.destroy();
    }

    // Opens the launcher activity with the app's process in the foreground, as the system does.
    ActivityFirstLaunch launch() {
        // Registers the app's process with foreground importance in the shadow ActivityManager
        // before the activity is built.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(process));
        controller = Robolectric.buildActivity(ActivityFirstLaunch.class).setup();
        return controller.get();
    }

    static View showPage(ActivityFirstLaunch activity, int page) {
        // false switches pages without scrolling; idling then runs the fragment work, so the
        // page's view exists.
        activity.pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.pager.getAdapter().getItem(page).getView();
    }

    static boolean showsText(View view, String text) {
        // contentEquals compares against the CharSequence a TextView holds. A hidden match returns
        // false, so the loop goes on to the other children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsWelcomePageThenReachesRadarPage() {
        ActivityFirstLaunch activity = launch();

        assertEquals(0, activity.pager.getCurrentItem());
        assertTrue(activity.pager.getAdapter().getItem(0) instanceof IntroWelcomeFragment);
        // The welcome title must be visible somewhere in the window, not merely present.
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.ui_textview_firstlaunch1_title)));

        View radar = showPage(activity, 2);
        assertTrue(activity.pager.getAdapter().getItem(2) instanceof IntroRadarFragment);
        assertTrue(showsText(radar, activity.getString(R.string.ui_textview_firstlaunch3_title)));
    }

    @Test
    public void announcedServerIsListedStoredAndIntroEndsInNexus() throws Exception {
        ActivityFirstLaunch activity = launch();
        // Launching starts ServiceDiscovery, but Robolectric only records the intent, so the test
        // builds the service from it.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ServiceDiscovery.class.getName(), started.getComponent().getClassName());
        discovery = Robolectric.buildService(ServiceDiscovery.class, started).create().startCommand(0, 1);
        showPage(activity, 2);
        ServerDiscoveryFragment list = (ServerDiscoveryFragment) activity.pager.getAdapter().getItem(3);

        File library = new File(folder.getRoot(), "Living room PC");
        library.mkdir();
        // Port 0 lets the system pick a free port, which player.port() reports for the assertions.
        player = PlayerPluginStandIn.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), library,
                null, null, InetAddress.getLoopbackAddress());
        // The player announces itself every second; the app's socket opens on the service's thread.
        ActivityMainTest.await("server found", () -> !list.servers.isEmpty());

        // The list fragment was fetched before its page was shown; showing it now builds the list
        // view whose row is checked.
        View page = showPage(activity, 3);
        ListView servers = page.findViewById(R.id.listview_servers);
        assertEquals(1, servers.getAdapter().getCount());
        View row = servers.getAdapter().getView(0, null, servers);
        assertEquals("Living room PC", ((TextView) row.findViewById(R.id.textview_servertitle)).getText().toString());
        // The detail line is host:port, as ConnectionProfile.getDetail builds it.
        assertEquals("127.0.0.1:" + player.port(), ((TextView) row.findViewById(R.id.textview_serverdetail)).getText().toString());

        // Finding the server also stored it as the only profile and made it active, before the
        // user confirms anything.
        assertEquals(1, Settings2.instance.getProfiles().size());
        ConnectionProfile stored = Settings2.instance.getProfiles().get(0);
        assertEquals("Living room PC", stored.name);
        assertEquals("127.0.0.1", stored.host);
        assertEquals(player.port(), stored.port);
        assertEquals(16, stored.type);
        assertEquals(stored.id, Settings2.instance.getActiveProfile().id);

        // A found server adds a fifth slide; without one the intro has four, as
        // packetWithoutHostPortIsIgnored checks.
        assertEquals(5, activity.slideCount);
        assertTrue(activity.pager.getAdapter().getItem(4) instanceof IntroSetupCompleteFragment);
        // The last page's button starts the Nexus, finishes the intro and records it as completed.
        showPage(activity, 4).findViewById(R.id.fab).performClick();

        assertEquals("com.lannolio.ampwifi.nexus.ActivityNexus",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(Settings2.instance.preferences.getBoolean(Settings2.instance.keyAppIntroCompleted, false));
    }

    /* Starts the service and waits until its socket is open. */
    void startDiscovery() throws InterruptedException {
        discovery = Robolectric.buildService(ServiceDiscovery.class).create().startCommand(0, 1);
        // Packets sent before the socket opens would not arrive, so tests wait for it.
        ActivityMainTest.await("socket open", () -> discovery.get().discoveryTask.socket != null);
    }

    static void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // A throwaway socket sends one datagram to the discovery port on loopback, then
            // closes.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 51515));
        }
    }

    @Test
    public void aShorterAnnouncementAfterALongerOneKeepsItsOwnPort() throws Exception {
        ActivityFirstLaunch activity = launch();
        startDiscovery();
        // The longer packet comes first; the shorter second one must be read only up to its own
        // length for its port 8081 to come back.
        send(ANNOUNCEMENT.replace("Living room PC", "Living room media server"));
        ActivityMainTest.await("first server", () -> activity.discoveryHandler.servers.size() == 1);
        send(ANNOUNCEMENT.replace("Living room PC", "Den").replace("8080", "8081"));
        ActivityMainTest.await("second server", () -> activity.discoveryHandler.servers.size() == 2);
        assertEquals(8081, activity.discoveryHandler.servers.get(1).port);
    }

    @Test
    public void aSecondStartCommandLeavesThePortFreeOnceDestroyed() throws Exception {
        launch();
        startDiscovery();
        // A second start command arrives while the socket is open. After destroy and the thread's
        // end, binding the discovery port must succeed, or the DatagramSocket constructor throws.
        discovery.startCommand(0, 2);
        Thread thread = discovery.get().discoveryThread;
        discovery.destroy();
        // Cleared so close does not destroy the service a second time.
        discovery = null;
        thread.join(20000);
        new DatagramSocket(51515).close();
    }

    static void announce(ServiceDiscovery service, String text) {
        // Calls the parser directly with the text and a source address, skipping the socket;
        // idling runs the main-thread work it causes.
        service.new DiscoveryTask().parseServerPacket(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondAnnouncementOfSameServerAddsNothing() {
        ActivityFirstLaunch activity = launch();
        ServiceDiscovery service = Robolectric.buildService(ServiceDiscovery.class).create().get();

        announce(service, ANNOUNCEMENT);
        // The same source address and port under another name counts as the same server, so the
        // list and the stored profiles keep only the first name.
        announce(service, ANNOUNCEMENT.replace("Living room PC", "LIVING ROOM"));

        assertEquals(1, activity.discoveryHandler.servers.size());
        assertEquals(1, Settings2.instance.getProfiles().size());
        assertEquals("Living room PC", Settings2.instance.getProfiles().get(0).name);
    }

    @Test
    public void packetWithoutHostPortIsIgnored() {
        ActivityFirstLaunch activity = launch();
        ServiceDiscovery service = Robolectric.buildService(ServiceDiscovery.class).create().get();

        // Without HOST-PORT nothing is listed or stored, and the intro keeps four slides.
        announce(service, "AMPWIFI-SERVER\nHOST-NAME: Living room PC\n");

        assertTrue(activity.discoveryHandler.servers.isEmpty());
        assertTrue(Settings2.instance.getProfiles().isEmpty());
        assertEquals(4, activity.slideCount);
    }

    // A host that hands the discovery page no receiver.
    public static class HostWithoutDiscovery extends ActivityFirstLaunch {
        /**
         * Returning null leaves the discovery page with no receiver; the page must still build,
         * with an empty list.
         */
        @Override
        public ServerDiscoveryReceiver getServerDiscovery() {
            return null;
        }
    }

    @Test
    public void withoutADiscoveryReceiverTheDiscoveryPageShowsAnEmptyList() {
        // Built directly rather than through launch, so the foreground process is not set up here.
        controller = Robolectric.buildActivity(HostWithoutDiscovery.class).setup();
        View page = showPage(controller.get(), 3);
        assertEquals(0, ((ListView) page.findViewById(R.id.listview_servers)).getAdapter().getCount());
    }

    @Test
    public void returningUserGoesToMain() {
        Settings2 settings = Settings2.instance;
        // commit writes synchronously, so the flag is set before the activity reads it; both
        // completion flags are needed for a returning user.
        settings.preferences.edit().putBoolean(settings.keyAppIntroCompleted, true).commit();
        settings.setNewFeaturesActivityCompleted();

        ActivityFirstLaunch activity = launch();

        // A returning user gets no slides and is sent on to ActivityMain while this activity
        // finishes.
        assertEquals(0, activity.slideCount);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.lannolio.ampwifi.ActivityMain", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
