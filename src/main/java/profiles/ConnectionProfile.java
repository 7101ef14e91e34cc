/*
 * A mutable holder of one server's connection settings and counters. It is filled by the full
 * constructor from stored columns, or left at the defaults for a new entry. copyFrom and update
 * overwrite every field, id included. Equality and hashing look only at host and port, so two
 * profiles with different names or passwords count as the same server.
 */
package profiles;

import java.util.Locale;

/**
 * One media-player server: a row of ProfileStore's profile table. An id of -1 means the profile is
 * not stored yet.
 */
public class ConnectionProfile {
    public int id;
    public String name;
    public String host;
    public int port;
    public String username;
    public String password;
    public int type;
    public String mac;
    public long created;
    public long modified;
    public long lastConnectedSession;
    public long connectSessionCount;
    // The background player's notification title and session metadata: the profile's name.
    public String title;

    public ConnectionProfile() {
        // The defaults are empty strings rather than nulls, so getDetail and equals work on a
        // fresh profile; its getDetail gives ":0".
        this(-1, "", "", 0, "", "", 0, "", 0, 0, 0, 0);
    }

    public ConnectionProfile(int id, String name, String host, int port, String username, String password, int type,
                             String mac, long created, long modified, long lastConnectedSession, long connectSessionCount) {
        this.id = id;
        this.name = name;
        // title starts equal to name, but copyFrom copies each field from the source on its own,
        // so the two can differ.
        this.title = name;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.type = type;
        this.mac = mac;
        this.created = created;
        this.modified = modified;
        this.lastConnectedSession = lastConnectedSession;
        this.connectSessionCount = connectSessionCount;
    }

    // Second line of a server in the discovery list, e.g. "192.168.1.5:8080".
    public String getDetail() {
        return host + ":" + port;
    }

    // The album of the background player's session metadata.
    public String getAlbum() {
        return getDetail();
    }

    public void copyFrom(ConnectionProfile profile) {
        id = profile.id;
        name = profile.name;
        title = profile.title;
        host = profile.host;
        port = profile.port;
        username = profile.username;
        password = profile.password;
        type = profile.type;
        mac = profile.mac;
        created = profile.created;
        modified = profile.modified;
        lastConnectedSession = profile.lastConnectedSession;
        connectSessionCount = profile.connectSessionCount;
    }

    /**
     * Same as copyFrom: the id is overwritten too, so the target takes on the source's identity.
     */
    public void update(ConnectionProfile profile) {
        copyFrom(profile);
    }

    // One server is one host (any case) and port, as ServerDiscoveryReceiver.containsServer counts
    // them: the server list hides a found server that is already stored.
    @Override
    public boolean equals(Object other) {
        return other instanceof ConnectionProfile && host.equalsIgnoreCase(((ConnectionProfile) other).host)
                && port == ((ConnectionProfile) other).port;
    }

    @Override
    public int hashCode() {
        // Lower-casing matches equalsIgnoreCase, so "Media" and "MEDIA" with the same port hash
        // alike. Locale.ROOT keeps the result independent of the device language.
        return host.toLowerCase(Locale.ROOT).hashCode() * 31 + port;
    }
}
