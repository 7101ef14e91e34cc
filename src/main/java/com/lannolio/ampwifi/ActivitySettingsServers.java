/*
 * Hosts the server profile list screen. It loads its layout, installs the toolbar as the action
 * bar with an Up arrow, sets the title and inflates its menu.
 */
package com.lannolio.ampwifi;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivitySettingsServers extends AppCompatActivity
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings_server_profiles);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if(supportActionBar != null)
		{
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(getString(R.string.activity_title_server_profiles));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_settings_server_profiles, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item != null)
		{
			Uri url = null;
			switch (item.getItemId())
			{
			// Up simply finishes, since this screen holds no edits of its own. The troubleshoot
			// and help items open help pages through App.launchHelp.
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_connectionprofile_troubleshoot:
				url = Uri.parse(this.getString(R.string.uri_help_troubleshoot));
				App.launchHelp(this, url);
				return false;
			case R.id.menu_connectionprofile_help:
				url = Uri.parse(this.getString(R.string.uri_help_serverprofiles));
				App.launchHelp(this, url);
				return false;
			}
		}
		return false;
	}
}
