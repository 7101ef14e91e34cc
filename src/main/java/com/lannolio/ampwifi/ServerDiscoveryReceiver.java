/*
 * Holds the list of known servers, seeded from the stored profiles, and adds servers announced in
 * broadcast intents, calling every registered listener for each new one. Two profiles count as the
 * same server when their hosts match ignoring case and their ports are equal. The same rule is
 * applied both when seeding and on receipt. Both Vectors are public, and other code adds to and
 * reads them directly.
 */
package com.lannolio.ampwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import profiles.ConnectionProfile;
import app.settings.Settings2;

/**
 * Adds new server profiles when they are received by broadcast intent
 */
public class ServerDiscoveryReceiver extends BroadcastReceiver
{
    public final Vector<ConnectionProfile> servers;
    public final Vector<ServerListener> listeners;

    public ServerDiscoveryReceiver()
    {
        servers = new Vector<>();
        listeners = new Vector<>();

        // Prevent getting duplicates using the currently stored list of profiles
        for (ConnectionProfile profile : Settings2.instance.getProfiles())
        {
            // Stored profiles that repeat a host and port already seeded are dropped, so the first
            // one wins.
            if (!containsServer(profile))
                servers.add(profile);
        }
    }

    public final boolean containsServer(ConnectionProfile server)
    {
        // Use host address and port as unique identifiers
        for (ConnectionProfile existingServer : servers)
        {
            // For example, "NAS.local" on port 8080 matches "nas.local" on 8080 but not
            // "nas.local" on 80.
            if (existingServer.host.compareToIgnoreCase(server.host) == 0 &&
                    existingServer.port == server.port )
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectionProfile profile = new ConnectionProfile();
        profile.name = intent.getStringExtra("com.lannolio.ampwifi.intent.extra.SERVER_NAME");
        profile.host = intent.getStringExtra("com.lannolio.ampwifi.intent.extra.SERVER_LAN_HOST_ADDR");
        // A missing port extra gives 80, and a missing type extra gives 0.
        profile.port = intent.getIntExtra("com.lannolio.ampwifi.intent.extra.SERVER_LAN_HOST_PORT", 80);
        profile.type = intent.getIntExtra("com.lannolio.ampwifi.intent.extra.SERVER_TYPE", 0);
        profile.mac = intent.getStringExtra("com.lannolio.ampwifi.intent.extra.SERVER_MAC");

        if (!containsServer(profile))
        {
            // The profile is added before the listeners run, so the Vector each listener receives
            // already contains it.
            servers.add(profile);
            for (ServerListener listener : listeners)
                listener.onServerAdded(profile, servers);
        }
    }

    public interface ServerListener
    {
        void onServerAdded(ConnectionProfile server, Vector<ConnectionProfile> servers);
    }
}
