/*
 * Inflates its static layout with attachToRoot false, leaving the fragment manager to add the view
 * to parent; the page has no other logic.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lannolio.ampwifi.R;

/** Intro page that tells how servers are found on the LAN.
 */
public class IntroRadarFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro_radar, parent, false);
  }
}
