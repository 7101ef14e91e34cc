/*
 * Inflates the background media player card, binds an empty PlayerCallbacks object as its view
 * model and disables the card view. The binding is kept in a field, so it stays null until
 * onCreateView has run.
 */
package app.nexus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.ActionsCardBinding;

import com.lannolio.ampwifi.R;

public class BackgroundMediaPlayerFragment extends Fragment {

    public ActionsCardBinding binding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_nexus_background_media_player, container, false);
        binding.setViewModel(new PlayerCallbacks());
        // Disabled right after inflation, so the card starts out inactive.
        binding.cardView.setEnabled(false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewModelProviders.of(this, null).get(NexusViewModel.class);
    }

    public class PlayerCallbacks {
    }
}
