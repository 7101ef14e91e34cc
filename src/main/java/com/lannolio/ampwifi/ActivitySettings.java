/*
 * Hosts the app's preference screens. The activity builds its header list from an XML resource,
 * admits only its nine nested fragment classes, and handles the clear-search-history click that
 * two fragments forward to it. Each fragment inflates its own XML screen. Fragments with live
 * summaries register a SharedPreferences listener in onResume and remove it in onPause, so
 * summaries refresh only while the screen is visible. The misc screen links the pause-on-call
 * checkbox to the phone-state permission and service, and opens a folder chooser through static
 * DialogManager fields whose select and cancel callbacks return to that fragment.
 */
package com.lannolio.ampwifi;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.lannolio.ampwifi.settings.ListViewPreference;
import com.lannolio.colorschemelistpreference.ColorSchemeListPreference;

import java.util.HashMap;
import java.util.List;

import analytics.Analytics;
import app.dialog.DefaultCancelListener;
import app.dialog.DefaultDismissListener;
import app.dialog.DefaultSelectListener;
import app.dialog.DialogManager;
import app.model.StorageChooserConfig;
import chooserdialog.StorageFolderDialogFragment;
import chooserlaunch.StorageChooserLauncher;
import logging.ErrorLogger;
import androidx.core.content.ContextCompat;
import app.permissions.PermissionCompat;
import app.settings.Settings2;
import profiles.ConnectionProfile;
import app.ui2.DialogUtils;

public class ActivitySettings extends PreferenceActivity {
	
	// ActivitySettings
	
	public PreferenceChangeListener changeListener = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		// getActionBar returns null when the window has no action bar; the resulting
		// NullPointerException is caught and logged, so the screen still opens, just without an Up
		// arrow.
		try {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException ex){
			ErrorLogger.log(ex.getMessage(), "ActivitySettings", "initActionBar", -1);
		}
		
		// Built here but registered only between onResume and onPause. Keeping it in a field keeps
		// it reachable, since SharedPreferences does not hold its listeners strongly.
		changeListener = new PreferenceChangeListener();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean consumed = false;
		
		if (item != null) {
			switch(item.getItemId()) {
			case android.R.id.home:
				// Up is turned into a full Back key press, down then up, so it leaves the screen
				// the same way the hardware Back key does.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,   KeyEvent.KEYCODE_BACK));
				break;
			}
		}
		
