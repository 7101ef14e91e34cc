/*
 * Shows a document in a WebView, loading the URL given as the launching intent's data. Links with
 * a file: scheme load inside the view, and any other link is handed to the system as an
 * ACTION_VIEW intent and not loaded here. The back key steps through the view's history first and
 * closes the screen only when there is nothing to go back to. Each start logs a document-view
 * event, and onDestroy detaches the view from its parent and destroys it before the activity goes.
 */
package com.lannolio.ampwifi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import analytics.Analytics;
import logging.ErrorLogger;

public class ActivityWebView extends Activity {
    public WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The intent data string is the page to show; a NullPointerException during setup is
            // caught and logged.
            String contentUrl = getIntent().getDataString();
            ActionBar actionBar = this.getActionBar();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_help);
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
            webView = findViewById(R.id.webview_help);
            webView.setEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load file: pages itself; returning true
                    // after starting the external intent stops it from loading the link.
                    if (url.startsWith("file:")) {
                        return false;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            });
            webView.loadUrl(contentUrl);
        } catch (NullPointerException error) {
            ErrorLogger.log(error.getMessage(), "ActivityWebView", "onCreate", -1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is taken out of its parent before destroy so the layout no longer refers to
            // it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back press of a held key is used, and only while the page history can go
        // back; otherwise the default handling closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logEvent("VIEW_DOCUMENT");
    }
}
