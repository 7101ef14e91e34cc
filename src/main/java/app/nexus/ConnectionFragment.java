/*
 * Shows one connection card backed by a ViewModelNexusConnection built for a connection id and a
 * card background color taken from the fragment arguments. onCreate reads the arguments, gets the
 * view model through ConnectionViewModelFactory, creates the ConnectionObservable and registers
 * the model as a lifecycle observer. onCreateView binds both objects to the layout, and onDestroy
 * unregisters the observer.
 */
package app.nexus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.NexusConnectionBinding;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.nexus.ViewModelNexusConnection;

public class ConnectionFragment extends Fragment {
    public ViewModelNexusConnection viewModel = null;
    public ConnectionObservable state = null;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values stay -1 when the fragment has no arguments.
        int connectionId = -1;
        int cardBackgroundColor = -1;
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle that lacks these keys yields
            // 0 rather than -1.
            connectionId = getArguments().getInt("CONNECTION_ID");
            cardBackgroundColor = getArguments().getInt("CARD_BACKGROUND_COLOR_RESOURCE_ID");
        }
        // The factory is used only when this fragment's ViewModelStore holds no
        // ViewModelNexusConnection yet, so a retained model keeps the id and color it was first
        // created with.
        this.viewModel = ViewModelProviders.of(this, new ConnectionViewModelFactory(connectionId, cardBackgroundColor)).get(ViewModelNexusConnection.class);
        this.state = new ConnectionObservable();
        // Added here and removed in onDestroy, so the model follows the fragment's whole lifetime.
        getLifecycle().addObserver(this.viewModel);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NexusConnectionBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nexus_connection, container, false);
        binding.setConnection(this.viewModel);
        binding.setViewModel(this.state);
        return binding.getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(this.viewModel);
    }

    public class ConnectionViewModelFactory implements ViewModelProvider.Factory {
        public int connectionId;
        public int backgroundColor;

        public ConnectionViewModelFactory(int connectionId, int backgroundColor) {
            this.connectionId = -1;
            this.backgroundColor = -1;
            this.connectionId = connectionId;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public ViewModel create(Class modelClass) {
            // Needs an attached activity, because the application is read through getActivity().
            return new ViewModelNexusConnection(ConnectionFragment.this.getActivity().getApplication(), this.connectionId, this.backgroundColor);
        }
    }

    public class ConnectionObservable extends BaseObservable {
        public ConnectionFragment fragment = ConnectionFragment.this;
    }
}
