/*
 * Pastes clipboard or drag-and-drop items into the TextView the listener is attached to. Content
 * whose source is an input method is returned unconsumed. Each item is turned into text, plain or
 * styled depending on the payload flags. The first non-null item replaces the current selection,
 * and each later item is inserted at the selection end after a newline. Returning null tells the
 * framework that the whole payload was consumed.
 */
package app.clip;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * Inserts received content into a TextView, replacing the current selection.
 * Further items are appended on new lines.
 */
public final class ContentReceiver implements OnReceiveContentListener {
    @Override
    public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // Returning the payload unchanged marks it as not consumed, so the framework's default
        // handling runs instead.
        if (payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            return payload;  // Input method content is passed on unhandled
        }

        ClipData clip = payload.getClip();
        int flags = payload.getFlags();
        // Both casts require the listener to be registered on a TextView whose text is Editable;
        // any other view throws ClassCastException.
        TextView edittext = (TextView) view;
        Editable simpleEditableText = (Editable) edittext.getText();
        Context context = edittext.getContext();
        boolean didFirst = false;
        // Items that coerce to null are skipped and leave didFirst false, so the next non-null
        // item still replaces the selection.
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            CharSequence text;
            if ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                text = item.coerceToText(context);
                // With plain-text conversion, a Spanned result is flattened with toString so no
                // styling spans are inserted.
                text = text instanceof Spanned ? text.toString() : text;
            } else {
                text = item.coerceToStyledText(context);
            }
            if (text == null)
                continue;
            if (didFirst) {
                simpleEditableText.insert(Selection.getSelectionEnd(simpleEditableText), "\n");
                simpleEditableText.insert(Selection.getSelectionEnd(simpleEditableText), text);
            } else {
                // Once we've inserted some text, further text should be inserted after that
                int selectionStart = Selection.getSelectionStart(simpleEditableText);
                int selectionEnd = Selection.getSelectionEnd(simpleEditableText);
                // Puts a reversed selection in order and clamps negatives: start 7, end 3 gives
                // the range 3 to 7, and a selection of -1 becomes 0.
                int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                // Collapses the selection to a cursor at the end of the range before that range is
                // replaced.
                Selection.setSelection(simpleEditableText, end);
                simpleEditableText.replace(start, end, text);
                didFirst = true;
            }
        }
        return null;
    }
}
