package com.lannolio.ampwifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Vector;

import analytics.Analytics;
import profiles.ConnectionProfile;
import app.settings.Settings2;
import app.ui2.CallbackAdapter;

/**
 * Server discovery fragment for the first launch intro
 */
public class ServerDiscoveryFragment extends Fragment {

    public static final int NO_VALUE = 0;

    private static final int REQUEST_EDIT_SERVER = 1;

    /**
     * Connectivity receiver
     */
    public final ConnectivityChangeReceiver connectivityReceiver = new ConnectivityChangeReceiver();

    public ServerDiscoveryReceiver serverDiscovery = null;
    public ServerDiscoveryReceiver.ServerListener discoveryListener = null;

    public Vector<ConnectionProfile> servers = new Vector<>();
    public ServerListAdapter serverAdapter = null;
    public TextView descriptionView = null;
    public ImageView emptyImage = null;

    /**
     * The host context must implement ServerDiscoveryHost or this throws. When the host gives a
     * receiver, servers is the receiver's own Vector, so profiles the receiver adds appear in this
     * list and in the adapter built on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup server discovery service
        Context context = getContext();
        if (!(context instanceof ServerDiscoveryHost)) {
            throw new RuntimeException(context.toString() + " must implement OnServerDiscoveryListener");
        }
        ServerDiscoveryHost host = (ServerDiscoveryHost) context;
        serverDiscovery = host.getServerDiscovery();
        if (serverDiscovery != null) {
            // The listener is kept in a field so the same instance can be removed from the
            // receiver in onDestroy().
            discoveryListener = new CallbackAdapter(this);

            serverDiscovery.listeners.add(discoveryListener);

            servers = serverDiscovery.servers;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (serverDiscovery != null)
        {
            if (discoveryListener != null)
                serverDiscovery.listeners.remove(discoveryListener);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered here and unregistered in onStop(). The two must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Handle profile results from the activity launched to add or edit profiles
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handle the profile saved by the user
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            // Results without a PROFILE_ID extra are ignored.
            if (bundle != null && bundle.containsKey("com.lannolio.ampwifi.intent.extra.PROFILE_ID")) {
                int profileId = bundle.getInt("com.lannolio.ampwifi.intent.extra.PROFILE_ID");
                ConnectionProfile profile = App.instance.databaseHelper.loadProfile(profileId);

                // An edit updates the entry with the same id in place, so list size and order stay
                // the same. If no entry matches, the list is left as it was.
                if (requestCode == REQUEST_EDIT_SERVER) {
                    // If editing existing then just update profile data directly

                    // Find existing profile
                    for (final ConnectionProfile server : servers) {
                        if (server.id == profile.id) {
                            // Update profile
                            server.update(profile);
                            break;
                        }
                    }

                    // Refresh UI
                    serverAdapter.notifyDataSetChanged();
                } else {
                    // A new profile was added; the first one in the list becomes the active profile
                    boolean listEmpty = servers.isEmpty();
                    servers.add(profile);
                    serverAdapter.notifyDataSetChanged();
                    updateDescription();
                    updateEmptyView();

                    if (listEmpty)
                    {
                        Settings2.instance.setActiveProfile(profile.id);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_discovery, container, false);

        // Setup list of servers displays
        ListView serverList = view.findViewById(R.id.listview_servers);
        FloatingActionButton fabAddServer = view.findViewById(R.id.fab);
        fabAddServer.setOnClickListener(new AddServerClickListener());
        descriptionView = view.findViewById(R.id.description);

        emptyImage = view.findViewById(R.id.empty_view);
        // The adapter wraps servers directly, so notifyDataSetChanged after changing the Vector
        // refreshes the list.
        serverAdapter = new ServerListAdapter(getActivity(), servers);

        serverList.setAdapter(serverAdapter);
        serverList.setOnItemClickListener(new ServerItemClickListener());
        serverList.setEmptyView(view.findViewById(R.id.empty_view));

        updateDescription();
        updateEmptyView();

        return view;
    }

    /**
     * Host activities must use this to supply reference to the discovery receiver
     */
    public interface ServerDiscoveryHost
    {
        ServerDiscoveryReceiver getServerDiscovery();
    }

