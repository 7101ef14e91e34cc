/*
 * Adds emoji processing to a TextView through two levers: an EmojiInputFilter in its filter array
 * and an EmojiTransformationMethod wrapped around its transformation method. The constructor picks
 * one helper: a no-op below API 19, EnabledTextViewHelper when useDefaultEmoji is true, and
 * otherwise DelegatingTextViewHelper. The delegating helper forwards to an enabled helper only
 * while EmojiCompat is configured, and checks this on every call. In the enabled helper, the
 * enabled field controls both levers; applyEnabled sets the field and then rewrites the view's
 * transformation method and filters to match.
 */
package app.emoji.widget;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import app.util.Preconditions;

/**
 * Provides emojification to the passed TextView.
 */
public final class EmojiTextViewHelper {

    /**
     * All three variants share NoOpTextViewHelper's methods, so the chosen helper is used without
     * type checks.
     */
    public final NoOpTextViewHelper helper;

    /**
     * @param textView TextView instance
     * @param useDefaultEmoji {@code true} to always process the text, {@code false} to process it
     *                                     only while EmojiCompat is configured.
     */
    public EmojiTextViewHelper(@NonNull final TextView textView, final boolean useDefaultEmoji) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        if (Build.VERSION.SDK_INT < 19) {
            helper = new NoOpTextViewHelper();
        } else {
            if (useDefaultEmoji) {
                helper = new EnabledTextViewHelper(textView);
            } else {
                helper = new DelegatingTextViewHelper(textView);
            }
        }
    }

    public static class NoOpTextViewHelper {
        /**
         * The no-op methods return their input and report disabled, so below API 19 the view keeps
         * its own filters and transformation.
         */
        public InputFilter[] filterInputs(@NonNull final InputFilter[] filters) {
            return filters;
        }

        public boolean isEnabled() {
            return false;
        }

        public void setEnabled(final boolean enabled) {
        }

        public void applyEnabled(final boolean enabled) {
        }

        @Nullable
        public TransformationMethod transformMethod(@Nullable final TransformationMethod transformationMethod) {
            return transformationMethod;
        }
    }

    public static class EnabledTextViewHelper extends NoOpTextViewHelper {

        public final TextView textView;

        /**
         * Input filter that is installed while enabled.
         */
        public final EmojiInputFilter emojiFilter;

        /**
         * Whether this helper should process the passed InputFilter and transformation method.
         * No-op if false.
         */
        public boolean enabled;

        /**
         *
         * @param textView target textView
         */
        public EnabledTextViewHelper(@NonNull final TextView textView) {
            this.textView = textView;
            // Starts enabled; only applyEnabled changes it.
            this.enabled = true;
            // One filter object for the helper's lifetime, so filterInputs can recognise it by
            // identity.
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        @Override
        public InputFilter[] filterInputs(@NonNull final InputFilter[] inputFilters) {
            if (enabled) {
                // If the emoji input filter is already installed then just return.
                for (int i=0, length = inputFilters.length; i < length; i++) {
                    // The comparison is by identity, so only this helper's own filter counts as
                    // installed.
                    if (inputFilters[i] == emojiFilter)
                        return inputFilters;
                }

                // Appends at the end: [A, B] becomes [A, B, emojiFilter], and the passed array is
                // left unchanged.
                final InputFilter [] newInputFilter = new InputFilter[inputFilters.length + 1];
                final int oldLen = inputFilters.length;
                System.arraycopy(inputFilters, 0, newInputFilter, 0, oldLen);
                newInputFilter[oldLen] = emojiFilter;
                return newInputFilter;
            } else {
                // Removal matches any EmojiInputFilter by type, not only this helper's own. The
                // indices are collected first so the size of the result is known.
                SparseArray<InputFilter> toBeRemoved = new SparseArray<>(1);
                for (int i=0; i < inputFilters.length; i++) {
                    if (inputFilters[i] instanceof EmojiInputFilter) {
                        toBeRemoved.put(i, inputFilters[i]);
                    }
                }

                if (toBeRemoved.size() == 0) { // no emojiFilter installed, return
                    return inputFilters;
                }

                // there is an emojiFilter installed, but disabled.
                // it is removed by copying the other filters into a new array.
                final int numRemoval = toBeRemoved.size();
                final int toBeRemovedLength = inputFilters.length;
                // Example: [A, E, B] with E at index 1 gives numRemoval 1 and a two-slot array,
                // into which A and B are copied in order to give [A, B].
                final InputFilter[] newFilterArray = new InputFilter[toBeRemovedLength - numRemoval];
                int newFilterArrayIndex = 0;
                for (int i=0; i < toBeRemovedLength; i++) {
                    // indexOfKey is negative for indices that were not collected above, which are
                    // the filters to keep.
                    if (toBeRemoved.indexOfKey(i) < 0) { // can not be found, add it
                        newFilterArray[newFilterArrayIndex] = inputFilters[i];
                        newFilterArrayIndex++;
                    }
                }

                return newFilterArray;
            }
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            // The argument only decides whether to act. The wrapping follows the enabled field,
            // which only applyEnabled sets.
            if (enabled) {
                // if enabled, we need to process the existing text again
                final TransformationMethod transformationMethod = transformMethod(textView.getTransformationMethod());
                textView.setTransformationMethod(transformationMethod);
            }
            // we do not do anything if disabling
        }

        @Override
        public void applyEnabled(final boolean enabled) {
            // Stored first, because transformMethod and filterInputs both read it.
            this.enabled = enabled;

            // process the existing text again
            final TransformationMethod transformationMethod = transformMethod(textView.getTransformationMethod());
            textView.setTransformationMethod(transformationMethod);

            final InputFilter [] inputFilters = textView.getFilters();
            // filterInputs returns a new array whenever it changes something, so the result is set
            // back on the view.
            final InputFilter [] filters = filterInputs(inputFilters);
            textView.setFilters(filters);
        }

        @Override
        @Nullable
        public TransformationMethod transformMethod(@Nullable final TransformationMethod transformationMethod) {
            if (enabled) {
                // if not already wrapped and it is not a password type
                if ((!(transformationMethod instanceof EmojiTransformationMethod))
                        && (!(transformationMethod instanceof PasswordTransformationMethod))) {
                    return new EmojiTransformationMethod(transformationMethod);
                }
            } else { // EmojiTransformationMethod was set but disabled now
                if (transformationMethod instanceof EmojiTransformationMethod) {
                    // Returns the wrapper's originalMethod in its place, undoing the enabled
                    // branch.
                    return ((EmojiTransformationMethod) transformationMethod).originalMethod;
                }
            }
            return transformationMethod;
        }
    }

    public static class DelegatingTextViewHelper extends NoOpTextViewHelper {
        public final EnabledTextViewHelper enabledHelper;

        public DelegatingTextViewHelper(@NonNull TextView textView) {
            // Always built enabled; whether it is consulted is decided on each call by
            // isEmojiUnavailable.
            this.enabledHelper = new EnabledTextViewHelper(textView);
        }

        @Override
        public InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
            return isEmojiUnavailable() ? filters : enabledHelper.filterInputs(filters);
        }

        @Override
        public boolean isEnabled() {
            // Reports the inner flag even while EmojiCompat is unavailable.
            return enabledHelper.isEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (isEmojiUnavailable()) return;
            enabledHelper.setEnabled(enabled);
        }

        @Override
        public void applyEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // While EmojiCompat is not configured, only the flag is recorded. The view is left
                // untouched, but the choice is kept for calls made once it is configured.
                enabledHelper.enabled = enabled;
            } else {
                enabledHelper.applyEnabled(enabled);
            }
        }

        @Nullable
        @Override
        public TransformationMethod transformMethod(@Nullable TransformationMethod transformationMethod) {
            return isEmojiUnavailable()
                    ? transformationMethod
                    : enabledHelper.transformMethod(transformationMethod);
        }


        public final boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }
    }
}
