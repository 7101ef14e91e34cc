/*
 * Shows the about card. onCreate makes an AboutState that points back at this fragment.
 * onCreateView inflates the about layout, passes that state to the binding as its handler and puts
 * the version text from App.instance into the heading card.
 */
package app.nexus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.AboutCardBindingBase;

import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;

public class AboutFragment extends Fragment {
    public AboutState state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AboutCardBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nexus_about, container, false);
        // state is null until onCreate has run; the binding receives whatever it holds at this point.
        binding.setAboutHandler(this.state);
        binding.headingCard.setHeading(App.instance.getAppVersionText());
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.state = new AboutState();
    }

    /**
     * Lets the layout's binding reach the owning fragment through its fragment field.
     */
    public class AboutState {
        public AboutFragment fragment = AboutFragment.this;
    }
}
