/*
 * Builds the title and host:port endpoint text for one connection profile card. The profile is
 * resolved once, at construction, either from the store by id or from the active profile.
 */
package com.lannolio.ampwifi.nexus;

import android.app.Application;

import androidx.lifecycle.LifecycleObserver;

import com.lannolio.ampwifi.BR;
import profiles.ConnectionProfile;
import app.converter.ProfileStore;
import app.settings.Settings2;
import viewmodel.ObservableViewModel;

public class ViewModelNexusConnection extends ObservableViewModel implements LifecycleObserver {

    public ConnectionProfile connection = null;
    public String title;
    public String endpoint;
    public int cardBackgroundColor = 0;
    public ViewModelNexusConnection(Application application, int profileId, int cardBackgroundColor) {
        super(application);

        Settings2 settings = Settings2.instance;
        this.connection = null;
        // A negative id, a missing store or an empty slot falls back to the active profile.
        if (profileId >= 0) {
            ProfileStore store = settings.profileStore;
            if (store != null) {
                this.connection = store.get(profileId);
            }
        }
        // getActiveProfile must return a profile, since the lines below read its name, host and
        // port directly.
        if(this.connection == null) this.connection = Settings2.instance.getActiveProfile();
        this.cardBackgroundColor = cardBackgroundColor;
        this.title = this.connection.name;
        notifyPropertyChanged(BR.title);
        // Example: host h with port 8080 gives "h:8080".
        this.endpoint = this.connection.host + ":" + Integer.toString(this.connection.port);
        notifyPropertyChanged(BR.endpoint);
    }
}
