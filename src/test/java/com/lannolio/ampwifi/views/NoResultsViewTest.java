/*
 * Checks that NoResultsView takes its title, message, action text and action URI from attributes,
 * and that its button starts an activity for that URI.
 */
package com.lannolio.ampwifi.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.lannolio.ampwifi.R;

@RunWith(RobolectricTestRunner.class)
public class NoResultsViewTest {
    @Test
    public void showsItsTextsAndItsButtonOpensTheHint() {
        // A fully set-up Activity hosts the view, so the button's startActivity is recorded by the
        // activity's shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set is built in code and stands in for a layout's XML attributes.
        NoResultsView view = new NoResultsView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.noResultsTitle, "Empty playlist")
                .addAttribute(R.attr.noResultsMessage, "Add songs from the library.")
                .addAttribute(R.attr.noResultsActionText, "How?")
                .addAttribute(R.attr.noResultsActionUri, "file:///android_asset/help_main.html")
                .build());
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        assertEquals("Empty playlist", view.binding.headingTextview.getText().toString());
        // noResultsTitle lands in headingTextview and noResultsMessage lands in titleView.
        assertEquals("Add songs from the library.", view.binding.titleView.getText().toString());
        assertEquals("How?", view.binding.actionButton.getText().toString());

        view.binding.actionButton.performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The URI attribute comes back unchanged as the started intent's data string.
        assertEquals("file:///android_asset/help_main.html", help.getDataString());
    }
}
