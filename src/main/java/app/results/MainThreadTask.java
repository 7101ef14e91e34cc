/*
 * Replaces the search list's rows with a result: run clears the fragment's adapter, then adds all
 * of result.items. Because it changes the adapter, it must run on the UI thread.
 */
package app.results;

import app.model.ItemResult;
import app.ui2.SearchFragment;

/**
 * Shows a search result in the search list; posted to the UI thread.
 */
public final class MainThreadTask implements Runnable {
    public final SearchFragment fragment;
    public final ItemResult result;

    public MainThreadTask(SearchFragment fragment, ItemResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.adapter.clear();
        fragment.adapter.addAll(result.items);
    }
}
