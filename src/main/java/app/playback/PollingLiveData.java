package app.playback;

import androidx.lifecycle.p_2;

/**
 * Live data that also publishes changes in its active state.
 */
public class PollingLiveData<T> extends p_2<T> {
    /**
     * Receives the value of e() whenever h or i runs.
     */
    public p_2<Boolean> pollingState = new p_2<>();

    @Override
    public void h() {
        pollingState.k(e());
    }

    @Override
    public void i() {
        pollingState.k(e());
    }
}
