/*
 * Declares only the listener type that ChildAddedWatcher calls with a fresh count.
 */
package app.data;

/**
 * A list fed with rows it shows as views.
 */
public interface DataFeed {

    /**
     * Told the number of row views whenever it changes (see ChildAddedWatcher).
     */
    interface Listener {
        void onChildCountChanged(int count);
    }
}
