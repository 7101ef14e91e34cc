/*
 * Preference fragment that lists the stored server profiles in an active category and an inactive
 * category, and the discovered servers that are not yet stored in a third. onCreate registers the
 * discovery receiver and onDestroy unregisters it, while the discovery service runs only between
 * onResume and onPause. refreshList rebuilds the whole screen from the XML resource each time. A
 * tap on a discovered server saves it, a tap on an inactive profile makes it active, and a tap on
 * the active profile opens the editor.
 */
package com.lannolio.ampwifi;

import app.settings.Settings2;
import analytics.Analytics;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import profiles.ConnectionProfile;

import java.util.Iterator;
import java.util.Vector;

public class FragmentSettingsServers extends FragmentSettingsServerProfiles
{
	public static final int REQUEST_CODE = 0;
	
	public FragmentSettingsServers()
	{
		super();
	}
	
	/**
	 * Used from onResume before refreshList. It picks the first server the discovery receiver has
	 * collected, but only while there is no active profile.
	 */
	public final void selectFirstDiscovered()
	{
		// If no active profile, but server(s) discovered, then select the first one
		if (Settings2.instance.getActiveProfile() == null)
		{
			ServerDiscoveryReceiver mgr = discoveryReceiver;
			if (mgr != null)
			{
				Vector<ConnectionProfile> reachable = mgr.servers;
				if (reachable.isEmpty() == false)
				{
					ConnectionProfile selected = reachable.firstElement();
					this.activateServer(selected);
				}
			}
		}
	}
	
	/**
	 * The editor is started with startActivity, not for a result, so its result is not read here;
	 * refreshList in onResume shows any changes when this screen returns.
	 */
	public final void openServerEditor(ConnectionProfile profile)
	{
		Activity parent = this.getActivity();
		Intent openEditor = ActivitySettingsServer.createIntent(parent, profile.id, profile.name, profile.host, profile.port, profile.username, profile.password, profile.type, profile.mac, profile.created, profile.modified, profile.lastConnectedSession, profile.connectSessionCount);
		parent.startActivity(openEditor);
	}
	
	/**
	 * Stores the new active id, stops the phone state service and rebuilds the list so the profile
	 * moves into the active category.
	 */
	public final void activateServer(ConnectionProfile profile)
	{
		if (profile != null)
		{
			Settings2.instance.setActiveProfile(profile.id);
			App.instance.stopServicePhoneState();
			this.refreshList();
		}
	}
	
