/*
 * Drives the about screen from the Nexus info pager. clickInfoCard opens the Nexus, turns to a
 * card and clicks it, and the intent it started is then used to build ActivityAbout. The two tests
 * click the version text and check which store intent starts: first with no resolve checks, then
 * with only a web handler registered.
 */
package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.nexus.AboutFragment;
import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.nexus.FragmentNexusInfoPager;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {
    // Turns the Nexus info pager to the card of the given type and clicks it. The Nexus is destroyed
    // afterwards: LocalBroadcastManager outlives the test, and its receivers with it.
    static Intent clickInfoCard(Class<? extends Fragment> type) {
        ActivityController<ActivityNexus> nexus = Robolectric.buildActivity(ActivityNexus.class).setup();
        FragmentNexusInfoPager pager = (FragmentNexusInfoPager) nexus.get().getSupportFragmentManager().findFragmentById(R.id.fragment_info_pager);
        // Pages are found by fragment class name, so the pager selects the card without a fixed
        // index.
        pager.getViewPager().setCurrentItem(pager.getPagerAdapter().indexOfPage(type.getName()));
        // Idling the main looper lets the pager create the selected page's fragment and view
        // before the click.
        ShadowLooper.idleMainLooper();
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // The click goes to the first child of the page's root view.
            if (type.isInstance(page)) ((ViewGroup) page.getView()).getChildAt(0).performClick();
        }
        nexus.pause().stop().destroy();
        // The started activity is read from the application's shadow, which still holds it after
        // the Nexus is destroyed.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ActivityAbout openFromTheAboutCard() {
        Intent intent = clickInfoCard(AboutFragment.class);
        // Fails early if the card opened anything other than ActivityAbout.
        assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
    }

    @Test
    public void theAboutCardShowsTheVersionWhoseClickOpensTheStorePage() {
        ActivityAbout about = openFromTheAboutCard();
        TextView version = about.findViewById(R.id.textview_ampwifi);
        assertEquals(App.instance.getAppVersionText(), version.getText().toString());

        version.performClick();
        // Without resolve checks, the store-app intent is started as built, addressed to the store
        // package.
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lannolio.ampwifi", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void withoutTheStoreAppTheClickOpensTheStoreWebPage() {
        ActivityAbout about = openFromTheAboutCard();
        String web = "https://play.google.com/store/apps/details?id=com.lannolio.ampwifi";
        // With activity checks on, Robolectric starts only intents that something resolves.
        // Registering just the browser leaves the store-app intent unresolvable, so the click must
        // fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        about.findViewById(R.id.textview_ampwifi).performClick();
        assertEquals(web, shadowOf(about).getNextStartedActivity().getDataString());
    }
}
