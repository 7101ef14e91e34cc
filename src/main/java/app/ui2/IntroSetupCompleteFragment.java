/*
 * Inflates the last intro page and wires its floating button to the host activity's onIntroDone.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lannolio.ampwifi.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import intro.IntroBaseActivity;

/** Last intro page, added once a server profile is stored; its button ends the intro.
 */
public class IntroSetupCompleteFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_intro_setupcomplete, parent, false);
    FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
    // getActivity is read on each tap, so the call goes to the activity attached at that moment;
    // the host must be an IntroBaseActivity, or the cast throws ClassCastException.
    fab.setOnClickListener(v -> ((IntroBaseActivity) getActivity()).onIntroDone());
    return rootView;
  }
}
