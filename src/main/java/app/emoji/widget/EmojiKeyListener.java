/*
 * Wraps a KeyListener so that, from API 19, the delete and forward-delete keys go to EmojiCompat
 * first. If EmojiCompat handles the key, the meta state is adjusted and the wrapped listener is
 * skipped; otherwise the wrapped listener gets the key. Key-up, other keys and meta-state clearing
 * go straight to the wrapped listener.
 */
package app.emoji.widget;

import android.os.Build;
import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * A custom KeyListener implementation that wraps the original KeyListener set on the
 * EditText.
 */
public final class EmojiKeyListener implements KeyListener {

    /**
     * Every call reaches it, so it must be non-null; EmojiEditTextHelper wraps only non-null
     * listeners.
     */
    public final KeyListener delegate;
    public final EmojiKeyListenerHelper editTextHelper;

    /**
     * @param keyListener base KeyListener
     */
    public EmojiKeyListener(final KeyListener keyListener) {
        this.delegate = keyListener;
        this.editTextHelper = new EmojiKeyListenerHelper();
    }

    @Override
    public int getInputType() {
        return delegate.getInputType();
    }

    @Override
    public boolean onKeyDown(final View view, final Editable content, final int keyCode, final KeyEvent event) {

        boolean handled = false;
        if (Build.VERSION.SDK_INT >= 19) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    // Both delete keys take the same path. Any other key code leaves handled false
                    // and falls through to the wrapped listener.
                    handled = EmojiCompat.handleOnKeyDown(content, keyCode, event);
                    break;
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    handled = EmojiCompat.handleOnKeyDown(content, keyCode, event);
                    break;
            }
            if (handled) {
                // Resets one-shot meta states, such as a pressed shift, after the keypress. This
                // is done here because the wrapped listener never sees the key.
                MetaKeyKeyListener.adjustMetaAfterKeypress(content);
            }
        }

        if (!handled) {
            handled = delegate.onKeyDown(view, content, keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(final View view, final Editable content, final int keyCode, final KeyEvent event) {
        return delegate.onKeyUp(view, content, keyCode, event);
    }

    @Override
    public void clearMetaKeyState(final View view, final Editable content, final int states) {
        delegate.clearMetaKeyState(view, content, states);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return delegate.onKeyOther(view, text, event);
    }

    public static class EmojiKeyListenerHelper {
    }
}
