/*
 * Neither method checks kind. Any instance shows the notification on a value and logs on an error;
 * kind is only passed as the last argument of the log call.
 */
package app.ui2;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.ServicePhoneState;

import app.callbacks.SuccessCallback;
import app.callbacks.FailureCallback;
import app.model.ScanState;
import logging.ErrorLogger;

/**
 * The result of the pause a ringing phone asks for: kind 0 (paused) posts the call notification,
 * kind 1 (failed) logs the error.
 */
public final class ServicePhoneStateCallback implements SuccessCallback<ScanState>, FailureCallback<Throwable, Void> {
    public final ServicePhoneState.PauseOnCallListener listener;
    public final int kind;

    public ServicePhoneStateCallback(ServicePhoneState.PauseOnCallListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onSuccess(ScanState status) {
        // The returned status is not read; its arrival alone triggers the notification.
        listener.showCallNotification(R.string.note_title_playbacksuspended, R.string.note_text_playbacksuspended);
    }

    @Override
    public Void onFailure(Throwable error) {
        ErrorLogger.log(error.getMessage(), "ServicePhoneState.PauseOnCallListener", "pause", kind);
        // Returning null as the Void value marks the failure as recovered, so the stage ends
        // normally.
        return null;
    }
}
