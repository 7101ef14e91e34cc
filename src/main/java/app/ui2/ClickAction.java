/*
 * Dialog button listener with two behaviours, chosen by the constructor that built it. Kind 0
 * holds a Context: it opens the troubleshooting help page and dismisses the dialog. Kind 1 holds
 * the network info observable: when coarse location permission is not yet granted, it asks the
 * observable's fragment for it with request code 2.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;

import androidx.core.content.ContextCompat;
import app.nexus.NetworkInfoFragment;

public final class ClickAction implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Holds either a Context or a NetworkInfoObservable; kind tells onClick which cast is valid.
     */
    public final Object context;

    public ClickAction(Context context) {
        this.kind = 0;
        this.context = context;
    }

    public ClickAction(NetworkInfoFragment.NetworkInfoObservable observable) {
        this.kind = 1;
        this.context = observable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.context;
                App.launchHelp(context, Uri.parse(context.getString(R.string.uri_help_troubleshoot)));
                dialogInterface.dismiss();
                return;
            }
            // Any kind other than 0 is treated as the observable case, so a new kind needs its own
            // case above.
            default: {
                NetworkInfoFragment.NetworkInfoObservable observable = (NetworkInfoFragment.NetworkInfoObservable) this.context;
                if (ContextCompat.checkSelfPermission(observable.fragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    androidx.fragment.app.Fragment fragment = observable.fragment;
                    String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
                    // Without a host the permission request cannot be made, so an
                    // IllegalStateException names the detached fragment.
                    if (fragment.getHost() == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    fragment.requestPermissions(permissions, 2);
                }
                return;
            }
        }
    }
}
