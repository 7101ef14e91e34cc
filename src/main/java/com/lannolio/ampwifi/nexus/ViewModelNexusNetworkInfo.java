/*
 * Produces the icon and three text lines that describe the current network: SSID, IP address and
 * link speed on Wi-Fi, operator and network type on mobile data, or a warning when nothing usable
 * is connected. Between ON_START and ON_STOP it listens for connectivity broadcasts, Wi-Fi RSSI
 * broadcasts and cellular signal strength changes, and each of these calls refreshNetworkInfo.
 * That method classifies the active network and passes the result to applyInfo, which stores the
 * fields and notifies bound views. The mobile icon uses the last strength saved by the signal
 * listener.
 */
package com.lannolio.ampwifi.nexus;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lannolio.ampwifi.BR;
import com.lannolio.ampwifi.R;

import analytics.Analytics;
import logging.ErrorLogger;
import app.settings.Settings2;
import viewmodel.ObservableViewModel;

import java.util.HashMap;

public class ViewModelNexusNetworkInfo extends ObservableViewModel implements LifecycleObserver {

    /**
     * These defaults stay on screen until applyInfo first runs.
     */
    public int iconRes = R.drawable.ic_connection_wifi_2;
    public String line1 = "Line1";
    public String line2 = "Line2";
    public String line3 = "Line3";
    public boolean active = false;

