/*
 * Keeps count equal to the parent's child count. Each added or removed child makes it read
 * getChildCount, store the number and pass it to the listener. The constructor's count is only a
 * starting value, and the listener hears nothing until the first change.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import app.data.DataFeed;

/**
 * Watches a view group's children and tells the listener their number when it changes.
 */
public final class ChildAddedWatcher implements ViewGroup.OnHierarchyChangeListener {
    public final DataFeed.Listener listener;
    public int count;

    public ChildAddedWatcher(DataFeed.Listener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    public void onChildCountChanged(int count) {
        this.count = count;
        listener.onChildCountChanged(count);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        onChildCountChanged(((ViewGroup) parent).getChildCount());
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        onChildCountChanged(((ViewGroup) parent).getChildCount());
    }
}
