package com.lannolio.ampwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lannolio.colorschemelistpreference.ColorSchemeListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings.Settings2;
import chooserdialog.StorageFolderDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    private static <T extends PreferenceFragment> T open(Class<T> type) {
        Intent intent = new Intent(App.instance, ActivitySettings.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, type.getName());
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName() + " not shown");
    }

    private static String string(int id) {
        return App.instance.getString(id);
    }

    @Test
    public void eachHeaderOpensItsFragment() throws Exception {
        ActivitySettings activity = Robolectric.setupActivity(ActivitySettings.class);
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        activity.onBuildHeaders(headers);
        assertEquals(9, headers.size());
        for (int i = 0; i < headers.size(); i++) {
            activity.onHeaderClick(headers.get(i), i);
            ShadowLooper.idleMainLooper();
            Class<?> type = Class.forName(headers.get(i).fragment);
            assertTrue(headers.get(i).fragment, activity.getFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        }
    }

    @Test
    public void refreshIntervalOrientationAndPlaylistOptionsReachSettings2() {
        Settings2 settings = Settings2.instance;
        ActivitySettings.SettingsFragmentCommunications communications = open(ActivitySettings.SettingsFragmentCommunications.class);
        ((ListPreference) communications.refreshIntervalPref).setValue("5000");
        assertEquals(5000, settings.getRefreshInterval());
        assertEquals("Every 5 seconds", communications.refreshIntervalPref.getSummary());

        ActivitySettings.SettingsFragmentMisc misc = open(ActivitySettings.SettingsFragmentMisc.class);
        ((ListPreference) misc.orientationPref).setValue("1");
        assertEquals(2, settings.getScreenOrientation());
        assertEquals(string(R.string.pref_summary_orientation_landscape), misc.orientationPref.getSummary());

        ActivitySettings.SettingsFragmentPlaylist playlist = open(ActivitySettings.SettingsFragmentPlaylist.class);
        ListPreference height = (ListPreference) playlist.findPreference(settings.keyPlaylistItemHeight);
        CheckBoxPreference filename = (CheckBoxPreference) playlist.findPreference(settings.keyPlaylistShowFilename);
        height.setValue(string(R.string.pref_key_playlistitemheight_small));
        filename.setChecked(true);
        assertEquals(string(R.string.pref_key_playlistitemheight_small), settings.preferences.getString(settings.keyPlaylistItemHeight, null));
        assertTrue(settings.preferences.getBoolean(settings.keyPlaylistShowFilename, false));
        assertEquals(string(R.string.pref_summary_playlistitemheight_small), height.getSummary());
        assertFalse(filename.isEnabled());
    }

    @Test
    public void folderPickedInTheChooserBecomesTheDownloadDestination() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Audiobooks");
        assertTrue(folder.mkdirs());
        ActivitySettings.SettingsFragmentMisc misc = open(ActivitySettings.SettingsFragmentMisc.class);

        misc.downloadDestinationPref.performClick(misc.getPreferenceScreen());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the dialog attaches
        ListView choices = ((AlertDialog) misc.downloadDestinationPref.getDialog()).getListView();
        int custom = misc.downloadDestinationPref.findIndexOfValue(string(R.string.pref_key_downloaddestination_custom));
        choices.performItemClick(choices.getAdapter().getView(custom, null, choices), custom, custom);
        ShadowLooper.idleMainLooper();

        StorageFolderDialogFragment chooser = (StorageFolderDialogFragment)
                misc.getFragmentManager().findFragmentByTag("storagechooser_dialog");
        int row = chooser.adapter.getPosition("Audiobooks");
        chooser.list.performItemClick(null, row, row);
        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(folder.getAbsolutePath(), Settings2.instance.getDownloadDestination());
        assertEquals(folder.getAbsolutePath(), misc.downloadDestinationPref.getSummary());
    }

    @Test
    public void colourSchemePreferenceShowsItsChoicesAndStoresOne() {
        ActivitySettings.SettingsFragmentPlaylist playlist = open(ActivitySettings.SettingsFragmentPlaylist.class);
        ColorSchemeListPreference scheme = (ColorSchemeListPreference)
                playlist.findPreference(Settings2.instance.keyPlaylistFolderIndicatorColorScheme);

        scheme.performClick(playlist.getPreferenceScreen());
        ListView choices = ((AlertDialog) scheme.getDialog()).getListView();
        assertEquals(2, choices.getAdapter().getCount());
        CheckedTextView grey = choices.getAdapter().getView(1, null, choices).findViewById(android.R.id.text1);
        assertEquals("Grey", grey.getText().toString());
        assertFalse(grey.isChecked());

        choices.performItemClick(grey, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("Grey", scheme.getValue());
        assertArrayEquals(App.instance.getResources().getIntArray(R.array.FolderIndicatorColorSchemeGrey),
                Settings2.instance.getFolderIndicatorColors());
    }

    @Test
    public void aStoredSchemeNamedByNoEntryShowsAndUsesTheDefaultColours() {
        Settings2 settings = Settings2.instance;
        settings.preferences.edit().putString(settings.keyPlaylistFolderIndicatorColorScheme, "Pastel").commit();
        ActivitySettings.SettingsFragmentPlaylist playlist = open(ActivitySettings.SettingsFragmentPlaylist.class);
        ColorSchemeListPreference scheme = (ColorSchemeListPreference) playlist.findPreference(settings.keyPlaylistFolderIndicatorColorScheme);
        int[] bright = App.instance.getResources().getIntArray(R.array.FolderIndicatorColorSchemeBright);

        View swatch = ((ViewGroup) scheme.getView(null, playlist.getView().findViewById(android.R.id.list))
                .findViewById(R.id.colors_frame)).getChildAt(0);
        assertEquals(bright[0], ((ColorDrawable) swatch.getBackground()).getColor());
        assertArrayEquals(bright, settings.getFolderIndicatorColors());
    }

    @Test
    public void aSchemeListWithItsOwnLabelsShowsItsRowWithNoValueAndChecksTheChosenOne() {
        ActivitySettings.SettingsFragmentPlaylist playlist = open(ActivitySettings.SettingsFragmentPlaylist.class);
        ColorSchemeListPreference scheme = new ColorSchemeListPreference(playlist.getActivity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.colorSchemes, "@array/FolderIndicatorColorSchemeIds").build());
        scheme.setKey("other_scheme");
        scheme.setEntries(new CharSequence[]{"Vivid", "Muted"});
        scheme.setEntryValues(R.array.FolderIndictorColorSchemeNames);
        playlist.getPreferenceScreen().addPreference(scheme);
        assertNotNull(scheme.getView(null, playlist.getView().findViewById(android.R.id.list)));

        scheme.setValue("Grey");
        scheme.performClick(playlist.getPreferenceScreen());
        ListView choices = ((AlertDialog) scheme.getDialog()).getListView();
        CheckedTextView muted = choices.getAdapter().getView(1, null, choices).findViewById(android.R.id.text1);
        assertEquals("Muted", muted.getText().toString());
        assertTrue(muted.isChecked());
    }

    @Test
    public void clearHistoryEmptiesTheSearchHistory() {
        Uri suggestions = Uri.parse("content://" + ProviderSearchHistory.AUTHORITY + "/suggestions");
        new SearchRecentSuggestions(App.instance, ProviderSearchHistory.AUTHORITY, ProviderSearchHistory.MODE)
                .saveRecentQuery("abba", null);
        long deadline = SystemClock.uptimeMillis() + 5000;
        while (count(suggestions) == 0 && SystemClock.uptimeMillis() < deadline) {
            Thread.yield();
        }
        assertEquals(1, count(suggestions));

        ActivitySettings.SettingsFragmentSearch search = open(ActivitySettings.SettingsFragmentSearch.class);
        search.findPreference(string(R.string.pref_key_searchclearhistory)).performClick(search.getPreferenceScreen());

        assertEquals(0, count(suggestions));
        assertEquals(string(R.string.toast_searchclearhistory), ShadowToast.getTextOfLatestToast());
    }

    private static int count(Uri uri) {
        try (Cursor cursor = App.instance.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
