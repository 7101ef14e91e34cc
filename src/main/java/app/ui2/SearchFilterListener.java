package app.ui2;

import androidx.appcompat.widget.SearchView;

import com.lannolio.ampwifi.ActivityMain;

/**
 * The action bar search box's listener. Neither event is consumed: a submitted query goes on as
 * the search intent that ActivityMain.handleSearchIntent takes.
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
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        return false;
    }
}