		// consumed is never set in this method, so false is returned on every path, including
		// after Up was handled.
		return consumed;
	}
	
	
	//
	// Single "clear search history" button clicked
	//
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		boolean consumed = false;
		
		// A click on a preference without a key returns false and never reaches the superclass.
		if (preference != null && preference.getKey() != null) {
			if (TextUtils.equals(preference.getKey(), this.getString(R.string.pref_key_searchclearhistory)) == true) {
				
				// The authority and mode passed here must match those of the app's search
				// suggestions provider, or clearHistory would not reach the stored queries.
				SearchRecentSuggestions suggestions =
						new SearchRecentSuggestions
						(this,
								"com.lannolio.ampwifi.ProviderSearchHistory",
								1
								);
				suggestions.clearHistory();
				Toast.makeText(this, getResources().getString(R.string.toast_searchclearhistory), Toast.LENGTH_SHORT).show();
				
				// Marking the click consumed keeps the superclass from handling this row as well.
				consumed = true;
				
			} else {
				// Every other key gets the default handling, such as opening a nested screen.
				consumed = super.onPreferenceTreeClick(preferenceScreen, preference);
			}
		}
		
		return consumed;
	}
	
	
	//
	// Validate fragment classes
	//
	
	@Override
	public boolean isValidFragment(String fragmentName) {
		
		// Only these nine fragment classes may be loaded by name. Any other name, including null,
		// falls through to false, so the framework refuses to show it.
		if (TextUtils.equals(SettingsFragmentCommunications.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentMisc.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentPlaylist.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentLibrary.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentSearch.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentNexus.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentSystemSettings.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentDocumentation.class.getName(), fragmentName) == true)
			return true;
		if (TextUtils.equals(SettingsFragmentLinks.class.getName(), fragmentName) == true)
			return true;
		
		return false;
	}
	
	
	//
	// Headers
	//
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		// The header list, and so the first-level entries that open each fragment, comes entirely
		// from this resource.
		loadHeadersFromResource(R.xml.settings_headers, target);
	}
	
	
	//
	// Preference change listener
	//
	
	public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			findPreference(key);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Paired with the registration in onResume, so the listener receives changes only while
		// the activity is in the foreground.
		PreferenceManager.getDefaultSharedPreferences(this)
			.unregisterOnSharedPreferenceChangeListener(changeListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		PreferenceManager.getDefaultSharedPreferences(this)
			.registerOnSharedPreferenceChangeListener(changeListener);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Logged on every start, so coming back to this screen from another app counts as a new
	    // view.
	    Analytics.logEvent("VIEW_SETTINGS");
	}

	
	// ---------------------------------------------------------------------------
	//
	// Misc settings screen
	//
	// ---------------------------------------------------------------------------
	
	public static class SettingsFragmentMisc extends PreferenceFragment implements DialogManager.SelectListener, DialogManager.CancelListener {
		
		// SettingsFragmentMisc
		
		public MiscChangeListener changeListener = null;
		/**
		 * Bound in onCreate and cleared in onDestroy. The summary updater checks for null, so
		 * callbacks arriving after destruction do nothing.
		 */
		public ListViewPreference downloadDestinationPref = null;
		public Preference orientationPref = null;
		/**
		 * Lets the permission callback tell a storage result apart from the phone-state request,
		 * which uses code 1.
		 */
		public static final int REQUEST_CODE_DOWNLOAD_DESTINATION = 0;
		public String customPathTitle;
		/**
		 * Download destination value to put back if the chooser is cancelled or storage permission
		 * is denied. Null means nothing is pending; on denial the default destination is used
		 * instead.
		 */
		public String pendingDownloadPath = null;


		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The XML must be inflated before the findPreference lookups below, which would
			// otherwise find nothing.
			addPreferencesFromResource(R.xml.settings_misc);
			
			downloadDestinationPref = (ListViewPreference) findPreference(getString(R.string.pref_key_downloaddestination));
			orientationPref = findPreference(getString(R.string.pref_key_orientation));
			changeListener = new MiscChangeListener();
			
			customPathTitle = getString(R.string.pref_title_downloaddestination_custom);
			
			// Remove "Background media volume" below Lollipop
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Preference pref = findPreference(getString(R.string.pref_key_backgroundmediavolume));
				getPreferenceScreen().removePreference(pref);
			}
			
			// Remove "playback suspended" notification option on Oreo and later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Preference mNotificationsPreference = findPreference(getString(R.string.pref_key_shownotification_playbacksuspended));
				getPreferenceScreen().removePreference(mNotificationsPreference);
			}

			// Clicks on the download destination row go to a dedicated listener that is given this
			// fragment.
			downloadDestinationPref.setOnPreferenceClickListener(
				new DownloadDestinationClickListener(this)
			);
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			
			boolean consumed = false;
			
			// Only the pause-on-call key is handled here; every other click returns false without
			// calling the superclass. The checkbox has already toggled when this runs, so
			// isChecked gives the new state.
			if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_pauseoncall)) == true) {
				boolean checked = ((CheckBoxPreference)(preference)).isChecked();
				if (checked == true) {
					// Enabling needs READ_PHONE_STATE. Without it, a request with code 1 is made
					// and the service starts only in onRequestPermissionsResult; with it, the
					// phone-state service starts at once.
					if (ContextCompat.checkSelfPermission(App.instance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						String[] permissions = { Manifest.permission.READ_PHONE_STATE };
						PermissionCompat.IMPL.requestPermissions(SettingsFragmentMisc.this, permissions, 1);
					}
					else {
						App.instance.startServicePhoneState(false, false);
					}
				} else {
					// Unchecking stops the service whether or not the permission is held.
					App.instance.stopServicePhoneState();
				}
				
				consumed = true;
			}
			
			return consumed;
		}
		
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
			
			// Code 1 is the phone-state request made in onPreferenceTreeClick.
			if (requestCode == 1) {
				
				String event = "";
				
				// An empty result array, as when the request is interrupted, is treated the same
				// as a denial.
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					event = "READ_PHONE_STATE_APPROVED";
					App.instance.startServicePhoneState(false, false);
				} else {
					((CheckBoxPreference)findPreference(getString(R.string.pref_key_pauseoncall))).setChecked(false);
					Settings2.instance.setPauseOnCall(Settings2.PauseValue.CALLS_DISABLED);
					event = "READ_PHONE_STATE_DENIED";
				}
				
				// event always holds one of the two names by this point, so exactly one analytics
				// event is logged per phone-state result.
				Analytics.logEvent(event);
			}
			
			else if (requestCode == REQUEST_CODE_DOWNLOAD_DESTINATION) {
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					
					// With storage permission granted, the chooser opens right away as the
					// continuation of the request.
					showStorageChooser();
					
				} else {
					// On denial the pending value is restored. For example, with
					// pendingDownloadPath null the row is set to the
					// pref_default_downloaddestination string and a long toast explains why.
					String value = pendingDownloadPath;
					if (value == null) value = getString(R.string.pref_default_downloaddestination);
					downloadDestinationPref.setValue(value);
					Toast.makeText(getActivity(), getString(R.string.toast_downloaddestination_permissiondenied), Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(changeListener);
			
			// Errors from Settings2 while building summaries are logged rather than thrown, so
			// resuming the screen does not fail.
			try {
				updateDownloadDestinationSummary();
				updateOrientationSummary();
				
			} catch (Exception ex) {
				ErrorLogger.log(ex.getMessage(), "ActivitySettings.SettingsFragmentMisc", "onResume", -1);
			}
		}
		
		@Override
		public void onCancel() {
			// Cancelling the chooser puts the pending value back and clears it, so a second cancel
			// changes nothing. With nothing pending, cancel has no effect.
			if (pendingDownloadPath != null) {
				downloadDestinationPref.setValue(pendingDownloadPath);
				updateDownloadDestinationSummary();
				pendingDownloadPath = null;
			}
		}
		
		@Override
		public void onSelect(String path) {
			// The chosen folder is stored under the separate custom-path key, not the destination
			// key. The summary is then refreshed at once from Settings2.
			getPreferenceManager()
					.getSharedPreferences()
						.edit()
							.putString(getString(R.string.pref_key_downloadcustompath), path)
						.apply();
			updateDownloadDestinationSummary();
		}

		@Override
		public void onDestroy() {
			// Dropping the references makes the null checks in the summary updaters skip any later
			// calls.
			downloadDestinationPref = null;
			orientationPref = null;
			super.onDestroy();
		}

		@Override
		public void onPause() {
			// Unregistered before super.onPause, mirroring the registration in onResume.
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(changeListener);

			super.onPause();
		}


		//
		// User methods
		//
		
		public final void updateDownloadDestinationSummary() {
			if (downloadDestinationPref != null) {
				// The summary shows the string Settings2 reports as the destination, which can
				// differ from the list entry label.
				downloadDestinationPref.setSummary(Settings2.instance.getDownloadDestination());
			}
		}
		
		public final void updateOrientationSummary() {
			if (orientationPref != null) {
				// 1 maps to automatic, 2 to landscape and 3 to portrait. Any other value leaves
				// the previous summary in place.
				int orientation = Settings2.instance.getScreenOrientation();
				if (orientation == 1) {
					orientationPref.setSummary(R.string.pref_summary_orientation_auto);
				} else if (orientation == 2) {
					orientationPref.setSummary(R.string.pref_summary_orientation_landscape);
				} else if (orientation == 3) {
					orientationPref.setSummary(R.string.pref_summary_orientation_portrait);
				}
			}
		}
		
		public final void showStorageChooser() {

			// The config asks for folders only, with create-folder, search and root shown, hidden
			// files off, and single selection.
			StorageChooserConfig config = new StorageChooserConfig();

			Activity activity = getActivity();
			config.fragmentManager = getFragmentManager();
			config.showHidden = false;
			config.showCreateFolder = true;
			config.selectFiles = false;
			config.showSearch = true;
			config.showRoot = true;
			config.allowOverwrite = false;
			config.useExternalRoot = false;
			config.useCustomPath = false;
			config.useInitialPath = false;
			config.filter = null;
			config.mode = 0;
			config.scale = 2.0f;
			config.multiSelect = false;
			config.readOnly = false;
			config.type = "dir";
			config.colors = activity.getResources().getIntArray(R.array.default_light);

			DialogManager dialogManager = new DialogManager(activity, config);

			// These listeners are static, so every chooser shares them. Pointing them at this
			// fragment routes onSelect and onCancel back here and replaces any earlier listener.
			DialogManager.selectListener = this;
			DialogManager.cancelListener = this;

			// The dialog is also kept in a static field and uses DialogTheme.
			DialogManager.dialog = new Dialog(dialogManager.activity, R.style.DialogTheme);

			// Fall back to default listeners where none are set
			if (DialogManager.selectListener == null) {
				DialogManager.selectListener = new DefaultSelectListener(dialogManager);
			}
			if (DialogManager.cancelListener == null) {
				DialogManager.cancelListener = new DefaultCancelListener(dialogManager);
			}
			// The select and cancel listeners were assigned just above; only the dismiss listener
			// can still be unset and fall back to the default.
			if (DialogManager.dismissListener == null) {
				DialogManager.dismissListener = new DefaultDismissListener(dialogManager);
			}

			// DialogManager.config, not the local config, decides how the chooser launches. A set
			// initial path wins, then the external storage root if requested; otherwise a folder
			// dialog fragment is shown with the tag storagechooser_dialog.
			StorageChooserConfig activeConfig = DialogManager.config;
			if (activeConfig.useInitialPath) {
				String initialPath = DialogManager.initialPath;
				if (initialPath != null) {
					StorageChooserLauncher.launch(initialPath, activeConfig);
					return;
				}
			}

			if (activeConfig.useExternalRoot) {
				StorageChooserLauncher.launch(Environment.getExternalStorageDirectory().getAbsolutePath(), DialogManager.config);
			} else {
				new StorageFolderDialogFragment().show(DialogManager.config.fragmentManager, "storagechooser_dialog");
			}
		}


		//
		// Preference change listener
		//

		public class MiscChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
			@Override
			public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
				// The looked-up preference is only used in the pause-on-call branch.
				final Preference preference = findPreference(key);

				if (key.compareTo(getString(R.string.pref_key_pauseoncall)) == 0) {
					// The default comes from a string resource parsed by Boolean.valueOf, which
					// gives true only for "true" in any letter case. The stored value is pushed
					// into the checkbox, so a change written outside this screen shows up.
					boolean pauseOnCall = sharedPreferences.getBoolean(
						key, Boolean.valueOf(getString(R.string.pref_default_pauseoncall))
					);

					((CheckBoxPreference) preference).setChecked(pauseOnCall);
				}

				else if (key.compareTo(getString(R.string.pref_key_downloaddestination)) == 0) {
					// Any change to the destination key refreshes the summary, including the
					// restores done after a cancel or denial.
					updateDownloadDestinationSummary();
				}

				else if (TextUtils.equals(key, getString(R.string.pref_key_orientation)) == true) {
					updateOrientationSummary();
				}
			}
		}
	}
	
	
	// ---------------------------------------------------------------------------
	//
	// Communications settings screen
	//
	// ---------------------------------------------------------------------------

	public static class SettingsFragmentCommunications extends PreferenceFragment {


		// SettingsFragmentCommunications

		public Dialog mobileDataWarningDialog = null;

		/**
		 * Both lookups are cleared in onDestroy; the summary code checks them for null first.
		 */
		public Preference refreshIntervalPref = null;
		public Preference connectionProfilePref = null;

		public CommunicationsChangeListener changeListener = null;

		public static final int UNUSED_REFRESH_CODE = 0;


	    //
	    // Lifecycle
	    //
	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_communications);
			
			changeListener = new CommunicationsChangeListener();
			
			// Looked up once after inflation and reused by onResume and the change listener.
			connectionProfilePref = findPreference(getString(R.string.pref_key_screen_connectionprofile));
			refreshIntervalPref = findPreference(getString(R.string.pref_key_refreshinteval));
		}
		

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			
			boolean consumed = false;
			
			// Display a warning if user has enabled mobile data transfer

			if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_allowmobiledata))) {

				// Unchecking the box, or clicking any other row, returns false. Only turning
				// mobile data on shows the warning and consumes the click.
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				if (pref.isChecked() == true) {
					Dialog dlg = DialogUtils.createInfoDialog(
							getActivity(),
							getString(R.string.dlg_warning_title),
							getString(R.string.dlg_mobiledatawarning_text),
							android.R.drawable.ic_dialog_info);

					WarningDialogListener listener
						= new WarningDialogListener();
					// Any earlier warning is dismissed before the new one replaces it, so at most
					// one warning is open and referenced.
					if (mobileDataWarningDialog != null) {
						mobileDataWarningDialog.dismiss();
					}
					mobileDataWarningDialog = dlg;
					// Both cancel and dismiss clear the field, so once the dialog closes, onStop
					// has nothing left to dismiss.
					dlg.setOnCancelListener(listener);
					dlg.setOnDismissListener(listener);
					dlg.show();

					consumed = true;
				}
			}
			
			return consumed;
		}
		
		@Override
		public void onResume() {
			
			super.onResume();
			
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(changeListener);
			
			try {
				
				if (connectionProfilePref != null) {

					// Shows the active profile's name if there is one, otherwise the generic
					// summary.
					ConnectionProfile activeProfile = Settings2.instance.getActiveProfile();

					if (activeProfile != null) {
						connectionProfilePref.setSummary(activeProfile.name);
					} else {
						connectionProfilePref.setSummary(R.string.pref_summary_screen_connectionprofile);
					}
				}

				updateRefreshIntervalSummary();
				
			} catch (Exception ex) {
				// A failure here only leaves the summaries as they were; the screen still resumes.
				ErrorLogger.log(ex.getMessage(), "ActivitySettings.SettingsFragmentCommunications", "onResume", -1);
			}
		}

		@Override
		public void onStop() {
			// Dismiss any open warning dialog
			if (mobileDataWarningDialog != null) {
				// Dismissing on stop keeps the dialog from outliving the visible screen; the
				// listener then clears the field.
				mobileDataWarningDialog.dismiss();
			}
			super.onStop();
		}

		@Override
		public void onDestroy() {
			connectionProfilePref = null;
			refreshIntervalPref = null;
			super.onDestroy();
		}

		@Override
		public void onPause() {
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(changeListener);

			super.onPause();
		}


		//
		// User methods
		//

		public final void updateRefreshIntervalSummary() {
			if (refreshIntervalPref != null) {
				String summary;
				// 0 shows the manual summary and exactly 1000 shows the one-second text. Any other
				// value is formatted as whole seconds using integer division, so 2500 shows 2 and
				// 500 shows 0.
				int milliseconds = Settings2.instance.getRefreshInterval();
				if (milliseconds == 0) {
					summary = getString(R.string.pref_summary_refreshinteval_manual);
				} else if (milliseconds != 1000) {
					summary = String.format(getString(R.string.pref_summary_refreshinteval), milliseconds / 1000);
				} else {
					summary = getString(R.string.pref_summary_refreshinteval_1s);
				}

				refreshIntervalPref.setSummary(summary);
			}
		}


		//
		// Preference change listener
		//

		public class CommunicationsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
			@Override
			public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
				findPreference(key);

				// Only the refresh interval key updates a summary here. The profile summary is
				// refreshed only in onResume.
				if (key.compareTo(getString(R.string.pref_key_refreshinteval)) == 0) {
					updateRefreshIntervalSummary();
				}
			}
		}
		
		public class WarningDialogListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
		{
			@Override
			public void onCancel(DialogInterface dialog) {
				mobileDataWarningDialog = null;
			}
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mobileDataWarningDialog = null;
			}
		}
	}
	

	// ---------------------------------------------------------------------------
	//
	// Playlist settings screen
	//
	// ---------------------------------------------------------------------------
	
	public static class SettingsFragmentPlaylist extends PreferenceFragment {
		
		// SettingsFragmentPlaylist
		
		public PlaylistChangeListener changeListener = null;
		

		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_playlist);
			changeListener = new PlaylistChangeListener();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Registration comes first so that later changes are caught. Calling the listener once
			// by hand for the item height key then matches the summary and the filename checkbox
			// to the stored value as soon as the screen appears.
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(changeListener);
			changeListener.onSharedPreferenceChanged(
					PreferenceManager.getDefaultSharedPreferences(getActivity()),
					getString(R.string.pref_key_playlistitemheight)
					);
		}
		
		@Override
		public void onPause() {
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(changeListener);
			super.onPause();
		}
		
		
		//
		// Preference change listener
		//
		
		public final class PlaylistChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
			
			/**
			 * These are resolved when the listener is built in onCreate, so the fragment must
			 * already be attached then. They hold the list values each stored height is compared
			 * with.
			 */
			public final String smallHeightKey  = getString(R.string.pref_key_playlistitemheight_small);
			public final String mediumHeightKey = getString(R.string.pref_key_playlistitemheight_medium);
			public final String largeHeightKey  = getString(R.string.pref_key_playlistitemheight_large);
			
			@Override
			public void onSharedPreferenceChanged(
					final SharedPreferences sharedPreferences, final String key
					) {
				
				// A colour scheme change is only reported to analytics with its selected value; a
				// null value logs nothing.
				if (key.compareTo(getString(R.string.pref_key_playlistfolderindicatorcolorscheme)) == 0) {
					
					final String colorscheme = ((ColorSchemeListPreference) findPreference(key)).getValue();
					
					if (colorscheme != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("COLOR_SCHEME", colorscheme);
						Analytics.logEvent("PREF_PLAYLIST_COLORSCHEME_SELECTED", map);
					}
				}
				
				else if (key.compareTo(getString(R.string.pref_key_playlistitemheight)) == 0) {
					
					final ListPreference itemheightPref = (ListPreference) findPreference(key);
					final CheckBoxPreference displayFilenameTagPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_playlistshowfilename));
					
					if (itemheightPref != null) {
						// Values are compared ignoring case. Small height disables the
						// show-filename checkbox, while medium and large enable it. A value
						// matching none of the three leaves both the summary and the checkbox
						// untouched.
						if (itemheightPref.getValue().equalsIgnoreCase(smallHeightKey) == true) {
							itemheightPref.setSummary(getString(R.string.pref_summary_playlistitemheight_small));
							displayFilenameTagPref.setEnabled(false);
						} else if (itemheightPref.getValue().equalsIgnoreCase(mediumHeightKey) == true) {
							itemheightPref.setSummary(getString(R.string.pref_summary_playlistitemheight_medium));
							displayFilenameTagPref.setEnabled(true);
						} else if (itemheightPref.getValue().equalsIgnoreCase(largeHeightKey) == true) {
							itemheightPref.setSummary(getString(R.string.pref_summary_playlistitemheight_large));
							displayFilenameTagPref.setEnabled(true);
						}
					}
				}
			}
		}
	}
	

	// ---------------------------------------------------------------------------
	//
	// Library settings screen
	//
	// ---------------------------------------------------------------------------		

	public static class SettingsFragmentLibrary extends PreferenceFragment {
		
		// SettingsFragmentLibrary
		
		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Everything on this screen is declared in the XML and saved by the framework; no
			// listeners or summaries are managed in code.
			addPreferencesFromResource(R.xml.settings_library);
		}
	}

	
	// ---------------------------------------------------------------------------
	//
	// Search settings screen
	//
	// ---------------------------------------------------------------------------

	public static class SettingsFragmentSearch extends PreferenceFragment {
		
		// SettingsFragmentSearch
		
		public ActivitySettings activity = null;
		

		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// The host activity is captured here so clicks can reach its clear-history handler. If
			// the host is not ActivitySettings, this cast throws ClassCastException.
			activity = (ActivitySettings) getActivity();
			
			addPreferencesFromResource(R.xml.settings_search);
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			if (activity != null) {
				// Forwarded because the activity's onPreferenceTreeClick holds the clear-history
				// logic; other keys there get the activity's default handling.
				return activity.onPreferenceTreeClick(preferenceScreen, preference);
			} else {
				return false;
			}
		}
	}


	// ---------------------------------------------------------------------------
	//
	// Nexus settings screen
	//
	// ---------------------------------------------------------------------------		

	public static class SettingsFragmentNexus extends PreferenceFragment {
		
		// SettingsFragmentNexus
		
		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Inflated from XML only; this fragment handles no clicks or changes itself.
			addPreferencesFromResource(R.xml.settings_nexus);
		}
	}
	
	
	// ---------------------------------------------------------------------------
	//
	// SystemSettings
	//
	// ---------------------------------------------------------------------------	

	public static class SettingsFragmentSystemSettings extends PreferenceFragment {
		
		// SettingsFragmentSystemSettings
		
		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			// Inflated from XML only; any actions on this screen come from what the XML declares.
			addPreferencesFromResource(R.xml.settings_systemsettings);
		}
	}


	// ---------------------------------------------------------------------------
	//
	// Documentation screen
	//
	// ---------------------------------------------------------------------------		

	public static class SettingsFragmentDocumentation extends PreferenceFragment {
		
		// SettingsFragmentDocumentation
		
		public ActivitySettings activity = null;
		

		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			activity = (ActivitySettings) getActivity();
			
			addPreferencesFromResource(R.xml.settings_documentation);
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			if (activity != null) {
				// Same forwarding as the search screen. Without an activity reference, clicks
				// return false and get no handling from here.
				return activity.onPreferenceTreeClick(preferenceScreen, preference);
			} else {
				return false;
			}
		}
	}
	

	// ---------------------------------------------------------------------------
	//
	// Links screen
	//
	// ---------------------------------------------------------------------------

	public static class SettingsFragmentLinks extends PreferenceFragment {
		
		// SettingsFragmentLinks
		
		
		//
		// Lifecycle
		//
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Inflated from XML only; rows on this screen act through whatever the XML defines for
			// them.
			addPreferencesFromResource(R.xml.settings_links);
		}
	}
}
