package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.settings.Settings2;
import profiles.ConnectionProfile;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsServerProfilesTest {
    /**
     * Prefix shared by every intent extra key these screens use.
     */
    static final String EXTRA = "com.lannolio.ampwifi.intent.extra.";

    Settings2 settings;
    /**
     * Ids returned by saveProfile, used to compare against stored, active and broadcast ids.
     */
    int den;
    int kitchen;
    ActivityController<? extends Activity> screen;
    FragmentSettingsServerProfiles fragment;
    ListView list;

    @Before
    public void storeTwoProfiles() {
        settings = Settings2.instance;
        // An id of -1 lets saveProfile assign a new one.
        den = settings.saveProfile(new ConnectionProfile(-1, "Den", "127.0.0.1", 8080, "", "", 0, "", 0, 0, 0, 0));
        kitchen = settings.saveProfile(new ConnectionProfile(-1, "Kitchen", "localhost", 8081, "", "", 0, "", 0, 0, 0, 0));
    }

    // The fragments' LocalBroadcastManager receivers, one per process, go with each test's screen.
    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    void open() {
        screen = Robolectric.buildActivity(ActivitySettingsServerProfiles.class).setup();
        // These screens use the platform fragment manager, not the support one.
        fragment = (FragmentSettingsServerProfiles) screen.get().getFragmentManager().findFragmentById(R.id.fragment_server_profiles);
        list = screen.get().findViewById(android.R.id.list);
    }

    List<String> titles(int categoryKey) {
        List<String> titles = new ArrayList<>();
        // A missing category, for example one left empty and not shown, yields an empty list
        // rather than an error.
        PreferenceCategory category = (PreferenceCategory) fragment.findPreference(App.instance.getString(categoryKey));
        for (int i = 0; category != null && i < category.getPreferenceCount(); i++) {
            titles.add(category.getPreference(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Positions count every adapter item, category headers included, so the index matches what
     * performItemClick expects. An absent title fails the test.
     */
    int row(String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Preference) list.getAdapter().getItem(i)).getTitle().toString())) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    void tap(String title) {
        list.performItemClick(null, row(title), 0);
        ShadowLooper.idleMainLooper();
    }

    void longPressAndChoose(String title, int action) {
        // The long-click listener is called directly, and then the item at index action in the
        // dialog it opens is chosen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(title), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsBothAndActivatingTheSecondSetsItAndBroadcasts() {
        List<Integer> broadcast = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getIntExtra(EXTRA + "PROFILE_ID", 0));
            }
        };
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(receiver,
                new IntentFilter("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_ACTIVE_PROFILE_CHANGED"));
        open();
        assertEquals(List.of("Den"), titles(R.string.pref_key_category_activeprofile));
        assertEquals(List.of("Kitchen"), titles(R.string.pref_key_category_inactiveprofiles));

        tap("Kitchen");

        assertEquals(kitchen, settings.getActiveProfile().id);
        assertEquals(List.of(den, kitchen), broadcast);
        assertEquals(List.of("Kitchen"), titles(R.string.pref_key_category_activeprofile));
        LocalBroadcastManager.getInstance(App.instance).unregisterReceiver(receiver);
    }

    @Test
    public void tappingTheActiveProfileEditsItsPort() {
        settings.setActiveProfile(kitchen);
        open();
        tap("Kitchen");
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(kitchen, edit.getIntExtra(EXTRA + "PROFILE_ID", 0));

        ActivitySettingsServerProfileTest.fillAndSave(edit, "Kitchen", "localhost", "9090");

        assertEquals(9090, settings.profileStore.loadProfile(kitchen).port);
        assertEquals(9090, settings.getActiveProfile().port);
    }

    @Test
    public void deletingTheFirstRemovesItsRowAndLeavesTheOtherActive() {
        settings.setActiveProfile(kitchen);
        open();
        // Index 2 in the long-press dialog leads to a confirmation, whose positive button deletes
        // Den.
        longPressAndChoose("Den", 2);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(settings.profileStore.loadProfile(den));
        assertEquals(kitchen, settings.getActiveProfile().id);
        assertEquals(List.of("Kitchen"), titles(R.string.pref_key_category_activeprofile));
        assertEquals(List.of(), titles(R.string.pref_key_category_inactiveprofiles));
        // The deleted profile's name is shown in a toast.
        assertEquals("Den", ShadowToast.getLatestToast().getView().<android.widget.TextView>findViewById(android.R.id.message).getText().toString());
    }

    @Test
    public void aDiscoveredServerIsSavedByATapAndHiddenOnceStored() {
        open();
        announce("Study", "127.0.0.2", 8082);
        announce("Attic", "attic.local", 8083);
        assertEquals(List.of("Study", "Attic"), titles(R.string.pref_key_category_discoveredprofiles));

        tap("Study");

        assertEquals(3, settings.profileStore.loadAllProfiles().size());
        assertEquals(List.of("Kitchen", "Study"), titles(R.string.pref_key_category_inactiveprofiles));
        assertEquals(List.of("Attic"), titles(R.string.pref_key_category_discoveredprofiles));

        // Stored by hand under the same host (other case) and port, the found one is no longer offered.
        settings.saveProfile(new ConnectionProfile(-1, "Loft", "ATTIC.local", 8083, "", "", 0, "", 0, 0, 0, 0));
        // Pausing and resuming makes the fragment rebuild its lists, so the newly stored Loft
        // hides Attic.
        screen.pause().resume();
        assertEquals(List.of(), titles(R.string.pref_key_category_discoveredprofiles));
    }

    @Test
    public void theProfilesFragmentOpensInAContainer() {
        open();
        fragment = new FragmentSettingsServerProfiles();
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(List.of("Den"), titles(R.string.pref_key_category_activeprofile));
    }

    @Test
    public void theTwinScreensOpenAndListTheSameProfilesAndEditThem() {
        screen = Robolectric.buildActivity(ActivitySettingsServers.class).setup();
        Activity servers = screen.get();
        fragment = (FragmentSettingsServerProfiles) servers.getFragmentManager().findFragmentById(R.id.fragment_server_profiles);
        assertEquals(List.of("Den"), titles(R.string.pref_key_category_activeprofile));
        FragmentSettingsServers twin = new FragmentSettingsServers();
        servers.getFragmentManager().beginTransaction().add(android.R.id.content, twin, "servers").commitNow();
        ShadowLooper.idleMainLooper();
        fragment = twin;
        list = twin.getView().findViewById(android.R.id.list);
        assertEquals(List.of("Den"), titles(R.string.pref_key_category_activeprofile));
        assertEquals(List.of("Kitchen"), titles(R.string.pref_key_category_inactiveprofiles));

        tap("Den");
        ActivitySettingsServer editor = Robolectric.buildActivity(ActivitySettingsServer.class, shadowOf(servers).getNextStartedActivity()).setup().get();
        editor.portField.setText("9090");
        shadowOf(editor).clickMenuItem(R.id.menu_connectionprofile_done);

        assertTrue(editor.isFinishing());
        assertEquals(9090, settings.profileStore.loadProfile(den).port);
        assertEquals(9090, settings.getActiveProfile().port);
    }

    /**
     * Sends the discovery broadcast with name, host and port extras, then idles so the fragment's
     * receiver has run before the caller asserts.
     */
    void announce(String name, String host, int port) {
        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(new Intent("com.lannolio.ampwifi.intent.action.SERVER_DISCOVERED")
                .putExtra(EXTRA + "SERVER_NAME", name)
                .putExtra(EXTRA + "SERVER_LAN_HOST_ADDR", host)
                .putExtra(EXTRA + "SERVER_LAN_HOST_PORT", port));
        ShadowLooper.idleMainLooper();
    }
}
