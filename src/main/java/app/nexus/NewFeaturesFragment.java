/*
 * Shows the new-features card. On each resume, while Settings2 reports that the new-features
 * activity is still required, it plays a zoom-in animation on the card image. The presenter state
 * is created in the constructor, so it already exists when onCreateView binds it.
 */
package app.nexus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.SimpleCardBinding;
import app.settings.Settings2;

import com.lannolio.ampwifi.R;

public class NewFeaturesFragment extends Fragment {
    public NewFeaturesState state = null;
    public SimpleCardBinding binding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nexus_new_features, container, false);
        binding.setPresenter(state);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Settings2.instance.isNewFeaturesActivityRequired()) {
            // binding is set in onCreateView, which runs before onResume for a fragment that has a
            // view.
            binding.card.startImageAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        }
    }

    public class NewFeaturesState {
        public NewFeaturesFragment fragment = NewFeaturesFragment.this;
    }

    public NewFeaturesFragment() {
        this.state = new NewFeaturesState();
    }
}
