package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowWifiInfo;

import app.playback2.MediaRemoteImpl;
import app.settings.Settings2;
import app.ui2.ConsoleFragment;
import app.ui2.SearchFragment;
import app.volume.VolumeSheetFragment;
import com.lannolio.ampwifi.mediaplayerservice.ServiceMediaPlayer;
import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.nexus.FragmentNexusConnectionPager;
import errors.NoConnectionScreen;
import profiles.ConnectionProfile;
import standin.PlayerPluginStandIn;

/**
 * ActivityMain on a profile that points at the player stand-in, which plays a playlist of two
 * items. The console polls the stand-in every second (the default refresh interval).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Player-side path of the album folder with backslash separators; it is what gets enqueued and
     * the prefix expected on search result paths.
     */
    static final String ALBUM = "Music\\Artist\\Album";

    /**
     * Gives every test a fresh folder for the Music tree, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    PlayerPluginStandIn standIn;
    ServiceController<ServiceMediaPlayer> service;
    ActivityController<ActivityMain> main;
    ActivityController<ActivityNexus> nexus;
    /**
     * Null when the pager's first page is not a ConsoleFragment.
     */
    ConsoleFragment console;
    /**
     * Credentials written into every profile that activate saves; empty unless a test changes them
     * first.
     */
    String user = "", password = "";

    /**
     * Every test starts with the album queued, the volume at 100 and the first track playing. The
     * setup does this through a throwaway MediaRemoteImpl whose calls each block for up to 20 s,
     * and enqueueing has to precede play.
     */
    @Before
    public void startStandIn() throws Exception {
        final File music = folder.newFolder("Music");
        track(music, "Artist/Album/01 First Song.mp3");
        track(music, "Artist/Album/02 Second Song.mp3");
        standIn = PlayerPluginStandIn.onLoopback(music, null, null);
        final MediaRemoteImpl remote = new MediaRemoteImpl("127.0.0.1:" + standIn.port(), null, null);
        remote.enqueueLast(ALBUM, "Album").get(20, TimeUnit.SECONDS);
        remote.setVolume(100).get(20, TimeUnit.SECONDS);
        remote.play().get(20, TimeUnit.SECONDS);
        // Drops whatever this setup client still has outstanding, so it does not interfere with
        // the app's own client.
        remote.cancelAll();
    }

    @After
    public void stopAll() {
        if (nexus != null) {
            nexus.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (standIn != null) {
            standIn.stop();
        }
    }

    /**
     * Creates an empty file of fixed length at the given relative path under music, making parent
     * folders as needed.
     */
    static void track(File music, String path) throws IOException {
        final File file = new File(music, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            // 1,600,000 bytes at 16,000 bytes per second gives 100 s, which the console shows as
            // 1:40.
            data.setLength(1_600_000); // 100 s at 128 kbps
        }
    }

    /* The profile is made active, the service bound in this process, then ActivityMain opens. */
    void openMain() {
        activate("127.0.0.1");
        startMain(new Intent(App.instance, ActivityMain.class));
    }

    /**
     * The service has to be created and its binder registered with the shadow application before
     * setup. Otherwise a bindService call the activity makes while it starts would not reach this
     * in-process service.
     */
    void startMain(Intent intent) {
        service = Robolectric.buildService(ServiceMediaPlayer.class).create();
        shadowOf(App.instance).setComponentNameAndServiceForBindService(
                new ComponentName(App.instance, ServiceMediaPlayer.class), service.get().onBind(new Intent()));
        main = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        final Fragment first = main.get().pagerAdapter.getItem(0);
        console = first instanceof ConsoleFragment ? (ConsoleFragment) first : null;
    }

    /* The Nexus as it starts, and its Go button's intent. */
    Intent go() {
        nexus = Robolectric.buildActivity(ActivityNexus.class).setup();
        // Runs anything the Nexus posted while starting, so the Go button is ready before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        nexus.get().binding_.actionButton.performClick();
        // The intent Go started; null if it started nothing.
        return shadowOf(nexus.get()).getNextStartedActivity();
    }

    /**
     * Makes the shadow WifiManager report a connection to the given SSID.
     */
    static void onWifi(String ssid) {
        final WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) App.instance.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    void activate(String host) {
        activate(host, standIn.port());
    }

    /**
     * saveProfile returns the new id, which is what setActiveProfile takes.
     */
    void activate(String host, int port) {
        final Settings2 settings = Settings2.instance;
        final ConnectionProfile profile = new ConnectionProfile();
        profile.name = "Stand-in";
        profile.host = host;
        profile.port = port;
        profile.username = user;
        profile.password = password;
        settings.setActiveProfile(settings.saveProfile(profile));
    }

    /* Waits up to 20 s (a slow machine under load), idling the main looper every few ms. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses nanoTime, so wall-clock changes cannot shorten or stretch the wait.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after the loop lets work posted by the last change run; the assertion then
        // fails with the message what if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /* One element of the stand-in's consolestatus.xml, as the player reports it now. */
    String playerStatus(String element) throws IOException {
        // Each call makes a fresh HTTP request, so it reports the player's state now rather than
        // the app's copy.
        try (InputStream in = new URL("http://127.0.0.1:" + standIn.port() + "/consolestatus.xml").openStream()) {
            // Strips an optional CDATA wrapper, and the lazy group stops at the first closing tag.
            // For example, a title element holding CDATA 02 Second Song yields 02 Second Song. A
            // missing element returns null.
            final Matcher m = Pattern.compile("<" + element + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + element + ">")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        }
    }

    @Test
    public void opensOnTheProfileAndShowsNowPlaying() throws Exception {
        openMain();
        await("title shown", () -> console.titleView.getText().toString().equals("01 First Song"));
        assertEquals("Artist", console.artistView.getText().toString());
        assertEquals("Album", console.albumView.getText().toString());
        // The 100-second track length, as set by track.
        assertEquals("1:40", console.trackLengthView.getText().toString());
        final int first = console.seekBar.getProgress();
        // Progress must grow without any input, which shows both that the player advances and that
        // the console polls.
        await("position moves between polls", () -> console.seekBar.getProgress() > first);
        assertEquals("Stand-in", main.get().getSupportActionBar().getTitle());
    }

    @Test
    public void transportButtonsDriveThePlayerAndTheConsoleFollows() throws Exception {
        openMain();
        await("playing", () -> console.playbackState == 1);
        console.pauseButton.performClick();
        await("paused", () -> console.playbackState == 2);
        // Reading the player's position twice, 50 ms apart, and getting the same value shows the
        // player itself paused, not only the console.
        final String paused = playerStatus("position");
        Thread.sleep(50);
        assertEquals(paused, playerStatus("position"));
        console.playButton.performClick();
        await("playing again", () -> console.playbackState == 1);
        console.nextButton.performClick();
        await("next title", () -> console.titleView.getText().toString().equals("02 Second Song"));
        assertEquals("02 Second Song", playerStatus("title"));
        // A long press on pause stops the player, and a stopped player reports # as its position.
        console.pauseButton.performLongClick();
        await("stopped", () -> console.playbackState == 4);
        assertEquals("#", playerStatus("position"));
    }

    @Test
    public void seekBarMovesThePlayersPosition() throws Exception {
        openMain();
        await("status shown", () -> console.playbackState == 1);
        // The shadow hands back the listener the console registered. Calling start and stop
        // tracking around setProgress imitates a user dragging the thumb.
        final SeekBar.OnSeekBarChangeListener listener =
                ((ShadowSeekBar) shadowOf(console.seekBar)).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(console.seekBar);
        console.seekBar.setProgress(500);
        listener.onStopTrackingTouch(console.seekBar);
        // Progress 500 is expected to put the player's reported position between 0.5 and 0.6.
        // BooleanSupplier cannot throw checked exceptions, so the IOException is rethrown
        // unchecked.
        await("player at the middle", () -> {
            try {
                final double position = Double.parseDouble(playerStatus("position"));
                return position >= 0.5 && position < 0.6;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aSeekBeforeTheFirstStatusLeavesThePositionVisible() throws Exception {
        // This player takes the status request and has not answered yet: there is no track.
        try (ServerSocket player = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            activate("127.0.0.1", player.getLocalPort());
            startMain(new Intent(App.instance, ActivityMain.class));
            final int colour = console.trackPositionView.getCurrentTextColor();
            final SeekBar.OnSeekBarChangeListener listener =
                    ((ShadowSeekBar) shadowOf(console.seekBar)).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(console.seekBar);
            listener.onStopTrackingTouch(console.seekBar);
            // A seek with no track must not recolour the position text.
            assertEquals(colour, console.trackPositionView.getCurrentTextColor());
        }
        // Once the socket closes at the end of the try, the hung request fails and the app must
        // start another activity, here the Nexus.
        await("nexus opened", () -> shadowOf(App.instance).peekNextStartedActivity() != null);
    }

    @Test
    public void repeatAndShuffleToggleOnThePlayer() throws Exception {
        openMain();
        await("status shown", () -> console.playbackState != 0);
        // Both toggles are sent back to back; the await only passes once the player reports 1 for
        // each flag.
        console.repeatButton.performClick();
        console.shuffleButton.performClick();
        await("both on", () -> {
            try {
                return "1".equals(playerStatus("repeat")) && "1".equals(playerStatus("shuffle"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void volumeKeyRaisesBy16AndMuteGoesToZeroAndBack() throws Exception {
        // Volume up and mute start from the app's last status: with polling off no late poll brings
        // back an older one, and volume() waits until the app has the player's.
        final Settings2 settings = Settings2.instance;
        // Committed before openMain so the console starts with polling off.
        settings.preferences.edit().putString(settings.keyRefreshInterval, "0").commit();
        openMain();
        await("status shown", () -> console.volumeIcon != 0);
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The setup volume of 100 plus one step of 16 gives 116.
        await("116", () -> volume() == 116);
        assertNotNull(main.get().volumeDialog);
        console.muteButton.performClick();
        await("muted", () -> volume() == 0);
        // A second mute click must restore the volume held before muting, here 116, rather than
        // some default.
        console.muteButton.performClick();
        await("back to 116", () -> volume() == 116);
        // A long press on mute opens the volume sheet, which only exists after the looper runs the
        // fragment transaction.
        console.muteButton.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("VolumeSheetFragment")
                instanceof VolumeSheetFragment);
    }

    /* The player's volume once the app's status has it too (-1 before). */
    int volume() {
        try {
            final int volume = Integer.parseInt(playerStatus("volume"));
            return volume == ((MediaRemoteImpl) service.get().player).status.volume ? volume : -1;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aServerAddedOnTheNexusIsActiveAndGoOpensIt() throws Exception {
        go();
        final Fragment addPage = ((FragmentNexusConnectionPager) nexus.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_connection_pager)).getChildFragmentManager().getFragments().get(0);
        ((ViewGroup) addPage.getView()).getChildAt(0).performClick();
        ActivitySettingsServerProfileTest.fillAndSave(shadowOf(nexus.get()).getNextStartedActivity(),
                "Stand-in", "127.0.0.1", String.valueOf(standIn.port()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stand-in", Settings2.instance.getActiveProfile().name);

        nexus.get().binding_.actionButton.performClick();
        startMain(shadowOf(nexus.get()).getNextStartedActivity());
        await("title shown", () -> console.titleView.getText().toString().equals("01 First Song"));
    }

    @Test
    public void aSearchThatOpensTheMainScreenShowsItsMatches() throws Exception {
        activate("127.0.0.1");
        startMain(new Intent(Intent.ACTION_SEARCH).setClass(App.instance, ActivityMain.class)
                .putExtra(SearchManager.QUERY, "second"));
        final SearchFragment results = (SearchFragment) main.get().getCurrentTabFragment();
        await("match shown", () -> LibrarySearchTest.rows(results.listView).size() == 1);
        assertEquals(ALBUM + "\\02 Second Song.mp3", results.adapter.getItem(0).path);
    }

    @Test
    @Config(qualifiers = "land")
    public void hidingSearchBesideTheConsoleKeepsTheLibraryTab() {
        openMain();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        main.get().selectTab(2);
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_hidesearchresults));
        assertEquals(2, main.get().pagerAdapter.getItemId(main.get().binding.pager.getCurrentItem()));
    }

    @Test
    public void upReturnsToTheNexusBelowAndFinishes() {
        openMain();
        main.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        final Intent up = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityNexus.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aRestartOnAnotherWifiNetworkReturnsToTheNexus() {
        onWifi("HomeNet");
        activate("127.0.0.1");
        // The profile is opened through Go while on HomeNet, so HomeNet is the network the restart
        // is checked against.
        startMain(go());
        main.pause().stop().restart().resume();
        assertFalse(main.get().isFinishing());

        main.pause().stop();
        onWifi("OfficeNet");
        main.restart();
        assertTrue(main.get().isFinishing());
        assertEquals(ActivityNexus.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playAndPauseShowTheirStateBeforeThePlayerAnswers() throws Exception {
        // With polling off the console shows the one status it asks for and then the state that
        // each command sets, until the next poll.
        final Settings2 settings = Settings2.instance;
        settings.preferences.edit().putString(settings.keyRefreshInterval, "0").commit();
        final MediaRemoteImpl remote = new MediaRemoteImpl("127.0.0.1:" + standIn.port(), null, null);
        // The player is paused first, so the play click makes a visible change.
        remote.pause().get(20, TimeUnit.SECONDS);
        remote.cancelAll();
        openMain();
        await("status shown", () -> console.titleView.getText().toString().equals("01 First Song"));
        console.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The console shows the state the play command sets as soon as the looper runs, before the
        // player has answered.
        assertEquals(1, console.playbackState);
        // No pending requests means the player has answered play; with no poll the console must
        // still hold that state.
        await("play answered", () -> service.get().binder.pendingRequests == 0);
        assertEquals(1, console.playbackState);
        console.pauseButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, console.playbackState);
    }

    @Test
    public void aStoppedPlayerGoesToTheNexus() throws Exception {
        // With polling off (refresh interval 0) the console asks for the status once, and the
        // next command is the one call that meets the stopped player.
        final Settings2 settings = Settings2.instance;
        settings.preferences.edit().putString(settings.keyRefreshInterval, "0").commit();
        openMain();
        await("status shown", () -> console.titleView.getText().toString().equals("01 First Song"));
        standIn.stop();
        standIn = null;
        console.nextButton.performClick();
        await("nexus opened", () -> {
            final Intent next = shadowOf(App.instance).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".nexus.ActivityNexus");
        });
        final Intent nexus = shadowOf(App.instance).getNextStartedActivity();
        // The Nexus is given the failure as a serializable Exception extra, which here must be a
        // NoConnectionScreen.
        assertTrue(nexus.getSerializableExtra("Exception") instanceof NoConnectionScreen);
    }
}
