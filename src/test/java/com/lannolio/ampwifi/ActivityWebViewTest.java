package com.lannolio.ampwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {
    static ActivityWebView open(Context context, Uri uri) {
        App.launchHelp(context, uri);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    @Test
    public void eachHelpUriOpensTheWebViewOnAnAssetOfTheApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int pages = 0;
        for (Field field : R.string.class.getFields()) {
            if (!field.getName().startsWith("uri_help_")) continue;
            Uri uri = Uri.parse(context.getString(field.getInt(null)));
            ActivityWebView activity = open(context, uri);

            assertEquals(uri.toString(), shadowOf(activity.webView).getLastLoadedUrl());
            assertNotNull(activity.getActionBar());
            assertTrue(uri.toString(), uri.getPath().startsWith("/android_asset/"));
            context.getAssets().open(uri.getPath().substring("/android_asset/".length())).close();
            pages++;
        }
        assertTrue(pages >= 3);
    }

    @Test
    public void fileLinksStayInsideAndOthersGoToTheBrowser() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityWebView activity = open(context, Uri.parse(context.getString(R.string.uri_help_main)));
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "file:///android_asset/help_troubleshoot.html"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }
}
