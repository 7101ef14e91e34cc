/*
 * Inflates the welcome layout without attaching it, leaving the fragment manager to add it to
 * parent; the page has no other logic.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lannolio.ampwifi.R;

/** Intro page that welcomes the user.
 */
public class IntroWelcomeFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro_welcome, parent, false);
  }
}
