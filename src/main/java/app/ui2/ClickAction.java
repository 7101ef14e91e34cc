package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;

import app.compat.PermissionCompat;
import app.nexus.NetworkInfoFragment;

/**
 * Dialog click handler. Kind 0 opens troubleshooting help; kind 1 asks for coarse location.
 */
public final class ClickAction implements DialogInterface.OnClickListener {
    public final int kind;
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
                // Help opens at the troubleshooting URI from resources, then the dialog is closed.
                App.launchHelp(context, Uri.parse(context.getString(R.string.uri_help_troubleshoot)));
                dialogInterface.dismiss();
                return;
            }
            default: {
                NetworkInfoFragment.NetworkInfoObservable observable = (NetworkInfoFragment.NetworkInfoObservable) this.context;
                // Nothing is asked when the permission is already granted, where
                // checkSelfPermission returns 0.
                if (PermissionCompat.checkSelfPermission(observable.fragment.g(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    androidx.fragment.app.o_2 fragment = observable.fragment;
                    String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
                    // Asking from a detached fragment throws here instead of doing nothing.
                    if (fragment.u == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    androidx.fragment.app.a0_2 manager = fragment.o();
                    // When manager.x is null, no request is made and nothing is queued.
                    if (manager.x != null) {
                        androidx.fragment.app.a0_2.j_2 launchInfo = new androidx.fragment.app.a0_2.j_2(fragment.g, 2);
                        manager.y.addLast(launchInfo);
                        manager.x.a(permissions);
                    }
                }
                return;
            }
        }
    }
}
