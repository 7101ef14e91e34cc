/*
 * Shows the add-connection card. onCreate builds an AddConnectionState that points back at this
 * fragment, and onCreateView inflates the add-connection layout and passes that state to the
 * binding as its host. The framework calls onCreate before onCreateView, which is why the binding
 * gets a non-null state.
 */
package app.nexus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.SingleHostBindingBase;

import com.lannolio.ampwifi.R;

public class AddConnectionFragment extends Fragment {
    public AddConnectionState state;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SingleHostBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nexus_add_connection, container, false);
        // state is null until onCreate has run; the binding receives whatever it holds at this point.
        binding.setHost(this.state);
        return binding.getRoot();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.state = new AddConnectionState();
    }

    /**
     * Exposes the owning fragment to layout expressions through its fragment field.
     */
    public class AddConnectionState {
        public AddConnectionFragment fragment = AddConnectionFragment.this;
    }
}
