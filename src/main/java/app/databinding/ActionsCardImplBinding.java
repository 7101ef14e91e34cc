/*
 * Concrete binding for the actions card layout. The public constructor maps the root's views, tags
 * the root with this binding and builds an ActionsClickHandler over this binding with source id 1
 * as the first-button listener. executeBindings() attaches that listener and makes the card
 * clickable only while flag 0x2 is pending. setVariable() routes variable id 3 to setViewModel(),
 * which stores the view model and marks flag 0x1.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.uicommon.IconHeadingActionsCardView;

import callback.ActionsClickHandler;
import app.nexus.BackgroundMediaPlayerFragment;

public class ActionsCardImplBinding extends ActionsCardBinding implements ActionsClickHandler.ActionsClickListener {
    // listeners
    public final IconHeadingActionsCardView.OnButtonClickListener firstButtonListener;

    public ActionsCardImplBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings() fills a two-slot array. Slot 0 is the root FrameLayout and slot 1 is the
        // card view, and no include or id maps are passed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private ActionsCardImplBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (IconHeadingActionsCardView) bindings[1]);
        this.cardView.setTag(null);
        ((FrameLayout) bindings[0]).setTag(null);
        // Storing this binding under R.id.dataBinding on the root lets binding lookups on that
        // view find this instance.
        root.setTag(R.id.dataBinding, this);
        this.firstButtonListener = new ActionsClickHandler(this, 1);
        synchronized(this) {
                // Only 0x2 starts set, so the first executeBindings() pass wires the button
                // listener and the clickable state.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void setViewModel(BackgroundMediaPlayerFragment.PlayerCallbacks ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // executeBindings() never tests 0x1, so setting a view model refreshes nothing on the
            // card.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared under the lock, so a change marked during this pass
            // stays set for the next pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.cardView.setOnFirstButtonClickListener(this.firstButtonListener);
            this.cardView.setClickable(true);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Resetting to 0x2 rather than all ones still reapplies the listener and clickable
            // state, the only things executeBindings() sets.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            setViewModel((BackgroundMediaPlayerFragment.PlayerCallbacks) variable);
        } else {
            // Any other variable id returns false, telling the caller this layout has no such
            // variable.
            return false;
        }
        return true;
    }
}
