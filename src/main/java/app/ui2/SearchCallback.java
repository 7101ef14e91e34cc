/*
 * Receives the outcome of a search. A result is posted to the UI thread as a MainThreadTask that
 * refills the fragment's adapter, and a failure goes to handleError with null as the recovered
 * value. kind changes neither path.
 */
package app.ui2;

import android.app.Activity;

import app.callbacks.FailureCallback;
import app.callbacks.SuccessCallback;
import app.model.ItemResult;
import app.results.MainThreadTask;

public final class SearchCallback implements FailureCallback, SuccessCallback {
    public final int kind;
    public final SearchFragment owner;

    public SearchCallback(SearchFragment searchFragment, int kind) {
        this.kind = kind;
        this.owner = searchFragment;
    }

    @Override
    public Object onFailure(Object error) {
        switch (this.kind) {
            default:
                this.owner.handleError((Throwable) error);
                return null;
        }
    }

    @Override
    public void onSuccess(Object result) {
        SearchFragment searchFragment = this.owner;
        ItemResult itemResult = (ItemResult) result;
        Activity activity = searchFragment.getActivity();
        // When getActivity() returns null the fragment has no activity and the result is dropped.
        if (activity != null) {
            // onSuccess may run off the UI thread, so the adapter is touched only inside the
            // posted task.
            activity.runOnUiThread(new MainThreadTask(searchFragment, itemResult));
        }
    }
}
