/*
 * Makes picking the custom path entry in the download destination list dialog check the storage
 * write permission before anything else happens. When the preference is clicked, the stored
 * destination is copied into the fragment's pendingDownloadPath. A new item listener then replaces
 * the dialog's current one. It either requests the permission or opens the storage chooser, and
 * then always passes the click on to the listener it replaced. The preference's dialog must
 * already exist, because its list view is read as soon as the click arrives.
 */
package com.lannolio.ampwifi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import androidx.core.content.PermissionChecker;
import app.permissions.PermissionCompat;

public class DownloadDestinationClickListener implements Preference.OnPreferenceClickListener {

    public final ActivitySettings.SettingsFragmentMisc settingsFragment;

    public DownloadDestinationClickListener(ActivitySettings.SettingsFragmentMisc fragment)
    {
        settingsFragment = fragment;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Replace click listener in the custom choice dialog box so we can check permissions
        // before showing the storage chooser
        final AdapterView.OnItemClickListener previousClickListener = ((AlertDialog)settingsFragment.downloadDestinationPref.getDialog()).getListView().getOnItemClickListener();

        SharedPreferences sharedPref = settingsFragment.getPreferenceManager().getSharedPreferences();
        // Falls back to the default destination string when nothing is stored, so
        // pendingDownloadPath always holds a value before the user picks a new entry.
        settingsFragment.pendingDownloadPath = sharedPref.getString(settingsFragment.getString(R.string.pref_key_downloaddestination), settingsFragment.getString(R.string.pref_default_downloaddestination));

        ((AlertDialog)settingsFragment.downloadDestinationPref.getDialog()).getListView().setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckedTextView cb = (CheckedTextView) view;
                    // Only the row whose text equals customPathTitle is checked; every other row
                    // goes straight to the previous listener.
                    if (TextUtils.equals(cb.getText(), settingsFragment.customPathTitle)) {
                        // The permission is checked against the application context, and a request
                        // result comes back to the fragment under its download destination request
                        // code.
                        if (PermissionChecker.checkSelfPermission(App.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Request permission to use external storage
                            PermissionCompat.IMPL.requestPermissions(settingsFragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    ActivitySettings.SettingsFragmentMisc.REQUEST_CODE_DOWNLOAD_DESTINATION);
                        } else {
                            // Show the storage chooser
                            settingsFragment.showStorageChooser();
                        }
                    }
                    // Pass the click on to the previous handler
                    previousClickListener.onItemClick(parent, view, position, id);
                }
            });

        // Returning true reports the click as handled.
        return true;
    }
}