    public ConnectivityManager connectivityManager = null;
    public ViewModelNexusNetworkInfo.NetworkConnectivityReceiver connectivityReceiver = null;
    @SuppressWarnings("WeakerAccess")
    public class NetworkConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNetworkInfo();
        }
    }

    public ViewModelNexusNetworkInfo.RssiReceiver rssiReceiver = null;
    @SuppressWarnings("WeakerAccess")
    public class RssiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNetworkInfo();
        }
    }

    public ViewModelNexusNetworkInfo.SignalStrengthListener signalListener = null;
    @SuppressWarnings("WeakerAccess")
    public class SignalStrengthListener extends PhoneStateListener {
        /**
         * Last reported strength in ASU. It is 0 until the first callback, and 0 maps to the
         * lowest mobile icon.
         */
        public int signalStrength;

        @SuppressWarnings("deprecation")
        @Override
        public void onSignalStrengthChanged(int asu) {
            super.onSignalStrengthChanged(asu);
            // Stored before refreshing because refreshNetworkInfo reads this value to pick the
            // mobile icon.
            this.signalStrength = asu;
            refreshNetworkInfo();
        }
    }

    public ViewModelNexusNetworkInfo(Application application) {
        super(application);
        // Made once here so that start and stop pass the same object to listen, which is what lets
        // LISTEN_NONE remove it.
        signalListener = new SignalStrengthListener();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public String operatorName = "";
    public final String getOperatorName() {
        // The name is cached once it is non-empty. While it is empty or null, each call looks it
        // up again, trying the SIM operator name first and then the network operator name.
        if(operatorName == null || operatorName.length() == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                operatorName = telephonyManager.getSimOperatorName();
                if(operatorName.length() <= 0) operatorName = telephonyManager.getNetworkOperatorName();
            } catch (NullPointerException e) {
                ErrorLogger.logError(
                        e.getMessage(),
                        ViewModelNexusNetworkInfo.class.getSimpleName(),
                        "getSimOperatorName",
                        -1);
                operatorName = "";
            }
        }
        return operatorName;
    }

    @SuppressWarnings("deprecation")
    public final void refreshNetworkInfo() {

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // No active network, or one that is not connected, goes to the warning branch at the end.
        if(info != null && info.isConnected()) {

            switch (info.getType()) {

                case ConnectivityManager.TYPE_WIFI:

                    try {
                        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = manager.getConnectionInfo();
                        int rawIpAddress = wifiInfo.getIpAddress();
                        // With 4 levels the result is 0 to 3, one per Wi-Fi icon; 3 is handled by
                        // the default case.
                        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                        int icon = R.drawable.ic_connection_wifi_2;
                        switch(level) {
                            case 0:
                                icon = R.drawable.ic_connection_wifi_0;
                                break;
                            case 1:
                                icon = R.drawable.ic_connection_wifi_1;
                                break;
                            case 2:
                                icon = R.drawable.ic_connection_wifi_2;
                                break;
                            default:
                                icon = R.drawable.ic_connection_wifi_3;
                                break;
                        }
                        // The integer holds the address low byte first. Example: raw 0x04030201
                        // prints as 1.2.3.4.
                        String ipAddress = (rawIpAddress & 0xff) + "."
                                + (rawIpAddress >> 8 & 0xff) + "."
                                + (rawIpAddress >> 16 & 0xff) + "."
                                + (rawIpAddress >> 24 & 0xff);
                        applyInfo(
                                icon,
                                wifiInfo.getSSID(),
                                ipAddress,
                                String.format("%s%s", wifiInfo.getLinkSpeed(), WifiInfo.LINK_SPEED_UNITS));
                    } catch (NullPointerException e) {
                        ErrorLogger.logError(
                                e.getMessage(),
                                ViewModelNexusNetworkInfo.class.getSimpleName(),
                                "updateWifiInfo",
                                -1);
                    }
                    break;

                case ConnectivityManager.TYPE_MOBILE:

                    // With mobile data disallowed, the card shows the no-local-network warning
                    // instead of operator details.
                    if(Settings2.instance.isAllowMobileData()) {

                        try {
                            final String name = getOperatorName();
                            final String network = String.format("%s (%s)", info.getSubtypeName(), info.getTypeName());
                            int asu = signalListener.signalStrength;

                            // In ASU, 99 means unknown and values above 31 are out of range, so
                            // both are clamped to 31. Dividing by 8 then gives four bands: 0-7,
                            // 8-15, 16-23 and 24-31. Example: ASU 20 gives level 2.
                            if (asu == 99 || asu > 31) {
                                asu = 31;
                            }
                            int level = asu / 8;
                            int icon = 0;
                            switch (level) {
                                case 0:
                                    icon = R.drawable.ic_connection_mobile_0;
                                    break;
                                case 1:
                                    icon = R.drawable.ic_connection_mobile_1;
                                    break;
                                case 2:
                                    icon = R.drawable.ic_connection_mobile_2;
                                    break;
                                default:
                                    icon = R.drawable.ic_connection_mobile_3;
                                    break;
                            }
                            applyInfo(icon, name, network, "");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final String line1 = context.getString(R.string.dlg_nolocalnetwork_title);
                        try {
                            final int icon = R.drawable.ic_connection_warning;
                            applyInfo(icon, line1, "--", "--");
                        } catch (NullPointerException e) {
                            ErrorLogger.logError(
                                    e.getMessage(),
                                    ViewModelNexusNetworkInfo.class.getSimpleName(),
                                    "updateNoLocalNetworkInfo",
                                    -1);
                        }
                    }
                    break;

                default:
                    // Other connection types change nothing on screen; only an analytics event
                    // with the numeric type is logged.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("NETWORK_TYPE", String.valueOf(info.getType()));
                    Analytics.logEvent("NETWORK_TYPE_UNSUPPORTED", params);
                    // unknown network
                    break;

            }
        } else {
            // Used when no network is connected at all.
            final String line1 = context.getString(R.string.dlg_nonetwork_title);
            try {
                final int icon = R.drawable.ic_connection_warning;
                applyInfo(icon, line1, "--", "--");
            } catch (NullPointerException e) {
                ErrorLogger.logError(
                        e.getMessage(),
                        ViewModelNexusNetworkInfo.class.getSimpleName(),
                        "updateNoNetworkInfo",
                        -1);
            }
        }
    }

    /**
     * Starts at 0, so the first applyInfo call notifies the icon unless that icon id is 0. After
     * that, the icon is notified only when it changes.
     */
    public int lastIconRes = 0;
    public final void applyInfo(int icon, String line1, String line2, String line3) {
        try {
            if (lastIconRes != icon) {
                this.iconRes = icon;
                notifyPropertyChanged(BR.iconRes);
                lastIconRes = icon;
            }
            // Quotes around an SSID are removed, and the literal <unknown ssid> becomes Wi-Fi.
            // Other text passes through unchanged unless it contains those strings.
            this.line1 = line1.replace("\"", "").replace("<unknown ssid>", "Wi-Fi");
            notifyPropertyChanged(BR.line1);
            this.line2 = line2;
            notifyPropertyChanged(BR.line2);
            this.line3 = line3;
            notifyPropertyChanged(BR.line3);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {

        // The shared signal listener is attached on each start and detached in stop with
        // LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
        }

        // Any receiver left from an earlier start is unregistered before a new one is made, so
        // repeated ON_START events never leave two of a kind registered.
        if (this.connectivityReceiver != null) {
            context.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }
        this.connectivityReceiver = new ViewModelNexusNetworkInfo.NetworkConnectivityReceiver();
        context.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (this.rssiReceiver != null) {
            context.unregisterReceiver(this.rssiReceiver);
            this.rssiReceiver = null;
        }
        this.rssiReceiver = new ViewModelNexusNetworkInfo.RssiReceiver();
        context.registerReceiver(this.rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        // Teardown mirrors start, and the null checks make it a no-op for receivers that were
        // never registered.
        if (this.rssiReceiver != null) {
            context.unregisterReceiver(this.rssiReceiver);
            this.rssiReceiver = null;
        }

        if (this.connectivityReceiver != null) {
            context.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public void setActive(boolean active) {
        // The card content is refreshed right away; the flag itself does not change what
        // refreshNetworkInfo computes.
        this.active = active;
        notifyPropertyChanged(BR.active);
        refreshNetworkInfo();
    }
}