	/**
	 * Clears the screen and inflates the resource again, because categories left empty by the last
	 * pass were removed and must exist before findPreference can return them.
	 */
	public final void refreshList()
	{
		PreferenceScreen prefs = this.getPreferenceScreen();
		if (prefs != null)
		{
			prefs.removeAll();
		}
		this.addPreferencesFromResource(R.xml.settings_profiles);
		Vector<ConnectionProfile> available = Settings2.instance.getProfiles();
		if (available != null)
		{
			String activeCategoryName = getString(R.string.pref_key_category_activeprofile);
			String inactiveCategoryName = getString(R.string.pref_key_category_inactiveprofiles);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
			// The default active id is parsed with parseInt, so unlike the editor's Integer.decode
			// it accepts only decimal text.
			int activeId = sharedPrefs.getInt(this.getString(R.string.pref_key_connectionprofile), Integer.parseInt(this.getString(R.string.pref_default_connectionprofile)));
			PreferenceCategory activeProfileCategory = (PreferenceCategory)this.getPreferenceScreen().findPreference(activeCategoryName);
			PreferenceCategory inactiveProfileCategory = (PreferenceCategory)this.getPreferenceScreen().findPreference(inactiveCategoryName);
			Iterator<ConnectionProfile> iterator = available.iterator();
			activeProfileCategory.removeAll();
			inactiveProfileCategory.removeAll();
			ServerProfilePreference profilePref = null;
			// Inactive profiles get orders from 1 upward in iteration order, while the active
			// profile gets no explicit order.
			int order = 1;
			while(iterator.hasNext())
			{
				ConnectionProfile profile = iterator.next();
				profilePref = new ServerProfilePreference(this.getActivity(), profile);
				profilePref.setSummary(profile.host);
				profilePref.setPersistent(false);
				// With stored ids 3, 5 and 7 and active id 5, profile 5 goes under active, 3 gets
				// order 1 and 7 gets order 2 under inactive.
				if (profile.id == activeId)
				{
					activeProfileCategory.addPreference(profilePref);
				}
				else
				{
					profilePref.setOrder(order);
					order++;
					inactiveProfileCategory.addPreference(profilePref);
				}
			}

			// If no preferences listed under a category, remove that category from the list
			prefs = this.getPreferenceScreen();
			// Empty categories are removed so no heading shows without entries.
			if (prefs != null)
			{
				if (activeProfileCategory.getPreferenceCount() == 0)
				{
					prefs.removePreference(activeProfileCategory);
				}
				if (inactiveProfileCategory.getPreferenceCount() == 0)
				{
					prefs.removePreference(inactiveProfileCategory);
				}
			}
		}
		
		if (this.discoveredProfiles != null)
		{
			String discoveredCategoryName = getString(R.string.pref_key_category_discoveredprofiles);
			PreferenceCategory discoveredProfileCategory = (PreferenceCategory)this.getPreferenceScreen().findPreference(discoveredCategoryName);
			Iterator<ConnectionProfile> iterator = this.discoveredProfiles.iterator();
			int order = 0;
			ServerProfilePreference profilePref = null;
			while(iterator.hasNext())
			{
				ConnectionProfile profile = iterator.next();
				// A discovered server is skipped when contains finds it among the stored profiles;
				// orders in this category start at 0.
				if (available.contains(profile) == false)
				{
					profilePref = new ServerProfilePreference(this.getActivity(), profile);
					profilePref.setSummary(profile.host);
					profilePref.setPersistent(false);
					profilePref.setOrder(order);
					order++;
					discoveredProfileCategory.addPreference(profilePref);
				}
			}
			// If no preferences listed under category, remove that category from the list
			if (discoveredProfileCategory.getPreferenceCount() == 0)
			{
				prefs.removePreference(discoveredProfileCategory);
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers the receiver here and unregisters it in onDestroy, so discovery results keep
		// arriving while the fragment is paused.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.discoveryReceiver, new IntentFilter("com.lannolio.ampwifi.intent.action.SERVER_DISCOVERED"));
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.discoveryReceiver);
	}
	
	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		boolean handled = false;
		// The add item opens the editor with no extras, so the editor starts in add mode.
		int addKeyResult = preference.getKey().compareTo(this.getString(R.string.pref_key_addprofile));
		if (addKeyResult == 0)
		{
			Activity parent = this.getActivity();
			Intent openEditor = new Intent(parent, ActivitySettingsServer.class);
			parent.startActivity(openEditor);
			handled = true;
		}
		else if (preference instanceof ServerProfilePreference)
		{
			handled = true;
			ConnectionProfile profile = ((ServerProfilePreference)preference).profile;
			// An id of -1 marks a discovered server not yet stored. It is saved, dropped from
			// discoveredProfiles and the list is rebuilt so that it reappears among the stored
			// profiles.
			if (profile.id == -1)
			{
				Settings2.instance.saveProfile(profile);
				this.discoveredProfiles.remove(profile);
				this.refreshList();
				Analytics.logEvent("server_add_discovered");
			}
			else
			{
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
				int activeId = sharedPrefs.getInt(this.getString(R.string.pref_key_connectionprofile), Integer.parseInt(this.getString(R.string.pref_default_connectionprofile)));
				// A tap on the profile that is already active opens it for editing, and any other
				// stored profile is made active instead.
				if (activeId == profile.id)
				{
					this.openServerEditor(profile);
				}
				else
				{
					this.activateServer(profile);
				}
			}
		}
		return handled;
	}
	
	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup listLayout, Bundle bundle)
	{
		View contentView = layoutInflater.inflate(R.layout.fragment_settings_server_profiles, listLayout, false);
		ListView lvProfiles = contentView.findViewById(android.R.id.list);
		// Long presses on list rows and the floating add button each get their own listener.
		lvProfiles.setOnItemLongClickListener(new ProfileLongClickListener());
		View fabAdd = contentView.findViewById(R.id.fab);
		fabAdd.setOnClickListener(new AddProfileClickListener());
		return contentView;
	}
	
	@Override
	public final void onPause()
	{
		// Stop discovery service when not active.
		Intent serviceDiscovery = new Intent(this.getActivity(), ServiceDiscovery.class);
		// Discovery is stopped whenever the fragment leaves the foreground and started again in
		// onResume.
		this.getActivity().stopService(serviceDiscovery);
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		// Runs before refreshList, so a server chosen here already appears under the active
		// category when the list is built.
		this.selectFirstDiscovered();
		this.refreshList();
		// Start the discovery service when activity comes foreground.
		Intent discoveryService = new Intent(this.getActivity(), ServiceDiscovery.class);
		this.getActivity().startService(discoveryService);
	}
}
