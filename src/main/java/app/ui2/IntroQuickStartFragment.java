/*
 * Intro page that inflates its layout and attaches an inner listener to the floating action
 * button. Each tap logs an analytics event and opens the quick start help URI through
 * App.launchHelp, using the hosting activity as the context.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import analytics.Analytics;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** Intro page with a button that opens the quick start help.
 */
public class IntroQuickStartFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the parent
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_intro_quickstart, parent, false);
    FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
    fab.setOnClickListener(new FabClickListener());
    return rootView;
  }
  public class FabClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      Analytics.logEvent("APPINTRO_QUICKSTART_FAB");
      // The inner class reaches the enclosing fragment's activity, which is null if the fragment
      // is detached when the tap happens.
      Context context = IntroQuickStartFragment.this.getActivity();
      App.launchHelp(context, Uri.parse(context.getString(R.string.uri_help_quickstart)));
    }
  }
}
