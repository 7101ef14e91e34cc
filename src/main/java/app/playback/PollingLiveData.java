package app.playback;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * Live data that also publishes changes in its active state.
 */
public class PollingLiveData<T> extends MutableLiveData<T> {
    /**
     * Receives the value of hasActiveObservers() whenever onActive or onInactive runs.
     */
    public MutableLiveData<Boolean> pollingState = new MutableLiveData<>();

    public final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Each value reaches the observers, in order: a whole playlist page is not overwritten by the
     * next poll's before the main thread shows it (LiveData's own postValue keeps only the last).
     */
    @Override
    public void postValue(T value) {
        mainThread.post(() -> setValue(value));
    }

    @Override
    public void onActive() {
        pollingState.setValue(hasActiveObservers());
    }

    @Override
    public void onInactive() {
        pollingState.setValue(hasActiveObservers());
    }
}
