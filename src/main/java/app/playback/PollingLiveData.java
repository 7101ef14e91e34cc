package app.playback;

import androidx.lifecycle.MutableLiveData;

/**
 * Live data that also publishes changes in its active state.
 */
public class PollingLiveData<T> extends MutableLiveData<T> {
    /**
     * Receives the value of hasActiveObservers() whenever onActive or onInactive runs.
     */
    public MutableLiveData<Boolean> pollingState = new MutableLiveData<>();

    @Override
    public void onActive() {
        pollingState.setValue(hasActiveObservers());
    }

    @Override
    public void onInactive() {
        pollingState.setValue(hasActiveObservers());
    }
}
