/*
 * Exercises ActivitySettingsServerProfile, the form that saves a ConnectionProfile. fillAndSave
 * builds the form from a given intent, fills in name, host and port and presses the done menu
 * item; the main-screen and profile-list tests reuse it. Refused input keeps the form open and
 * shows an alert. Accepted input stores the profile, finishes with RESULT_OK and a PROFILE_ID
 * extra, and announces the new id through a local broadcast.
 */
package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.settings.Settings2;
import profiles.ConnectionProfile;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsServerProfileTest {

    /**
     * Returns the form so callers can check whether it finished, its result or the alert it
     * raised.
     */
    static ActivitySettingsServerProfile fillAndSave(Intent intent, String name, String host, String port) {
        ActivitySettingsServerProfile form = Robolectric.buildActivity(ActivitySettingsServerProfile.class, intent).setup().get();
        form.nameField.setText(name);
        form.hostField.setText(host);
        form.portField.setText(port);
        shadowOf(form).clickMenuItem(R.id.menu_connectionprofile_done);
        return form;
    }

    static ActivitySettingsServerProfile add(String name, String host, String port) {
        return fillAndSave(new Intent(App.instance, ActivitySettingsServerProfile.class), name, host, port);
    }

    /**
     * A refusal means the form stays open and the latest alert carries exactly the given string
     * resource.
     */
    private static void assertRefused(ActivitySettingsServerProfile form, int message) {
        assertFalse(form.isFinishing());
        assertEquals(App.instance.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void twoProfilesAreAddedAndAnEmptyNameOrAHostWithASpaceIsRefused() {
        assertRefused(add("", "127.0.0.1", "8080"), R.string.dlg_connectionprofile_invalidname_text);
        ActivitySettingsServerProfile spaced = add("Den", "den pc", "8080");
        assertRefused(spaced, R.string.dlg_connectionprofile_invalidhost_text);
        assertEquals("", spaced.hostField.getText().toString());
        assertTrue(Settings2.instance.getProfiles().isEmpty());

        ActivitySettingsServerProfile first = add("Den", "127.0.0.1", "8080");
        ActivitySettingsServerProfile second = add("Kitchen", "localhost", "8081");

        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        Vector<ConnectionProfile> profiles = Settings2.instance.getProfiles();
        assertEquals(2, profiles.size());
        // The first form's result id must match the first stored profile, so profiles are listed
        // in the order they were saved.
        assertEquals(shadowOf(first).getResultIntent().getIntExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", 0), profiles.get(0).id);
        assertEquals("localhost", profiles.get(1).host);
        assertEquals(8081, profiles.get(1).port);
    }

    @Test
    public void anAddedProfileIsBroadcastWithItsNewId() {
        List<Integer> added = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added.add(intent.getIntExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", 0));
            }
        };
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(receiver,
                new IntentFilter("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_ADDED"));
        ActivitySettingsServerProfile form = add("Den", "127.0.0.1", "8080");
        // LocalBroadcastManager delivers on the main looper, so it is idled before the receiver is
        // removed.
        ShadowLooper.idleMainLooper();
        LocalBroadcastManager.getInstance(App.instance).unregisterReceiver(receiver);
        // Exactly one broadcast is expected, carrying the same id the form returned as its result.
        assertEquals(List.of(shadowOf(form).getResultIntent().getIntExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", 0)), added);
    }
}
