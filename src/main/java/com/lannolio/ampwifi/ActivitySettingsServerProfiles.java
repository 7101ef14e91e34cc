/*
 * Hosts the screen that holds the list of server profiles, using its layout with a toolbar as the
 * action bar and an up button. The menu gives three actions: up finishes the screen, and
 * troubleshoot and help each open a help page through App.launchHelp, with help pointing to the
 * page about server profiles rather than a single profile. Any other menu item falls through with
 * no action.
 */
package com.lannolio.ampwifi;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySettingsServerProfiles extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_server_profiles);

        // Use the toolbar as the action bar and show the up button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.activity_title_server_profiles));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menu_connectionprofile_troubleshoot:
                    App.launchHelp(this, Uri.parse(getString(R.string.uri_help_troubleshoot)));
                    break;
                case R.id.menu_connectionprofile_help:
                    // This help URI is the list-level page, unlike the single-profile screen,
                    // which uses the server profile page.
                    App.launchHelp(this, Uri.parse(getString(R.string.uri_help_serverprofiles)));
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings_server_profiles, menu);
        return true;
    }
}
