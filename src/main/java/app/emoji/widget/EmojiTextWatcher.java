package app.emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Watches text changes on an EditText and processes emojis in the changed text.
 */
@RequiresApi(19)
public final class EmojiTextWatcher implements TextWatcher {

    public final EditText editText;

    public boolean enabled;
    public final boolean useDefaultEmoji;

    /**
     * Created lazily and then reused, so repeated edits during loading register the same callback
     * object.
     */
    public EmojiCompat.InitCallback initCallback;

    public EmojiTextWatcher(@NonNull final EditText editText, final boolean useDefaultEmojiSetting) {
        this.editText = editText;
        this.useDefaultEmoji = useDefaultEmojiSetting;
        this.enabled = true;
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int before, final int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
        // Skipped while the view is shown in the layout editor.
        if (editText.isInEditMode()) {
            return;
        }

        // With useDefaultEmoji false, nothing is processed until EmojiCompat is configured.
        final boolean shouldProcess = enabled && (useDefaultEmoji || EmojiCompat.isConfigured());
        if (!shouldProcess) {
            return;
        }

        // if we are deleting, then don't process the emoji spans
        if (before > after) {
            return;
        }

        if (charSequence instanceof Spannable) {
            final int loadState = EmojiCompat.get().getLoadState();
            switch (loadState) {
                case EmojiCompat.LOAD_STATE_SUCCEEDED:
                    // loaded: process the changed range right away
                    final Spannable spannable = (Spannable) charSequence;
                    // Only the inserted range is processed, with no cap on the emoji count. For
                    // example, typing 2 characters at index 5 processes 5 to 7.
                    EmojiCompat.get().process(spannable, start, start + after, Integer.MAX_VALUE, 0);
                    break;
                // A failed load (LOAD_STATE_FAILED) leaves the text unprocessed.
                case EmojiCompat.LOAD_STATE_LOADING:
                case EmojiCompat.LOAD_STATE_DEFAULT:
                    // loading or not started: reprocess the text once initialization is done
                    if (initCallback == null) {
                        initCallback = new EditTextInitCallback(editText);

                    }
                    EmojiCompat.get().registerInitCallback(initCallback);
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // no-op
    }

    public static class EditTextInitCallback extends EmojiCompat.InitCallback {
        /**
         * Held weakly so a pending callback does not keep the EditText alive. reprocessText
         * ignores a cleared reference.
         */
        public final Reference<EditText> editTextRef;

        public EditTextInitCallback(EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            // Passes LOAD_STATE_SUCCEEDED directly so the load-state check in reprocessText succeeds.
            reprocessText(editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

    /**
     * Processes the whole text, then restores the selection that processing may have moved.
     */
    public static void reprocessText(final EditText editText, final int loadState) {
        // last chance check on load state, if still pending, just return
        if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null
                || !editText.isAttachedToWindow()){
            return;
        }

        final Editable editable = editText.getEditableText();
        final int selectionStart = Selection.getSelectionStart(editable);
        final int selectionEnd = Selection.getSelectionEnd(editable);
        EmojiCompat.get().process(editable);
        // A negative index means that end is unset. Only the end that is set is restored, as a
        // cursor.
        if (selectionStart < 0 || selectionEnd < 0) {
            if (selectionStart >= 0) {
                // Selection end is not set, but start is set, meaning that we can safely copy the selection index.
                Selection.setSelection(editable, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(editable, selectionEnd);
            }
        } else if (selectionStart != selectionEnd) {
            Selection.setSelection(editable, selectionStart, selectionEnd);
        } else {
            Selection.setSelection(editable, selectionStart);
        }
    }
}
