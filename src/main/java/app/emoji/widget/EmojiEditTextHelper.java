/*
 * Adds emoji processing to an EditText by choosing a helper once in the constructor. Below API 19
 * this is a no-op helper that returns its inputs unchanged; otherwise it is EnabledEditTextHelper.
 * The enabled helper attaches an EmojiTextWatcher, installs a shared editable factory, wraps key
 * listeners in EmojiKeyListener and input connections in EmojiInputConnection. It switches
 * processing on or off through the watcher's enabled flag.
 */
package app.emoji.widget;

import android.os.Build;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.emoji2.text.EmojiCompat;

import app.util.Preconditions;

/**
 * Provides emojification to the passed EditText.
 */
public final class EmojiEditTextHelper {

    /**
     * Chosen once. Both variants offer the same methods, so callers never check the API level
     * themselves.
     */
    public final NoOpEditTextHelper delegate;

    /**
     * @param editText EditText instance
     * @param useDefaultEmoji {@code true} to process the text even while EmojiCompat is not
     *                                     configured.
     */
    public EmojiEditTextHelper(@NonNull final EditText editText, final boolean useDefaultEmoji) {

        Preconditions.checkNotNull(editText, "editText cannot be null");
        if (Build.VERSION.SDK_INT < 19) {
            delegate = new NoOpEditTextHelper();
        } else {
            delegate = new EnabledEditTextHelper(editText, useDefaultEmoji);
        }
    }

    public static class NoOpEditTextHelper {
        public KeyListener wrapKeyListener(final KeyListener keyListener) {
            return keyListener;
        }

        public InputConnection wrapInputConnection(final InputConnection inputConnection, final EditorInfo outAttrs) {
            return inputConnection;
        }

        public void setEnabled(final boolean enabledValue) {}
    }

    @RequiresApi(19)
    public static class EnabledEditTextHelper extends NoOpEditTextHelper {

        public final EditText editText;
        public final EmojiTextWatcher watcher;

        public EnabledEditTextHelper(final EditText editText, final boolean useDefaultEmojiSetting) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(editText, useDefaultEmojiSetting);
            // From here on, every text change goes through the watcher, which processes it only
            // while its enabled flag is true.
            this.editText.addTextChangedListener(watcher);

            // lazily create the shared editable factory
            if (EmojiEditableFactory.instance == null) {
                // The second check inside the lock stops a thread that passed the first check from
                // replacing a factory another thread has just created. One factory is shared by
                // all enabled helpers.
                synchronized (EmojiEditableFactory.instanceLock) {
                    if (EmojiEditableFactory.instance == null) {
                        EmojiEditableFactory.instance = new EmojiEditableFactory();
                    }
                }
            }
            editText.setEditableFactory(EmojiEditableFactory.instance);
        }

        @Override
        public void setEnabled(final boolean enabledValue) {
            // Acts only on a real change, so repeated calls with the same value do nothing.
            if (watcher.enabled != enabledValue) {
                // The watcher creates this callback only when onTextChanged sees EmojiCompat
                // loading or not yet started.
                if (watcher.initCallback != null) {
                    // remove the pending init callback under the init write lock
                    final EmojiCompat emojiCompat = EmojiCompat.get();
                    final EmojiCompat.InitCallback initCallback = watcher.initCallback;
                    Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
                    emojiCompat.a.writeLock().lock();
                    try {
                        emojiCompat.b.remove(initCallback);
                    } finally {
                        emojiCompat.a.writeLock().unlock();
                    }
                }
                // The watcher reads this flag on each text change, so turning it off stops further
                // processing.
                watcher.enabled = enabledValue;
                if (enabledValue) {
                    // The current load state is passed, so reprocessText reprocesses the whole
                    // text only if loading has already succeeded, and otherwise returns at once.
                    EmojiTextWatcher.reprocessText(watcher.editText, EmojiCompat.get().getLoadState());
                }
            }
        }

        @Override
        public KeyListener wrapKeyListener(final KeyListener keyListener) {
            // A listener that is already wrapped is returned as is, so it is never wrapped twice;
            // null stays null.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else {
                return keyListener == null ? null : new EmojiKeyListener(keyListener);
            }
        }

        @Override
        public InputConnection wrapInputConnection(final InputConnection inputConnection, final EditorInfo outAttrs) {
            // Uses the same guard against double wrapping. The wrapper is built with this helper's
            // EditText and the editor attributes.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(this.editText, inputConnection, outAttrs);
            }
        }
    }
}
