/*
 * Shows saved server profiles and servers announced on the local network as a preference list, and
 * lets the user add, activate, edit or delete them. The constructor creates a discovery receiver,
 * which is registered in onCreate; it appends each announced server to discoveredProfiles and
 * rebuilds the list through refreshProfiles. onResume starts the discovery service and onPause
 * stops it, so discovery runs only between those two calls. refreshProfiles compares each saved
 * profile's id with the id held in shared preferences to place it in the active or the inactive
 * category, and lists discovered servers that are not already saved in a third category. Tapping a
 * discovered row saves it, tapping the active row opens the editor, and tapping any other row
 * activates it.
 */
package com.lannolio.ampwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import app.ui2.DialogUtils;
import app.ui2.ProfileDeleteListener;
import profiles.ConnectionProfile;
import app.settings.Settings2;
import app.converter.ProfileStore;

import java.util.Iterator;
import java.util.Vector;

public class FragmentSettingsServerProfiles
	extends PreferenceFragment
{
	public final static int INITIAL_ORDER = 0;
	
	/**
	 * Attached to the floating button in onCreateView; starts the profile editor activity with no
	 * profile data in the intent, unlike openProfileEditor.
	 */
	public class AddProfileClickListener
		implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Context context = getActivity();
			Intent intent = new Intent(context, ActivitySettingsServerProfile.class);
			
			context.startActivity(intent);
		}
	};
	
	
	/**
	 * Forwards a long press on a list row to that row's ServerProfilePreference, which shows the
	 * action menu. Only profile rows whose key is not "-1" and whose adapter position is above 1
	 * are handled; returning false leaves the press unconsumed.
	 */
	public class ProfileLongClickListener
		implements ListView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			Preference pref = null;
			boolean handled = false;

			ListAdapter adapter = ((ListView) parent).getAdapter();
			
			// Adapter items are the Preference objects of the whole screen, category headers
			// included, which is why the type check below is needed.
			pref = (Preference) adapter.getItem(position);
			
			if ((pref != null) && (pref instanceof ServerProfilePreference))
			{
				if (pref.hasKey() == true)
				{
					if (position > 1)
					{
						ServerProfilePreference profilePref = (ServerProfilePreference)pref;
						
						profilePref.onLongClick(view);
						
						handled = true;
					}
				}
			}
			
			return handled;
		}
	}
	

	/**
	 * One list row bound to a ConnectionProfile; its key is the profile id as text, and it shows
	 * and answers the Activate/Edit/Delete dialog itself.
	 */
	public class ServerProfilePreference
		extends Preference
		implements View.OnLongClickListener, DialogInterface.OnClickListener
	{
		public ConnectionProfile profile;
		
		public ServerProfilePreference(Context context, ConnectionProfile itemProfile)
		{
			super(context);
			
			profile = null;
			
			View view = getView(null, null);
			if (view != null)
			{
				view.setLongClickable(true);
				
				view.setOnLongClickListener(this);
			}
			
			// The key is the id as a string, so a discovered profile that is not yet saved gets
			// the key "-1", which hasKey reports as no key.
			if (itemProfile != null)
			{
				profile = itemProfile;
				setKey(Integer.toString(itemProfile.id));
				setTitle(itemProfile.name);
				setPersistent(false);
			}
		}

		/**
		 * Returning false for unsaved rows makes ProfileLongClickListener ignore them.
		 */
		@Override
		public boolean hasKey()
		{
			return !TextUtils.equals(getKey(), "-1");		// a not yet saved profile has the id -1
		}
		
		@Override
		public boolean onLongClick(View v)
		{
			boolean result = false;
			AlertDialog.Builder alertActions = new AlertDialog.Builder(getActivity());
		    
			alertActions.setTitle(profile.name);
			// The item order in this array resource has to match the which values handled in
			// onClick below.
			alertActions.setItems(R.array.PrefProfileActions, this);
			alertActions.setCancelable(true);
			alertActions.show();
			
			result = true;
	        
			return result;
		}
		
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Any index other than 0, 1 or 2 does nothing.
			switch (which)
			{
			case 0:		// Activate
				activateProfile(profile);
				break;
				
			case 1:		// Edit
				openProfileEditor(profile);
				break;
				
			case 2:		// Delete
				if (profile != null)
				{
					// The same listener is given as both button handlers of the confirmation
					// dialog.
					ProfileDeleteListener listener = new ProfileDeleteListener(FragmentSettingsServerProfiles.this, profile);
					String title = getString(R.string.dlg_profiledetails_confirmation_title);
					String message = String.format("%s\n%s:%s\n\n", profile.name, profile.host, profile.port);
					
					message += getString(R.string.dlg_profiledetails_confirmation_text);
					
					AlertDialog alertActions = DialogUtils.createConfirmDialog(getActivity(), title, message, listener, listener);
					
					alertActions.show();
				}
				break;
			}
		}
	};
	
	
	/**
	 * The receiver and its listener are created here, before onCreate registers the receiver. Each
	 * announced server is appended to discoveredProfiles, and refreshProfiles later hides those
	 * equal to a saved profile.
	 */
	public FragmentSettingsServerProfiles()
	{
		super();
		
		discoveredProfiles = new Vector<ConnectionProfile>();
		discoveryReceiver = new ServerDiscoveryReceiver();
		
		discoveryReceiver.listeners.add(
			new ServerDiscoveryReceiver.ServerListener()
			{
				@Override
				public void onServerAdded(ConnectionProfile serverProfile, Vector<ConnectionProfile> allProfiles)
				{
					discoveredProfiles.add(serverProfile);
					refreshProfiles();
				}
			}
		);
	}
	


	/**
	 * When no profile is active, activates the first profile loaded from the store; with no store
	 * or an empty result nothing changes.
	 */
	public void activateDefaultProfile()
	{
		Vector<ConnectionProfile> profiles = null;
		Settings2 settings = Settings2.instance;
		
		if (settings.getActiveProfile() == null)		// no active profile set, so activate the top one in the list
		{
			App app = App.instance;
			ProfileStore profileStore = app.databaseHelper;
			
			if (profileStore != null)
			{
				profiles = profileStore.loadAllProfiles();
				
				if (!profiles.isEmpty())
				{
					activateProfile(profiles.firstElement());		// populate active profile with topmost item
				}
			}
		}
	}
	
	
	/**
	 * Passes each field of the profile to the editor through newIntent; profile must not be null.
	 */
	public void openProfileEditor(ConnectionProfile profile)
	{
		Context context = getActivity();
		Intent intent = ActivitySettingsServerProfile.newIntent(context, profile.id, profile.name, profile.host, profile.port
												, profile.username, profile.password, profile.type, profile.mac
												, profile.created, profile.modified, profile.lastConnectedSession, profile.connectSessionCount);
		
		context.startActivity(intent);
	}
	
	
	/**
	 * The add entry opens an empty editor; a profile row acts according to its state. Any other
	 * preference returns false.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		boolean handled = false;
		Settings2 settings = Settings2.instance;
		
		if (preference.getKey().compareTo(getString(R.string.pref_key_addprofile)) == 0)
		{
			Context context = getActivity();
			Intent intent = new Intent(context, ActivitySettingsServerProfile.class);
			
			context.startActivity(intent);
			handled = true;
		}
		else if (preference instanceof ServerProfilePreference)
		{
			ServerProfilePreference pref = (ServerProfilePreference) preference;
			
			// A discovered row is saved and given the id saveProfile returns, then taken out of
			// discoveredProfiles; the rebuild shows it among the saved profiles.
			if (pref.profile.id == -1)		// no profile id yet, so the discovered profile is saved
			{
				pref.profile.id = settings.saveProfile(pref.profile);
				
				discoveredProfiles.remove(pref.profile);
				
				refreshProfiles();
				
				Analytics.logEvent("SERVER_ADD_DISCOVERED");
			}
			else if (getConnectionProfileId() == pref.profile.id)
			{
				openProfileEditor(pref.profile);
			}
			else
			{
				activateProfile(pref.profile);
			}
			
			handled = true;
		}
		
		return handled;
	}
	
	
	/**
	 * Stores the new active id, stops the phone-state service through App, and rebuilds the list
	 * so the profile moves to the active category; null is ignored.
	 */
	public void activateProfile(ConnectionProfile newProfile)
	{
		if (newProfile != null)
		{
			Settings2 settings = Settings2.instance;
			
			settings.setActiveProfile(newProfile.id);
			
			App app = App.instance;
			app.stopServicePhoneState();
			refreshProfiles();
		}
	}
	

	/**
	 * Reads the active profile id from the default shared preferences; the fallback is a string
	 * resource parsed with parseInt, so it must hold a valid integer.
	 */
	public int getConnectionProfileId()
	{
		String pref_key = getString(R.string.pref_key_connectionprofile);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String def_value = getString(R.string.pref_default_connectionprofile);
		return prefs.getInt(pref_key, Integer.parseInt(def_value));
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout must contain a ListView with android.R.id.list, which PreferenceFragment
		// fills with the preferences, and a view with id fab.
		View view = inflater.inflate(R.layout.fragment_settings_server_profiles, container, false);
		AdapterView.OnItemLongClickListener listener = new ProfileLongClickListener();
		ListView listView = view.findViewById(android.R.id.list);
		
		listView.setOnItemLongClickListener(listener);
		
		View fab = view.findViewById(R.id.fab);
		View.OnClickListener clickListener = new AddProfileClickListener();
		
		fab.setOnClickListener(clickListener);
		
		return view;
	}
	

	@Override
	public void onPause()
	{
		// Stops discovery when the screen leaves the foreground; onResume starts it again.
		Context parent = getActivity();
		Intent intent = new Intent(getActivity(), ServiceDiscovery.class);
		
		parent.stopService(intent);
		
		super.onPause();
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
		
		Context parent = getActivity();
		Intent intent = new Intent(getActivity(), ServiceDiscovery.class);
		
		activateDefaultProfile();		// safety all in case of no active profile set
		refreshProfiles();
		
		// A start while the discovery thread is still alive does not create a second thread, so
		// calling this on each resume is harmless.
		parent.startService(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The action string must equal the one ServiceDiscovery.broadcastServerFound sends; the
		// receiver stays registered until onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(discoveryReceiver,
			new IntentFilter("com.lannolio.ampwifi.intent.action.SERVER_DISCOVERED"));
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(discoveryReceiver);
	}


    /**
     * Rebuilds the whole screen on every call: it clears it, inflates settings_profiles again, and
     * refills the categories declared there. Every activation, save and discovery reaches the UI
     * through this call.
     */
    public final void refreshProfiles()
    {
		String categoryKey;
    	PreferenceScreen screen = getPreferenceScreen();
    	
    	// Clear the preference screen
    	if (screen !=null)
    	{
    		screen.removeAll();
    	}

    	// Inflating again after removeAll brings back category headers that an earlier call
    	// removed because they were empty.
    	addPreferencesFromResource(R.xml.settings_profiles);
    	
		Settings2 settings = Settings2.instance;
		Vector<ConnectionProfile> allProfiles = settings.getProfiles();
		
		// Add profiles
		if (allProfiles != null)
		{
			categoryKey = getString(R.string.pref_key_category_activeprofile);
			
			String inactiveProfilesKey = getString(R.string.pref_key_category_inactiveprofiles);
			int activeProfileId = getConnectionProfileId();
			PreferenceCategory cat_active = (PreferenceCategory) getPreferenceScreen().findPreference(categoryKey);
			PreferenceCategory cat_inactive = (PreferenceCategory) getPreferenceScreen().findPreference(inactiveProfilesKey);
			
			int order = 1;			// initial order for items in the list, with the active profile always before
			Iterator<ConnectionProfile> iter = allProfiles.iterator();
			
			cat_active.removeAll();
			cat_inactive.removeAll();
			
			while (iter.hasNext())
			{
				ConnectionProfile profile = iter.next();
				ServerProfilePreference profilePref = new ServerProfilePreference(getActivity(), profile);
				
				profilePref.setSummary(profile.host);
				profilePref.setPersistent(false);
				// With active id 3 and saved ids 1, 3, 5, profile 3 goes to the active category,
				// and 1 and 5 get orders 1 and 2 in the inactive one.
				if (profile.id == activeProfileId)
				{
					cat_active.addPreference(profilePref);
				}
				else
				{
					profilePref.setOrder(order++);
					cat_inactive.addPreference(profilePref);
				}
			}
			
			screen = getPreferenceScreen();
			if (screen != null)
			{
				if (cat_active.getPreferenceCount() == 0)		// prevent display of an empty active header
				{
					screen.removePreference(cat_active);
				}
				
				if (cat_inactive.getPreferenceCount() == 0)		// prevent display of an empty inactive header
				{
					screen.removePreference(cat_inactive);
				}
			}
		}
		
		// Add discovered profiles
		if (discoveredProfiles != null)
		{
			categoryKey = getString(R.string.pref_key_category_discoveredprofiles);
			
			PreferenceCategory cat_discovered = (PreferenceCategory) getPreferenceScreen().findPreference(categoryKey);
			
			// Discovered rows are numbered from 0 in the order they arrived.
			int order = 0;
			Iterator<ConnectionProfile> iterAdditional = discoveredProfiles.iterator();
			
			while (iterAdditional.hasNext())
			{
				ConnectionProfile discoveredProfile = iterAdditional.next();
				
				// Vector.contains compares with ConnectionProfile.equals, so a discovered server
				// is hidden once an equal saved profile exists.
				if (allProfiles.contains(discoveredProfile) == false)		// if server is not already added as a saved profile
				{
					ServerProfilePreference profilePref = new ServerProfilePreference(getActivity(), discoveredProfile);
					
					profilePref.setSummary(discoveredProfile.host);
					profilePref.setPersistent(false);
					profilePref.setOrder(order++);
					cat_discovered.addPreference(profilePref);
				}
			}
			
			if (cat_discovered.getPreferenceCount() == 0)		// prevent display of an empty discovered header
			{
				screen.removePreference(cat_discovered);
			}
		}
    }
    
    

	/**
	 * Announced servers the user has not saved yet; an entry is removed when its row is tapped and
	 * saved.
	 */
	public Vector<ConnectionProfile> discoveredProfiles;
	/**
	 * Receives SERVER_DISCOVERED broadcasts; created in the constructor and registered from
	 * onCreate to onDestroy.
	 */
	public ServerDiscoveryReceiver discoveryReceiver;

}
