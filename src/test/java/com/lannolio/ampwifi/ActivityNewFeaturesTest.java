/*
 * Opens ActivityNewFeatures from its Nexus info card and checks the bundled features page, the
 * button that marks it seen, and how its WebViewClient routes links.
 */
package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.nexus.NewFeaturesFragment;
import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewFeaturesTest {
    /**
     * Checks that the card's intent targets ActivityNewFeatures before building the activity from
     * it.
     */
    static ActivityNewFeatures openFromTheCard() {
        Intent intent = ActivityAboutTest.clickInfoCard(NewFeaturesFragment.class);
        assertEquals(ActivityNewFeatures.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityNewFeatures.class, intent).setup().get();
    }

    @Test
    public void thePageLoadsAndGotItMarksItSeen() {
        // A fresh settings store requires the page. Pressing the button must clear that flag and
        // finish the activity.
        assertTrue(Settings2.instance.isNewFeaturesActivityRequired());
        ActivityNewFeatures activity = openFromTheCard();
        assertEquals("file:///android_asset/new_features/index.html", shadowOf(activity.featuresWebView).getLastLoadedUrl());

        activity.gotItButton.performClick();
        assertFalse(Settings2.instance.isNewFeaturesActivityRequired());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksGoToMailHelpOrTheBrowser() {
        ActivityNewFeatures activity = openFromTheCard();
        WebViewClient client = shadowOf(activity.featuresWebView).getWebViewClient();

        // An email: link is taken over and becomes a chooser wrapping a send intent; the first
        // EXTRA_EMAIL entry is the text after the scheme.
        assertTrue(client.shouldOverrideUrlLoading(activity.featuresWebView, "email:someone@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("someone@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Links to bundled help assets open in ActivityWebView with the URL as data.
        client.shouldOverrideUrlLoading(activity.featuresWebView, "file:///android_asset/help_quickstart.html");
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/help_quickstart.html", help.getDataString());

        // Any other URL is started as an intent whose data is that URL.
        client.shouldOverrideUrlLoading(activity.featuresWebView, "https://example.com/");
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
