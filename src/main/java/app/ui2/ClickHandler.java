/*
 * Shared click listener whose action depends on kind, which the constructor sets. Kind 0 opens the
 * app's store listing. Kind 1 passes the click to the new-features screen's onGotIt. Kind 2 opens
 * the server configuration help page. The target field holds the owning screen, and each branch
 * casts it back to its type.
 */
package app.ui2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lannolio.ampwifi.ActivityAbout;
import com.lannolio.ampwifi.ActivityNewFeatures;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;

// Click listener shared by the about screen, the new features screen and the search fragment
public final class ClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Open the store page, in the browser if no store app is installed
                Activity activity = (ActivityAbout)target;
                try {
                    // The store app's package is targeted first. If no activity can handle the
                    // intent, startActivity throws ActivityNotFoundException and the web listing
                    // is opened instead.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.lannolio.ampwifi"));
                    intent.setPackage("com.android.vending");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The fallback launch runs outside the try block, so an exception from it
                    // propagates to the caller.
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.lannolio.ampwifi")));
                }
                break;
            }
            case 1:
                ((ActivityNewFeatures)target).onGotIt(v);
                break;
            default: {
                SearchFragment fragment = (SearchFragment)target;
                // Requires the fragment to be attached, because getActivity returns null for a
                // detached fragment.
                Context context = fragment.getActivity();
                App.launchHelp(context, Uri.parse(context.getString(R.string.uri_help_config_server)));
                break;
            }
        }
    }
    public ClickHandler(ActivityAbout target) {
        this.kind = 0;
        this.target = target;
    }
    public ClickHandler(ActivityNewFeatures target) {
        this.kind = 1;
        this.target = target;
    }
    public ClickHandler(SearchFragment target) {
        this.kind = 2;
        this.target = target;
    }
}
