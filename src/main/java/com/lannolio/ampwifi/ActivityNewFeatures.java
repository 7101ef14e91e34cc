/*
 * Shows a page of new features from a bundled HTML asset in a WebView, fading in the page and its
 * button. Back, up navigation and onGotIt each mark the screen completed in settings before
 * leaving. Links in the page are intercepted: email links open a mail chooser, help asset links
 * open help, https links open an external viewer, and every other link does nothing.
 */
package com.lannolio.ampwifi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.settings.Settings2;
import app.ui2.ClickHandler;

import androidx.appcompat.app.AppCompatActivity;

import logging.ErrorLogger;

public class ActivityNewFeatures extends AppCompatActivity {

    public static final int DEFAULT_OFFSET = 0;
    public Animation fadeInAnimation = null;
    public WebView featuresWebView = null;
    public Button gotItButton = null;

    @Override
    public void onBackPressed() {
        // The screen is marked completed before the default back handling runs.
        Settings2.instance.setNewFeaturesActivityCompleted();
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_features);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.gotItButton = findViewById(R.id.got_it);
        this.gotItButton.setOnClickListener(new ClickHandler(this));
        this.featuresWebView = findViewById(R.id.textview_new_features_webview);
        this.featuresWebView.setEnabled(true);
        this.featuresWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    if (url.startsWith("email:")) {
                        // The address is everything after the first colon, so "email:a:b" yields
                        // "a:b".
                        String address = url.substring(url.indexOf(":") + 1);
                        Intent emailIntent = new Intent("android.intent.action.SENDTO");
                        // The data is a bare mailto URI, so the recipient comes only from the
                        // EMAIL extra.
                        emailIntent.setType("message/rfc822");
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{address});
                        emailIntent.putExtra("android.intent.extra.SUBJECT", "Ampwifi support");
                        ActivityNewFeatures.this.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } else if (url.startsWith("file:///android_asset/help_")) {
                        App.launchHelp(ActivityNewFeatures.this, Uri.parse(url));
                    } else if (url.startsWith("https://")) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW");
                        viewIntent.setData(Uri.parse(url));
                        ActivityNewFeatures.this.startActivity(viewIntent);
                    }
                } catch (Exception e) {
                }
                // Returning true keeps the WebView from loading any link itself, matched or not.
                // Exceptions from starting activities, such as no app to handle the intent, are
                // swallowed.
                return true;
            }
        });
        // Both views share one cached Animation instance.
        this.featuresWebView.startAnimation(getFadeInAnimation());
        this.gotItButton.startAnimation(getFadeInAnimation());
        this.featuresWebView.loadUrl("file:///android_asset/new_features/index.html");
        // A colour of 0 makes the WebView background transparent.
        this.featuresWebView.setBackgroundColor(0);
    }

    /**
     * Marks the screen completed and closes it.
     */
    public void onGotIt(View view) {
        Settings2.instance.setNewFeaturesActivityCompleted();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation marks the screen completed and closes it rather than navigating to a
        // parent.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            Settings2.instance.setNewFeaturesActivityCompleted();
            finish();
        }
        return false;
    }

    /**
     * Loads the fade-in animation once and caches it. The 500 ms start offset delays the fade
     * after it starts.
     */
    public final Animation getFadeInAnimation() {
        if (this.fadeInAnimation == null) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            if (loadAnimation == null) {
                ErrorLogger.log("ActivityNewFeatures.loadAnimation(): loadAnimation returned NULL.", "ActivityNewFeatures", "loadAnimation", -1);
            }
            this.fadeInAnimation = loadAnimation;
            this.fadeInAnimation.setStartOffset(500);
        }
        return this.fadeInAnimation;
    }
}
