/*
 * Shows a form for adding or editing one server connection profile, then saves it and returns its
 * id to the caller. The profile arrives as intent extras written by newIntent; when the id extra
 * is present the screen runs in edit mode, otherwise it starts from a new profile. A copy of the
 * starting values is kept in originalProfile so that leaving the screen can tell whether anything
 * changed. Input filters limit what can be typed into the host, port and username fields. Saving
 * reads the form, checks name, host and port in that order, and either stores a new profile or
 * updates the existing one and broadcasts the change.
 */
package com.lannolio.ampwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import logging.ErrorLogger;
import profiles.ConnectionProfile;
import app.settings.Settings2;
import app.ui2.DialogUtils;
import app.ui2.KeyboardShowListener;
import validation.HostValidator;

/**
 * Lets the user enter or change one profile and finishes with RESULT_OK plus the profile id, or
 * with DEFAULT_RESULT_CODE when the user leaves without saving.
 */
public class ActivitySettingsServerProfile extends AppCompatActivity {
    /**
     * Result used for every exit that does not save, from both the discard dialog and the
     * unchanged-form path.
     */
    public static final int DEFAULT_RESULT_CODE = RESULT_CANCELED;

    /**
     * Profile being edited, which readFormIntoProfile overwrites from the form before validation
     * and before the change check.
     */
    public ConnectionProfile profile = null;
    /**
     * Snapshot taken in onCreate before any edits, compared field by field in
     * confirmDiscardChanges.
     */
    public ConnectionProfile originalProfile = null;
    public EditText nameField = null;
    public EditText hostField = null;
    public EditText portField = null;
    public EditText usernameField = null;
    public EditText passwordField = null;

    /**
     * True only when the intent carried a profile id; it selects the edit title and the edit
     * analytics event.
     */
    public boolean isEditing = false;

