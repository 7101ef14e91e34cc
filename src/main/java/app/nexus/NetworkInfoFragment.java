/*
 * Shows the network information card, backed by a ViewModelNexusNetworkInfo whose active state
 * follows the coarse location permission. onCreate gets the model through
 * NetworkInfoViewModelFactory and then builds NetworkInfoObservable, whose constructor sets the
 * model active from a permission check. onCreate also registers the model as a lifecycle observer
 * until onDestroy. onCreateView binds the model as info and the observable as presenter. When the
 * request with code 2 returns, a grant makes the model active, and either outcome is logged to
 * analytics.
 */
package app.nexus;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import analytics.Analytics;
import app.databinding.NetworkInfoCardBinding;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.nexus.ViewModelNexusNetworkInfo;
import androidx.core.content.PermissionChecker;

public class NetworkInfoFragment extends Fragment {
    public ViewModelNexusNetworkInfo viewModel = null;
    public NetworkInfoObservable state = null;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = ViewModelProviders.of(this, new NetworkInfoViewModelFactory()).get(ViewModelNexusNetworkInfo.class);
        this.state = new NetworkInfoObservable();
        // Removed again in onDestroy, which pairs the registration with the fragment's lifetime.
        getLifecycle().addObserver(this.viewModel);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NetworkInfoCardBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nexus_network_info, container, false);
        binding.setInfo(this.viewModel);
        binding.setPresenter(this.state);
        return binding.getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(this.viewModel);
    }

    @Override // androidx.fragment.app.Fragment
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                String analyticsMessage = "ACCESS_COARSE_LOCATION_DENIED";
                // A grant means a non-empty result whose first entry is 0, PERMISSION_GRANTED. An
                // empty array counts as a denial and leaves the model's active state unchanged.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.viewModel.setActive(true);
                    analyticsMessage = "ACCESS_COARSE_LOCATION_APPROVED";
                }
                Analytics.logEvent(analyticsMessage);
                return;
            // Any other request code is ignored.
            default:
        }
    }

    public static class MessageDialogFragment extends DialogFragment {
        public DialogInterface.OnClickListener onOkListener;

        @Override // android.app.DialogFragment
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Title and message come from the TITLE and MESSAGE argument strings, so arguments
            // must be set before the dialog is shown.
            builder.setTitle(getArguments().getString("TITLE"));
            builder.setMessage(getArguments().getString("MESSAGE"));
            // onOkListener is read at dialog creation, so it must be assigned before then.
            builder.setPositiveButton("Got it", this.onOkListener);
            return builder.create();
        }
    }

    public class NetworkInfoObservable extends BaseObservable {
        public NetworkInfoFragment fragment = NetworkInfoFragment.this;

        public NetworkInfoFragment getFragment() {
            return fragment;
        }

        public NetworkInfoObservable() {
            // On API level 27 or higher, the model is active only if ACCESS_COARSE_LOCATION is
            // granted (check result 0). On lower levels it is always active.
            if (Build.VERSION.SDK_INT >= 27) {
                // viewModel must already be set, so this object has to be created after the view
                // model, as in onCreate.
                NetworkInfoFragment.this.viewModel.setActive(PermissionChecker.checkSelfPermission(NetworkInfoFragment.this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0);
            } else {
                NetworkInfoFragment.this.viewModel.setActive(true);
            }
        }
    }

    public class NetworkInfoViewModelFactory implements ViewModelProvider.Factory {

        public NetworkInfoViewModelFactory() {
        }

        @Override
        public ViewModel create(Class modelClass) {
            // Runs only when the fragment has no stored model yet, and it needs an attached
            // activity to reach the application.
            return new ViewModelNexusNetworkInfo(NetworkInfoFragment.this.getActivity().getApplication());
        }
    }
}
