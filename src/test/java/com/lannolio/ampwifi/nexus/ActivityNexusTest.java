/*
 * Robolectric tests drive ActivityNexus against two saved connection profiles, Study and Kitchen,
 * with Kitchen made active before each test in the shared Settings2 singleton. Every activity is
 * opened through start, which records its controller in a static list so the @After method can
 * tear it down. dialogFor goes through App.launchNexusWithException and opens the intent that call
 * queues on the application. The tests cover the connection pager's pages and its two-way link
 * with the active profile, the Go button, the troubleshoot dialog chosen for each exception type,
 * and the network and media-player pages of the info pager.
 */
package com.lannolio.ampwifi.nexus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import app.nexus.AddConnectionFragment;
import app.nexus.BackgroundMediaPlayerFragment;
import app.nexus.ConnectionFragment;
import app.nexus.NetworkInfoFragment;
import app.settings.Settings2;
import exceptions.HostNotFoundException;
import exceptions.NetworkException;
import exceptions.UnauthorizedException;
import com.lannolio.ampwifi.ActivityMain;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.backgroundmediaplayer.ServiceBackgroundMediapPlayer;
import errors.CancelledScreen;
import profiles.ConnectionProfile;

@RunWith(RobolectricTestRunner.class)
public class ActivityNexusTest {
    /**
     * Controllers of every activity opened during the current test. The list is static because the
     * static helpers start and dialogFor add to it, and it is emptied after each test.
     */
    static final List<ActivityController<ActivityNexus>> started = new ArrayList<>();
    /**
     * Ids that Settings2.saveProfile returned for the two profiles; tests compare them with
     * getActiveProfile().id.
     */
    int kitchen;
    int study;

    @Before
    public void twoProfiles() {
        // Settings2.instance is one shared object, so both profiles go in through it. The tests
        // expect Kitchen at pager page 0 and Study at page 1, although Study is saved first.
        Settings2 settings = Settings2.instance;
        study = settings.saveProfile(new ConnectionProfile(-1, "Study", "study-pc", 8080, "", "", 0, "", 0, 0, 0, 0));
        kitchen = settings.saveProfile(new ConnectionProfile(-1, "Kitchen", "kitchen-pc", 9090, "", "", 0, "", 0, 0, 0, 0));
        settings.setActiveProfile(kitchen);
    }

    // Its pagers' LocalBroadcastManager receivers, one per process, go with each test's activities.
    @After
    public void destroy() {
        // setup left each activity resumed, so it is paused and stopped before destroy, following
        // the lifecycle order; clear keeps the static list from carrying controllers into the next
        // test.
        started.forEach(controller -> controller.pause().stop().destroy());
        started.clear();
    }

