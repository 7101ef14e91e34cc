/*
 * Receives servers found by discovery and acts according to kind, which the chosen constructor
 * sets. For kind 0, built from the first-launch activity, each server is stored in the shared
 * settings. For kind 1, built from the discovery fragment, the fragment's list, empty view and
 * description are refreshed. The target field holds the owner, and each branch casts it back to
 * its own type.
 */
package app.ui2;

import analytics.Analytics;
import profiles.ConnectionProfile;
import app.settings.Settings2;
import com.lannolio.ampwifi.ActivityFirstLaunch;
import com.lannolio.ampwifi.ServerDiscoveryFragment;
import com.lannolio.ampwifi.ServerDiscoveryReceiver;

import java.util.Vector;

    /**
     * Handles servers found by discovery
     */
public final class CallbackAdapter implements ServerDiscoveryReceiver.ServerListener {
    public final Object target;
    public final int kind;
    @Override
    public final void onServerAdded(ConnectionProfile server, Vector bulk) {
        switch (kind) {
            case 0: {
                // The first server added becomes the current one
                boolean empty = Settings2.instance.getServers().isEmpty();
                // The id returned by addServer is written back into the profile. Emptiness is
                // checked before adding, so only a server added to an empty list becomes the
                // current one.
                int id = server.id = Settings2.instance.addServer(server);
                if (empty) {
                    Settings2.instance.setCurrentServer(id);
                }
                Analytics.logEvent("SERVER_ADD_AUTO");
                break;
            }
            // Any kind other than 0 casts target to ServerDiscoveryFragment.
            default: {
                ServerDiscoveryFragment fragment = (ServerDiscoveryFragment)target;
                fragment.serverAdapter.notifyDataSetChanged();
                fragment.updateEmptyView();
                fragment.updateDescription();
                break;
            }
        }
    }
    public CallbackAdapter(ActivityFirstLaunch target) {
        this.kind = 0;
        this.target = target;
    }
    public CallbackAdapter(ServerDiscoveryFragment target) {
        this.kind = 1;
        this.target = target;
    }
}