    /**
     * Adapter for displaying all the server's discovered
     */
    public class ServerListAdapter extends ArrayAdapter<ConnectionProfile> {

        public ServerListAdapter(Context context, Vector<ConnectionProfile> servers) {
            super(context, R.layout.listitem_discovery_server, servers);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ConnectionProfile profile;
            try {
                // A null item or an out-of-range position yields a null view instead of an
                // exception.
                profile = getItem(position);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                return null;
            } catch (IndexOutOfBoundsException oobe) {
                oobe.printStackTrace();
                return null;
            }

            try {
                if (view == null) {
                    // Recycled rows are reused; a row is inflated only when none is passed in.
                    view = LayoutInflater.from(getActivity())
                            .inflate(R.layout.listitem_discovery_server, parent, false);
                }

                TextView titleView = view.findViewById(R.id.textview_servertitle);
                TextView detailView = view.findViewById(R.id.textview_serverdetail);

                titleView.setText(profile.name);
                detailView.setText(profile.getDetail());
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (IndexOutOfBoundsException oobe) {
                oobe.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Connectivity Change Receiver
     * <p>
     * Refreshes the description and the empty view when connectivity changes.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDescription();
            updateEmptyView();
        }
    }

    /**
     * Edit a server profile when the user taps it
     */
    public class ServerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Start activity to enter new/edit server settings
            ConnectionProfile profile = (ConnectionProfile) parent.getItemAtPosition(position);
            // REQUEST_EDIT_SERVER makes the result update the existing entry instead of appending
            // a new one.
            startActivityForResult(
                    ActivitySettingsServerProfile.newIntent(getActivity(),
                            profile.id,
                            profile.name,
                            profile.host,
                            profile.port,
                            profile.username,
                            profile.password,
                            profile.type,
                            profile.mac,
                            profile.created,
                            profile.modified,
                            profile.lastConnectedSession,
                            profile.connectSessionCount
                            ),
                    REQUEST_EDIT_SERVER
            );
        }
    }

    /**
     * Add a manual profile.
     */
    public class AddServerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Request code 2 differs from REQUEST_EDIT_SERVER, so the saved profile is treated as
            // new and appended.
            Analytics.logEvent("APPINTRO_ADD_SERVER_FAB");
            // Start activity to enter new/edit server settings
            startActivityForResult(
                    new Intent(getActivity(), ActivitySettingsServerProfile.class),
                    2
            );
        }
    }

    /**
     * Change the description and view beneath the title
     */
    public final void updateDescription() {
        Activity activity = getActivity();

        // The network is checked only when the list is empty. With no attached activity and no
        // servers, the text is left unchanged.
        if (activity != null && servers.size() == 0) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isConnected()
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // Connected over WiFi
                descriptionView.setText(getResources().getString(R.string.ui_textview_firstlaunch4_foundnone_desc));
            } else {
                descriptionView.setText(getResources().getString(R.string.ui_textview_firstlaunch4_foundnone_nowifi_desc));
            }

        } else if (servers.size() == 1) {

            descriptionView.setText(getResources().getString(R.string.ui_textview_firstlaunch4_foundone_desc));

        } else if (servers.size() > 1) {

            descriptionView.setText(getResources().getString(R.string.ui_textview_firstlaunch4_foundmany_desc));

        }
    }

    /**
     * Change the icon shown in the empty list view
     */
    public final void updateEmptyView()
    {
        // wifi starts true so a non-empty list never shows the WiFi-off icon. The icon appears
        // only when the list is empty and no WiFi network is connected.
        boolean wifi = true;

        if (servers.size() == 0)
        {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            wifi = activeNetwork != null && activeNetwork.isConnected() &&
                    activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }

        // no wifi connection while no servers are available
        if (!wifi)
        {
            emptyImage.setImageResource(R.drawable.ic_signal_wifi_off);
        }
        else
        {
            emptyImage.setImageDrawable(null);
        }
    }
}
