/*
 * Progress dialog whose show() only schedules the real display on a Handler after delayMillis, so
 * operations that dismiss sooner never put a dialog on screen. dismiss() cancels the pending
 * display and closes the dialog if it is already showing. showPending marks the span between the
 * two and is changed under the dialog's lock.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

// A progress dialog that only appears once the given delay has passed.
public class DelayedProgressDialog extends ProgressDialog {

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the dialog, and that thread must have one.
     */
    public Handler handler = new Handler();

    public Runnable showRunnable = new DelayedShowRunnable();

    public boolean showPending = false;

    public long delayMillis;

    public class DelayedShowRunnable implements Runnable {
        public DelayedShowRunnable() {
        }

        @Override
        public synchronized void run() {
            DelayedProgressDialog.super.show();
            synchronized (DelayedProgressDialog.this) {
                DelayedProgressDialog.this.showPending = false;
            }
        }
    }

    public DelayedProgressDialog(Context context, long delayMillis) {
        super(context);
        this.delayMillis = delayMillis;
    }

    @Override
    public void dismiss() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.showRunnable);
        }
        if (isShowing()) {
            super.dismiss();
        }
        synchronized (this) {
            this.showPending = false;
        }
    }

    // Volume keys are swallowed while the dialog is shown.
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? true : super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void show() {
        synchronized (this) {
            this.showPending = true;
        }
        // With delayMillis 500, a dismiss() within 500 ms removes this callback and the dialog
        // never appears.
        this.handler.postDelayed(this.showRunnable, this.delayMillis);
    }
}