    static ActivityNexus start(Intent intent) {
        // setup runs create, start and resume and makes the window visible, so the activity's
        // fragments exist before the looper is idled.
        ActivityController<ActivityNexus> controller = Robolectric.buildActivity(ActivityNexus.class, intent).setup();
        started.add(controller);
        // Runs the tasks posted to the main looper during startup, so tests see the activity after
        // that work is done.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static FragmentNexusConnectionPager connectionPager(ActivityNexus activity) {
        // Casts whatever fragment sits in the fragment_connection_pager container; a different
        // class there fails with ClassCastException rather than with an assertion.
        return (FragmentNexusConnectionPager) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_connection_pager);
    }

    static String text(Fragment card, int id) {
        // A page whose view is not built yet makes getView return null and this throws, so callers
        // move the pager and idle the looper first.
        return ((TextView) card.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void twoProfilesGiveTwoConnectionPagesByNameAndTheAddPage() {
        ActivityNexus activity = start(new Intent());
        FragmentNexusConnectionPager pager = connectionPager(activity);
        // Page 1 is the middle page, so both neighbours, the Kitchen page and the add page, are
        // within one step of it and are among the child fragments after the idle.
        pager.getViewPager().setCurrentItem(1);
        ShadowLooper.idleMainLooper();

        // Three pages: one per saved profile plus the add page at the end.
        assertEquals(3, pager.getPagerAdapter().getCount());
        List<String> cards = new ArrayList<>();
        boolean addPage = false;
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof ConnectionFragment) {
                cards.add(text(page, R.id.textview_card_heading) + " " + text(page, R.id.textview_card_subheading));
            }
            // The |= keeps addPage true once any add page is seen, whatever order the fragments
            // come in.
            addPage |= page instanceof AddConnectionFragment;
        }
        // The heading is the profile name and the subheading is host:port, so Kitchen gives
        // "kitchen-pc:9090"; the list follows the child fragment manager's order.
        assertEquals(List.of("Kitchen kitchen-pc:9090", "Study study-pc:8080"), cards);
        assertTrue(addPage);
    }

    @Test
    public void swipingToTheSecondPageMakesItsProfileActive() {
        ActivityNexus activity = start(new Intent());
        connectionPager(activity).getViewPager().setCurrentItem(1);

        // No looper idle comes before this check, so the active profile must change within
        // setCurrentItem's page-change handling.
        assertEquals(study, Settings2.instance.getActiveProfile().id);
    }

    @Test
    public void anotherActiveProfileMovesThePagerToIt() {
        ActivityNexus activity = start(new Intent());
        connectionPager(activity).getViewPager().setCurrentItem(1);
        // Changes the active profile from outside the pager, the reverse of swiping; Kitchen sits
        // at page 0, so after the idle the pager is expected back there.
        Settings2.instance.setActiveProfile(kitchen);
        ShadowLooper.idleMainLooper();

        assertEquals(0, connectionPager(activity).getViewPager().getCurrentItem());
    }

    @Test
    public void goOpensTheMainScreenAndLeavesTheNexusOffTheBackStackOnlyWhenSet() {
        ActivityNexus activity = start(new Intent());
        // On Kitchen's connection page, Go starts enabled.
        assertTrue(activity.binding_.actionButton.isEnabled());

        activity.binding_.actionButton.performClick();

        // This local started is the Intent and hides the static controller list for the rest of
        // the method; getNextStartedActivity takes the intent off the shadow's queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lannolio.ampwifi.ActivityMain", started.getComponent().getClassName());
        // By default the nexus stays below ActivityMain rather than finishing.
        assertFalse(activity.isFinishing());

        Settings2 settings = Settings2.instance;
        // commit writes synchronously, so the second activity sees keyNexusRemoveFromBackstack
        // already true.
        settings.preferences.edit().putBoolean(settings.keyNexusRemoveFromBackstack, true).commit();
        // A fresh activity, registered in the static list like the first, so @After tears down
        // both.
        ActivityNexus second = start(new Intent());
        second.binding_.actionButton.performClick();
        assertTrue(second.isFinishing());
    }

    /**
     * The returned dialog is the last one Robolectric recorded in the test, or null if none has
     * been shown yet.
     */
    static AlertDialog dialogFor(Exception exception) {
        App.launchNexusWithException(exception);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        start(intent);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        // The dialogs use a custom title view, so the title is read from its header_text view.
        return ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.header_text)).getText().toString();
    }

    @Test
    public void aNewExceptionWhileInFrontShowsItsDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the nexus with the no-network dialog first, so the dialog checked afterwards can
        // only come from the second exception.
        dialogFor(new NetworkException(null));
        // A second launch while the nexus is in front only queues an intent on the application;
        // the activity sees it only when the next statement delivers it.
        App.launchNexusWithException(new UnauthorizedException("http://127.0.0.1:8080/", null));
        // A single-top activity in front is paused for the new intent, then resumed.
        started.get(0).pause().newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();

        // started.get(0) is the activity dialogFor opened; after the new intent and resume, its
        // latest dialog is the authentication one, not the earlier no-network one.
        assertEquals(context.getString(R.string.dlg_failedauthentication_title), title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void failedCallsShowTheirTroubleshootDialog() {
        Context context = RuntimeEnvironment.getApplication();
        AlertDialog auth = dialogFor(new UnauthorizedException("http://127.0.0.1:8080/", null));
        assertEquals(context.getString(R.string.dlg_failedauthentication_title), title(auth));
        assertEquals(context.getString(R.string.dlg_failedauthentication_text), shadowOf(auth).getMessage().toString());

        AlertDialog noConnection = dialogFor(new HostNotFoundException("http://127.0.0.1:9/", null));
        assertEquals(context.getString(R.string.dlg_noconnection_title), title(noConnection));
        assertEquals(context.getString(R.string.dlg_noconnection_text, "http://127.0.0.1:9/"), shadowOf(noConnection).getMessage().toString());
    }

    @Test
    public void aBadHostFinishesTheMainScreenAndShowsTheBadHostNameDialog() {
        Context context = RuntimeEnvironment.getApplication();
        Settings2 settings = Settings2.instance;
        // Den's host differs from the other profiles only by its underscore; saving it and making
        // it active is all the setup ActivityMain gets.
        settings.setActiveProfile(settings.saveProfile(new ConnectionProfile(-1, "Den", "den_pc", 8080, "", "", 0, "", 0, 0, 0, 0)));
        // Only create runs. ActivityMain is expected to finish there and start the nexus, whose
        // intent is opened next.
        assertTrue(Robolectric.buildActivity(ActivityMain.class).create().get().isFinishing());

        start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dlg_badhostname_title), title(dialog));
        // The bad-host text is formatted with the host name as saved, "den_pc".
        assertEquals(context.getString(R.string.dlg_badhostname_text, "den_pc"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void otherFailuresShowNoNetworkOrUnknownAndCancelShowsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // CancelledScreen is checked first because getLatestAlertDialog returns the last dialog
        // shown in the test; after another dialog had opened, it would return that one instead of
        // null.
        assertNull(dialogFor(new CancelledScreen(null)));
        assertEquals(context.getString(R.string.dlg_nonetwork_title), title(dialogFor(new NetworkException(null))));
        // An exception type without its own dialog, here IllegalStateException, gets the
        // unknown-error dialog.
        assertEquals(context.getString(R.string.dlg_unknownerror_title), title(dialogFor(new IllegalStateException())));
    }

    @Test
    public void goIsDisabledOnTheAddPageAndOffline() {
        ActivityNexus activity = start(new Intent());
        // Page 2, after the two profiles, is the add page, where Go is expected to be disabled.
        connectionPager(activity).getViewPager().setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.binding_.actionButton.isEnabled());

        connectionPager(activity).getViewPager().setCurrentItem(0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The test then sends CONNECTIVITY_ACTION
        // itself and idles the looper so that the activity's receiver runs.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.binding_.actionButton.isEnabled());
    }

    @Test
    public void theNetworkCardShowsTheWifiConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi state is set on the shadows before start, so it is in place when the network
        // card first fills its views.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        // A link speed of 72 shows as "72" followed directly by WifiInfo.LINK_SPEED_UNITS, with no
        // space between.
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        ActivityNexus activity = start(new Intent());
        Fragment infoPager = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_info_pager);
        NetworkInfoFragment card = null;
        for (Fragment page : infoPager.getChildFragmentManager().getFragments()) {
            // card stays null if no NetworkInfoFragment is among the info pager's children, and
            // text then throws a NullPointerException.
            if (page instanceof NetworkInfoFragment) card = (NetworkInfoFragment) page;
        }

        assertEquals("HomeNet", text(card, R.id.textview_card_heading));
        assertEquals("127.0.0.1", text(card, R.id.textview_card_subheading));
        assertEquals("72" + WifiInfo.LINK_SPEED_UNITS, text(card, R.id.textview_card_body));
    }

    @Test
    public void theMediaPlayerPageLeavesWhenItsServiceStops() {
        // The player service is created before the activity starts, so the media player page is at
        // index 0 of the info pager from the outset.
        ServiceController<ServiceBackgroundMediapPlayer> service = Robolectric.buildService(ServiceBackgroundMediapPlayer.class).create();
        ActivityNexus activity = start(new Intent());
        FragmentNexusInfoPager infoPager = (FragmentNexusInfoPager) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_info_pager);
        infoPager.getViewPager().setCurrentItem(1);
        assertEquals(0, infoPager.pagerAdapter.indexOfPage(BackgroundMediaPlayerFragment.class.getName()));

        // Playback is stopped, the service is destroyed, and then the idle lets the pager react;
        // indexOfPage then gives -1 for that page.
        service.get().stopPlayback();
        service.destroy();
        ShadowLooper.idleMainLooper();

        assertEquals(-1, infoPager.pagerAdapter.indexOfPage(BackgroundMediaPlayerFragment.class.getName()));
    }
}
