/*
 * Passes the add-page selection state to the activity's nexus view model by storing the disabled
 * flag on viewModel_ and calling refreshStatus. listenerId picks a switch branch, but every branch
 * performs the same two steps.
 */
package app.nexus;

import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.nexus.ViewModelNexus;

public final class ConnectionPagerListener {
    public final int listenerId;

    public final ActivityNexus activity;

    public ConnectionPagerListener(ActivityNexus activity, int listenerId) {
        this.listenerId = listenerId;
        this.activity = activity;
    }

    public final void onAddPageSelected(boolean disabled) {
        switch (listenerId) {
            case 0:
                final ViewModelNexus viewModel = this.activity.viewModel_;
                // The flag is set before refreshStatus so that the refresh sees the new value.
                viewModel.disabled = disabled;
                viewModel.refreshStatus();
                return;
            default:
                final ViewModelNexus viewModel2 = this.activity.viewModel_;
                viewModel2.disabled = disabled;
                viewModel2.refreshStatus();
        }
    }
}