    public static class UsernameInputFilter implements InputFilter {
        /**
         * Rejects the whole inserted chunk if any character in it is whitespace, so pasting "a b"
         * inserts nothing; returning null keeps the input unchanged.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    }

    public static class HostInputFilter implements InputFilter {
        /**
         * Any whitespace or listed punctuation rejects the whole inserted chunk, while letters,
         * digits, '-' and '.' pass. A dot is accepted only if the resulting text has at most four
         * dot-separated parts.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);
                if (Character.isWhitespace(ch) || ",/?[]!@#$%^&*()_=+<>`'\"~{}|;:\\".indexOf(ch) >= 0) {
                    return "";
                } else if (ch == '.') {
                    String replaced = dest.subSequence(0, dstart).toString() + source.toString() + dest.subSequence(dend, dest.length()).toString() + " ";
                    String components[] = replaced.split("\\.");
                    if (components.length > 4)
                        return "";
                }
            }
            return null;
        }
    }

    public static class PortInputFilter implements InputFilter {
        /**
         * Builds the text the field would hold after the edit and refuses the edit unless that
         * text parses as an int from 0 to 65535. For example, typing "6" after "6553" gives
         * "65536" and is refused, and a letter fails to parse and is refused.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The check runs only when the field already has text, so the first insertion into an
            // empty field is accepted as is.
            if (dest != null && dest.length() > 0 && source != null) {
                String replaced = dest.subSequence(0, dstart).toString() + source.toString() + dest.subSequence(dend, dest.length()).toString();
                // An edit that empties the field, such as deleting the last digit, yields "" and
                // is accepted.
                if (replaced != null && replaced.length() > 0) {
                    try {
                        int value = Integer.parseInt(replaced);
                        if (value < 0 || value > 65535)
                            return "";
                    } catch (NumberFormatException e) {
                        return "";
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_profile);

        String analyticsEvent;

        // The presence of the id extra alone decides edit mode; the other extras are read with the
        // Bundle defaults when absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("com.lannolio.ampwifi.intent.extra.PROFILE_ID")) {
            profile = new ConnectionProfile(
                    extras.getInt("com.lannolio.ampwifi.intent.extra.PROFILE_ID"),
                    extras.getString("com.lannolio.ampwifi.intent.extra.PROFILE_NAME"),
                    extras.getString("com.lannolio.ampwifi.intent.extra.PROFILE_LAN_HOST_ADDR"),
                    extras.getInt("com.lannolio.ampwifi.intent.extra.PROFILE_LAN_HOST_PORT"),
                    extras.getString("com.lannolio.ampwifi.intent.extra.PROFILE_USERNAME"),
                    extras.getString("com.lannolio.ampwifi.intent.extra.PROFILE_PASSWORD"),
                    extras.getInt("com.lannolio.ampwifi.intent.extra.PROFILE_TYPE"),
                    extras.getString("com.lannolio.ampwifi.intent.extra.PROFILE_MAC"),
                    extras.getLong("com.lannolio.ampwifi.intent.extra.PROFILE_DATETIME_CREATED"),
                    extras.getLong("com.lannolio.ampwifi.intent.extra.PROFILE_DATETIME_MODIFIED"),
                    extras.getLong("com.lannolio.ampwifi.intent.extra.PROFILE_DATETIME_LAST_CONNECTED_SESSION"),
                    extras.getLong("com.lannolio.ampwifi.intent.extra.PROFILE_CONNECT_SESSION_COUNT"));

            isEditing = true;
            analyticsEvent = "SERVER_VIEW_FOR_EDIT";
        } else {
            profile = new ConnectionProfile();
            analyticsEvent = "SERVER_VIEW_FOR_ADD";
        }

        Analytics.logEvent(analyticsEvent);

        // The snapshot is a separate object, so later writes to profile do not reach it.
        originalProfile = new ConnectionProfile();
        originalProfile.copyFrom(profile);

        nameField = findViewById(R.id.edittext_profile_name);
        hostField = findViewById(R.id.edittext_profile_host);
        portField = findViewById(R.id.edittext_profile_port);
        usernameField = findViewById(R.id.edittext_profile_username);
        passwordField = findViewById(R.id.edittext_profile_password);

        // Filters are set before the fields are filled, so the prefilled values also pass through
        // them when setText runs.
        hostField.setFilters(new InputFilter[]{new HostInputFilter()});
        portField.setFilters(new InputFilter[]{new PortInputFilter()});
        usernameField.setFilters(new InputFilter[]{new UsernameInputFilter()});

        nameField.setText(profile.name);
        hostField.setText(profile.host);
        // The port is always shown as a number, so an unset port appears as its numeric default
        // rather than as an empty field.
        portField.setText(String.valueOf(profile.port));
        usernameField.setText(profile.username);
        passwordField.setText(profile.password);

        // Use the toolbar as the action bar and show the up button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString((isEditing) ? R.string.activity_title_connection_profile_edit : R.string.activity_title_connection_profile_new));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;
        switch (item.getItemId()) {
            case R.id.menu_connectionprofile_done:
                // The form is copied into profile first, so validation and saving see what is on
                // screen.
                readFormIntoProfile();
                boolean isDone = false;
                if (profile != null) {
                    String alertMessage = null;
                    EditText focusField = null;
                    // Only the first failing check is reported, in the order name, host, port, and
                    // its field is the one given the keyboard when the dialog closes.
                    if (profile.name.isEmpty()) {
                        focusField = nameField;
                        alertMessage = getString(R.string.dlg_connectionprofile_invalidname_text);
                    } else if (!HostValidator.isValid(profile.host)) {
                        focusField = hostField;
                        alertMessage = getString(R.string.dlg_connectionprofile_invalidhost_text);
                    } else if (profile.port <= 0 || profile.port > 65535) {
                        focusField = portField;
                        alertMessage = getString(R.string.dlg_connectionprofile_invalidport_text);
                    } else {
                        isDone = true;
                    }
                    if (focusField != null) {
                        AlertDialog dialog = DialogUtils.createInfoDialog(this, null, alertMessage, 0);
                        dialog.setOnDismissListener(new KeyboardShowListener(this, focusField));
                        dialog.show();
                    }
                }
                if (isDone) {
                    String analyticsEvent;
                    // An id of -1 marks a profile not yet stored; saveProfile returns the id
                    // assigned to it, which is then sent back in the result.
                    if (profile.id == -1) {
                        profile.id = Settings2.instance.saveProfile(profile);
                        analyticsEvent = "SERVER_ADD_MANUAL";
                    } else {
                        Settings2 settings = Settings2.instance;
                        boolean isActive = true;
                        // The stored active profile id is compared with this profile's id, falling
                        // back to the decoded default when no preference is set; only a match
                        // marks the edited profile as active.
                        int defaultProfileId = Integer.decode(settings.defaultConnectionProfile);
                        if (settings.preferences.getInt(settings.keyConnectionProfile, defaultProfileId) != profile.id)
                            isActive = false;
                        profile.modified = new Date().getTime();
                        settings.profileStore.updateProfile(profile);
                        // Listeners receive the id and whether the edited profile is the active
                        // one, so they can react to a change in the connection currently in use.
                        Intent changedIntent = new Intent("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_CHANGED");
                        changedIntent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", profile.id);
                        changedIntent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_IS_ACTIVE", isActive);
                        LocalBroadcastManager.getInstance(settings.context).sendBroadcast(changedIntent);
                        // Drop cached profile data so it is reloaded
                        settings.profiles = null;
                        // The active profile is dropped only when it is the one edited, so other
                        // cached state stays as it is.
                        if (isActive)
                            settings.activeProfile = null;
                        analyticsEvent = "SERVER_UPDATED";
                    }
                    Analytics.logEvent(analyticsEvent);
                    // The launching intent is reused as the result, with its id extra overwritten
                    // by the possibly new id.
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", profile.id);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
            // The up button takes the same discard check as the back key.
            case android.R.id.home:
                confirmDiscardChanges();
                break;
            case R.id.menu_connectionprofile_troubleshoot:
                App.launchHelp(this, Uri.parse(getString(R.string.uri_help_troubleshoot)));
                break;
            case R.id.menu_connectionprofile_help:
                App.launchHelp(this, Uri.parse(getString(R.string.uri_help_serverprofile)));
                break;
        }
        return false;
    }

    /**
     * Ends the screen without saving, asking first only if the form differs from the starting
     * values.
     */
    public final void confirmDiscardChanges() {
        readFormIntoProfile();
        // Only the five fields shown on the form are compared; type, MAC and timestamps cannot
        // change here.
        boolean isModified = !((profile.name.compareTo(originalProfile.name) == 0)
                && (profile.host.compareTo(originalProfile.host) == 0)
                && (profile.username.compareTo(originalProfile.username) == 0)
                && (profile.password.compareTo(originalProfile.password) == 0)
                && (profile.port == originalProfile.port));
        if (isModified) {
            // The first listener discards and finishes with DEFAULT_RESULT_CODE; the second keeps
            // the user on the form and shows the keyboard again for the focused view.
            AlertDialog dialog = DialogUtils.createConfirmDialog(this, null, "Discard your changes?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(DEFAULT_RESULT_CODE);
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            View focus = getCurrentFocus();
                            if (focus != null) {
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });
            // The keyboard is hidden before the dialog opens so it does not cover it; the stay
            // choice shows it again.
            View focus = getCurrentFocus();
            if (focus != null)
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            dialog.show();
        } else {
            setResult(DEFAULT_RESULT_CODE);
            finish();
        }
    }

