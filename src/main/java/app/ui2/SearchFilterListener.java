/*
 * Holds both the activity and the box, so one submit can start the search and take focus away from
 * the box.
 */
package app.ui2;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.lannolio.ampwifi.ActivityMain;

/**
 * The action bar search box's listener: a submitted query goes to ActivityMain.handleSearchIntent
 * as a search intent, and the box gives up focus so the keyboard closes. Typing is left to the
 * box, which filters the history suggestions.
 */
public final class SearchFilterListener implements SearchView.OnQueryTextListener {
    public final ActivityMain activity;
    public final SearchView searchView;

    public SearchFilterListener(ActivityMain activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Wrapping the query as an ACTION_SEARCH intent with the extra "query" sends typed
        // searches through the same handleSearchIntent that takes intents.
        activity.handleSearchIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", query));
        searchView.clearFocus();
        // Returning true marks the submit as handled, so the box does not start its own search
        // action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Returning false leaves every text change to the box's default handling.
        return false;
    }
}
