/*
 * Tracks whether the device has a usable network and exposes the result as a bindable
 * connectionState. While the owning lifecycle is started, a ConnectivityReceiver listens for
 * connectivity broadcasts and calls refreshStatus, which classifies the active network and
 * notifies bound views. The static helpers turn a state value into visibility, alpha and scale for
 * a view. Each of them leaves the view untouched for state 0, the value before any refresh has
 * run.
 */
package com.lannolio.ampwifi.nexus;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.settings.Settings2;
import com.lannolio.ampwifi.BR;
import viewmodel.ObservableViewModel;

public class ViewModelNexus extends ObservableViewModel implements LifecycleObserver {

    public final ConnectivityManager connectivityManager;
    // 1: offline or disabled, 2: online, 3: mobile data not allowed
    public int connectionState;
    public boolean disabled = false;
    @SuppressWarnings("WeakerAccess")
    public boolean isOnline() {
        // State 3 (mobile data not allowed) still counts as online; only state 1 returns false.
        return connectionState != 1;
    }

    public final void refreshStatus() {

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // Set to 1 first so that a disabled model reports offline without looking at the network.
        connectionState = 1;

        if(!this.disabled) {
            // Non-mobile connections give 2, and mobile ones give 2 only when the mobile-data
            // setting allows them. Example: connected over cellular with the setting off gives 3.
            if ((info == null) || (!info.isConnected())) {
                connectionState = 1;
            } else if (info.getType() != ConnectivityManager.TYPE_MOBILE ||
                    Settings2.instance.isAllowMobileData()) {
                connectionState = 2;
            } else {
                connectionState = 3;
            }
        }
        // All three properties are notified on every refresh, even when the state did not change.
        notifyPropertyChanged(BR.connectionState);
        notifyPropertyChanged(BR.online);
        notifyPropertyChanged(BR.iconRes);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void start() {

        // Dropping a receiver left from an earlier start keeps a repeated ON_START from
        // registering a second one.
        if (this.connectivityReceiver != null) {
            context.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }
        this.connectivityReceiver = new ConnectivityReceiver();
        context.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stop() {

        // The null check makes a stop without a prior start a no-op.
        if (this.connectivityReceiver != null) {
            context.unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }
    }

    public ConnectivityReceiver connectivityReceiver = null;
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStatus();
        }
    }

    public ViewModelNexus(Application application) {
        super(application);
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void setVisibilityForState(View view, int state) {
        // For values other than 0 to 3, the switch falls through and changes nothing.
        if(state == 0) return;
        switch (state) {
            case 2:
                view.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 3:
                view.setVisibility(View.GONE);
                break;
        }
    }

    public static void setAlphaForState(View view, int state) {
        if(state == 0) return;
        switch (state) {
            case 2:
                view.setAlpha(1.0f);
                break;
            case 1:
                view.setAlpha(.75f);
                break;
            case 3:
                view.setAlpha(.75f);
                break;
        }
    }

    public static void setScaleForState(View view, int state) {
        if(state == 0) return;
        // Example: state 1 shrinks the view to 80% on both axes and state 3 to 90%, while unknown
        // values return before the view is touched.
        float scale = 1.0f;
        switch (state) {
            case 2:
                scale = 1.0f;
                break;
            case 1:
                scale = 0.8f;
                break;
            case 3:
                scale = 0.9f;
                break;
            default:
                return;
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
