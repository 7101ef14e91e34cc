/*
 * Lets the user add or edit one server connection profile through a form. onCreate builds the
 * working profile from the extras that createIntent packs, or uses a blank one, then keeps a
 * separate copy in originalProfile and fills the fields. The done item reads the form back through
 * readFormIntoProfile and checks name, host and port. A valid profile is either saved as new or
 * stored as an update with a local broadcast, and its id is returned as the result. Back and Up
 * compare the form with originalProfile and either finish cancelled or ask before discarding.
 */
package com.lannolio.ampwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import app.ui2.DialogUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.Settings2;
import app.ui2.KeyboardShowListener;
import app.ui2.ConfirmClickListener;
import validation.HostValidator;
import logging.ErrorLogger;
import analytics.Analytics;
import profiles.ConnectionProfile;

import java.util.Date;

public class ActivitySettingsServer extends AppCompatActivity
{
	public static final int REQUEST_CODE = 0;
	
	/**
	 * Puts each profile field into its own extra; onCreate reads the same keys back, so a key
	 * changed here must change there too. The SERVER_ID extra alone decides that the screen opens
	 * in edit mode.
	 */
	public static Intent createIntent(Activity parent, int id, String name, String host, int port, String username, String password, int type, String mac, long created, long modified, long connected, long sessions)
	{
		Intent ret = new Intent(parent, ActivitySettingsServer.class);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_ID", id);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_NAME", name);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_HOST_ADDR", host);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_HOST_PORT", port);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_USERNAME", username);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_PASSWORD", password);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_TYPE", type);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_MAC", mac);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_DATETIME_CREATED", created);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_DATETIME_MODIFIED", modified);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_DATETIME_LAST_CONNECTED_SESSION", connected);
		ret.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_CONNECT_SESSION_COUNT", sessions);
		return ret;
	}
	
	/**
	 * The working profile, which readFormIntoProfile replaces with a new object each time the form
	 * is read; after a save it holds the stored id.
	 */
	public ConnectionProfile profile = null;
	/**
	 * Copy taken in onCreate, before any editing, that confirmDiscardOrFinish compares the form
	 * against to detect unsaved edits.
	 */
	public ConnectionProfile originalProfile = null;
	public EditText nameField = null;
	public EditText hostField = null;
	public EditText portField = null;
	public EditText usernameField = null;
	public EditText passwordField = null;
	/**
	 * True only when the intent carried SERVER_ID; selects the edit or new title.
	 */
	public boolean isEditing = false;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_profile);
		Intent intentSource = getIntent();
		Bundle extras = intentSource.getExtras();
		// Only SERVER_ID is tested; any other missing extra comes back as the Bundle default, 0
		// for ints and longs and null for strings.
		if (extras != null && extras.containsKey("com.lannolio.ampwifi.intent.extra.SERVER_ID") == true)
		{
			profile = new ConnectionProfile(extras.getInt ("com.lannolio.ampwifi.intent.extra.SERVER_ID"), extras.getString ("com.lannolio.ampwifi.intent.extra.SERVER_NAME"), extras.getString ("com.lannolio.ampwifi.intent.extra.SERVER_HOST_ADDR"), extras.getInt ("com.lannolio.ampwifi.intent.extra.SERVER_HOST_PORT"), extras.getString ("com.lannolio.ampwifi.intent.extra.SERVER_USERNAME"), extras.getString ("com.lannolio.ampwifi.intent.extra.SERVER_PASSWORD"), extras.getInt ("com.lannolio.ampwifi.intent.extra.SERVER_TYPE"), extras.getString ("com.lannolio.ampwifi.intent.extra.SERVER_MAC"), extras.getLong ("com.lannolio.ampwifi.intent.extra.SERVER_DATETIME_CREATED"), extras.getLong ("com.lannolio.ampwifi.intent.extra.SERVER_DATETIME_MODIFIED"), extras.getLong ("com.lannolio.ampwifi.intent.extra.SERVER_DATETIME_LAST_CONNECTED_SESSION"), extras.getLong ("com.lannolio.ampwifi.intent.extra.SERVER_CONNECT_SESSION_COUNT"));
			isEditing = true;
			Analytics.logEvent("server_view_for_edit");
		}
		else
		{
			profile = new ConnectionProfile();
			Analytics.logEvent("server_view_for_add");
		}
		// Built field by field as a separate object, so later changes to profile, such as the id
		// set on save, do not reach this snapshot.
		originalProfile = new ConnectionProfile(profile.id, profile.name, profile.host, profile.port, profile.username, profile.password, profile.type, profile.mac, profile.created, profile.modified, profile.lastConnectedSession, profile.connectSessionCount);
		nameField = findViewById(R.id.edittext_profile_name);
		hostField = findViewById(R.id.edittext_profile_host);
		portField = findViewById(R.id.edittext_profile_port);
		usernameField = findViewById(R.id.edittext_profile_username);
		passwordField = findViewById(R.id.edittext_profile_password);
		// Host, port and username get the input filters from ActivitySettingsServerProfile; name
		// and password accept any text.
		hostField.setFilters(new InputFilter[] { new ActivitySettingsServerProfile.HostInputFilter() });
		portField.setFilters(new InputFilter[] { new ActivitySettingsServerProfile.PortInputFilter() });
		usernameField.setFilters(new InputFilter[] { new ActivitySettingsServerProfile.UsernameInputFilter() });
		
		nameField.setText(profile.name);
		hostField.setText(profile.host);
		// The port is shown as decimal text, so a stored port of 0 appears as "0" and reads back
		// as 0.
		portField.setText(String.valueOf(profile.port));
		usernameField.setText(profile.username);
		passwordField.setText(profile.password);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null)
		{
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(isEditing == true ? getString(R.string.activity_title_connection_profile_edit) : getString(R.string.activity_title_connection_profile_new));
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_connection_profile, menu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item != null)
		{
			switch (item.getItemId())
			{
			// Up goes through the same unsaved-change check as Back instead of finishing directly.
			case android.R.id.home:
				confirmDiscardOrFinish();
				return false;
			case R.id.menu_connectionprofile_done:
				// The form is read first so the checks see what is on screen, not the values from
				// onCreate.
				this.readFormIntoProfile();
				boolean isValid = true;
				if (profile != null)
				{
					EditText focusOnClose = null;
					String msg = "";
					// Name, host and port are checked in that order in an else-if chain. With an
					// empty name and port 70000, only the name message is shown and the name field
					// is passed to the dismiss listener.
					if (profile.name.isEmpty() == true)
					{
						focusOnClose = nameField;
						isValid = false;
						msg = getString(R.string.dlg_connectionprofile_invalidname_text);
					}
					else if (HostValidator.isValid(profile.host) == false)
					{
						focusOnClose = hostField;
						isValid = false;
						msg = getString(R.string.dlg_connectionprofile_invalidhost_text);
					}
					else if (profile.port <= 0 || profile.port > 65535)
					{
						focusOnClose = portField;
						isValid = false;
						msg = getString(R.string.dlg_connectionprofile_invalidport_text);
					}
					if (focusOnClose != null)
					{
						// Only show the first detected problem
						final Dialog dlg = DialogUtils.createTitledBuilder(this, null, 0).setMessage(msg)
							.setNeutralButton(getString(android.R.string.ok), null)
							.create();
						dlg.setOnDismissListener(new KeyboardShowListener(this, focusOnClose));
						dlg.show();
					}
				}
				if (profile != null && isValid == true)
				{
					ConnectionProfile updatedProfile = null;
					// An id of -1 marks a profile not yet stored; the id that saveProfile returns
					// is written back so the result intent carries it.
					if (profile.id == -1)
					{
						profile.id = Settings2.instance.saveProfile(profile);
						Analytics.logEvent("server_add_manual");
					}
					else
					{
						Settings2 store = Settings2.instance;
						// Integer.decode also accepts hex or leading-zero octal forms of the
						// default. The stored active id is compared with this profile's id to
						// learn whether the profile being edited is the active one.
						int defaultActiveId = Integer.decode(store.defaultConnectionProfile);
						long activeId = store.preferences.getInt(store.keyConnectionProfile, defaultActiveId);
						boolean wasActive = activeId == profile.id;
						// The copy keeps every field but sets modified to the current time in
						// milliseconds.
						updatedProfile = new ConnectionProfile(profile.id, profile.name, profile.host, profile.port, profile.username, profile.password, profile.type, profile.mac, profile.created, new Date().getTime(), profile.lastConnectedSession, profile.connectSessionCount);
						store.profileStore.updateProfile(updatedProfile);
						// Listeners get the profile id and whether it was active, so they can tell
						// if the current connection is affected.
						Intent changedIntent = new Intent("com.lannolio.ampwifi.intent.action.SETTINGS.SERVER_PROFILE_CHANGED");
						changedIntent.putExtra ("com.lannolio.ampwifi.intent.extra.PROFILE_ID", profile.id);
						changedIntent.putExtra ("com.lannolio.ampwifi.intent.extra.PROFILE_IS_ACTIVE", wasActive);
						LocalBroadcastManager.getInstance(store.context).sendBroadcast(changedIntent);
						// Drop cached data so it is reloaded with the changes
						store.profiles = null;
						if (wasActive)
						{
							// The cached active profile is cleared only when the edited profile
							// was the active one.
							store.activeProfile = null;
						}
						profile = updatedProfile;
						Log.i("ANALYTICS", "Logging event: server_updated");
						Analytics.logEvent("server_updated");
					}
					// The launching intent is reused as the result, so it keeps its original
					// extras, with SERVER_ID overwritten by the saved id.
					Intent resultIntent = this.getIntent();
					resultIntent.putExtra ("com.lannolio.ampwifi.intent.extra.SERVER_ID", profile.id);
					setResult(Activity.RESULT_OK, resultIntent);
					this.finish();
				}
				// Invalid input ends here, leaving the activity open behind the error dialog.
				break;
			case R.id.menu_connectionprofile_troubleshoot:
				// Both help items turn a URI string resource into a Uri and open it through
				// App.launchHelp.
				Uri url = Uri.parse(this.getString(R.string.uri_help_troubleshoot));
				App.launchHelp(this, url);
				return false;
			case R.id.menu_connectionprofile_help:
				url = Uri.parse(this.getString(R.string.uri_help_serverprofile));
				App.launchHelp(this, url);
				return false;
			}
		}
		return false;
	}

	@Override
	public final void onBackPressed()
	{
		this.confirmDiscardOrFinish();
	}
	
	/**
	 * Only name, host, username, password and port are compared, since the form edits only these.
	 * Changing port 8080 to 8081 brings up the discard dialog, while typing back the same text
	 * finishes with RESULT_CANCELED.
	 */
	public final void confirmDiscardOrFinish()
	{
		this.readFormIntoProfile();
		boolean pendingChanges = false;
		if ( (profile.name.compareTo(originalProfile.name) != 0) ||
			 (profile.host.compareTo(originalProfile.host) != 0) ||
			 (profile.username.compareTo(originalProfile.username) != 0) ||
			 (profile.password.compareTo(originalProfile.password) != 0) ||
			 (profile.port != originalProfile.port) )
		{
			pendingChanges = true;
		}
		if (pendingChanges == false)
		{
			// Return without result if no changes to save
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		else
		{
			// Display a dialog if changes pending
			final Dialog dlg = DialogUtils.createConfirmDialog(this, null, "Discard your changes?", new ConfirmClickListener(this, 0), new ConfirmClickListener(this, 1));
			// The soft keyboard is hidden from the focused view's window before the discard dialog
			// is shown.
			View focused = this.getCurrentFocus();
			if (focused != null)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			}
			dlg.show();
		}
	}
	
	/**
	 * Rebuilds the profile from the form fields and keeps the fields the form doesn't show. An
	 * empty port becomes 0. A port like "99999999999" overflows int and throws
	 * NumberFormatException. The exception is recorded and the profile takes the other fields with
	 * port 0, which the port check refuses.
	 */
	public final void readFormIntoProfile()
	{
		// The defaults are declared outside the try so that the catch can rebuild a profile from
		// whatever had been read before the exception.
		int id = -1;
		String name = "";
		String host = "";
		int port = 0;
		String username = "";
		String password = "";
		int type = 0;
		String mac = "";
		long created = 0;
		long modified = 0;
		long connected = 0;
		long sessions = 0;
		try
		{
			// The port text is read before the other fields but parsed last, so when parsing
			// fails, name, host, username and password have already been filled in.
			EditText portEdit = findViewById(R.id.edittext_profile_port);
			String portText = portEdit.getText().toString();
			id = profile.id;
			type = profile.type;
			mac = profile.mac;
			created = profile.created;
			modified = profile.modified;
			connected = profile.lastConnectedSession;
			sessions = profile.connectSessionCount;
			name = ((EditText)findViewById(R.id.edittext_profile_name)).getText().toString();
			host = ((EditText)findViewById(R.id.edittext_profile_host)).getText().toString();
			username = ((EditText)findViewById(R.id.edittext_profile_username)).getText().toString();
			password = ((EditText)findViewById(R.id.edittext_profile_password)).getText().toString();
			if (portText.length() > 0)
			{
				// Integer.valueOf parses decimal with an optional sign: "08080" gives 8080, and
				// "-5" gives -5, which the port check refuses.
				port = Integer.valueOf(portText);
			}
			profile = new ConnectionProfile(id, name, host, port, username, password, type, mac, created, modified, connected, sessions);
		}
		catch(NullPointerException | NumberFormatException e)
		{
			ErrorLogger.logException(e, "ActivitySettingsServer", "readFormIntoProfile");
			// Only a NumberFormatException rebuilds the profile; after a NullPointerException,
			// profile keeps its previous value.
			if (e instanceof NumberFormatException)
				profile = new ConnectionProfile(id, name, host, port, username, password, type, mac, created, modified, connected, sessions);
		}
	}
}