    /**
     * Copies the form into profile in the order name, host, username, password, port. Port is
     * last, so a parse failure there leaves the text fields already updated; it is logged and the
     * port becomes 0, which the port check refuses. An empty port field becomes 0.
     */
    public final void readFormIntoProfile() {
        try {
            profile.name = ((EditText) findViewById(R.id.edittext_profile_name)).getText().toString();
            profile.host = ((EditText) findViewById(R.id.edittext_profile_host)).getText().toString();
            profile.username = ((EditText) findViewById(R.id.edittext_profile_username)).getText().toString();
            profile.password = ((EditText) findViewById(R.id.edittext_profile_password)).getText().toString();
            final String profilePort = ((EditText) findViewById(R.id.edittext_profile_port)).getText().toString();
            profile.port = profilePort.length() > 0 ? Integer.valueOf(profilePort).intValue() : 0;
        } catch (NullPointerException error) {
            // A missing view stops the copy at that field; fields read before it keep their new
            // values and the port is left unchanged.
            ErrorLogger.log(error.getMessage(), "ActivitySettingsServerProfile", "UpdateProfileData", -1);
        } catch (NumberFormatException error) {
            ErrorLogger.log(error.getMessage(), "ActivitySettingsServerProfile", "UpdateProfileData", -1);
            profile.port = 0;
        }
    }

    /**
     * Packs every profile field into extras under the same keys onCreate reads, which puts the
     * started screen into edit mode because the id extra is present.
     */
    public static Intent newIntent(Context context,
                                   int profileId,
                                   String name,
                                   String lanHostAddr,
                                   int lanHostPort,
                                   String username,
                                   String password,
                                   int type,
                                   String MAC,
                                   long dateTimeCreated,
                                   long dateTimeModified,
                                   long dateTimeLastConnectedSession,
                                   long connectedSessionCount) {
        Intent intent = new Intent(context, ActivitySettingsServerProfile.class);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_ID", profileId);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_NAME", name);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_LAN_HOST_ADDR", lanHostAddr);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_LAN_HOST_PORT", lanHostPort);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_USERNAME", username);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_PASSWORD", password);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_TYPE", type);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_MAC", MAC);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_DATETIME_CREATED", dateTimeCreated);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_DATETIME_MODIFIED", dateTimeModified);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_DATETIME_LAST_CONNECTED_SESSION", dateTimeLastConnectedSession);
        intent.putExtra("com.lannolio.ampwifi.intent.extra.PROFILE_CONNECT_SESSION_COUNT", connectedSessionCount);
        return intent;
    }

    @Override
    public void onBackPressed() {
        confirmDiscardChanges();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_connection_profile, menu);
        return true;
    }
}
