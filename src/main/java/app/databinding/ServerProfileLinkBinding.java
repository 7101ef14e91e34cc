package app.databinding;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;

import callback.ClickDispatcher;
import app.nexus.AddConnectionFragment;

/**
 * Card binding that opens the server profile settings screen on click. The host is stored for the
 * click handler; no view shows it.
 */
public class ServerProfileLinkBinding extends SingleHostBindingBase  implements ClickDispatcher.ClickTarget {
    // views
    public final IconHeadingSubheadingCardView cardView;
    // listeners
    public final View.OnClickListener clickListener;

    public ServerProfileLinkBinding(DataBindingComponent bindingComponent, View root) {
        // The layout has two tagged views: index 0 is the root FrameLayout and index 1 is the
        // card.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private ServerProfileLinkBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((FrameLayout) bindings[0]).setTag(null);
        this.cardView = (IconHeadingSubheadingCardView) bindings[1];
        this.cardView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        this.clickListener = new ClickDispatcher(this, 1);
        synchronized(this) {
                // Field initializers run after super(), so this replaces the all-ones start value.
                // Only 0x2 is set, so the first executeBindings() pass attaches the click listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any marked change has not yet been applied by executeBindings().
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void setHost(AddConnectionFragment.AddConnectionState Host) {
        this.host = Host;
        synchronized(this) {
            // executeBindings() never tests 0x1, so a new host refreshes no view. It only changes
            // what the next click reads.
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
            // Flags are read and cleared together under the lock, so a change marked during the
            // view updates waits for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.cardView.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // host
        AddConnectionFragment.AddConnectionState Host = this.host;
        // host != null
        boolean hostJavaLangObjectNull = false;



        hostJavaLangObjectNull = (Host) != (null);
        // A click before any host is set does nothing.
        if (hostJavaLangObjectNull) {
            Context context = Host.fragment.getActivity();
            context.startActivity(new Intent().setClassName(context, "com.lannolio.ampwifi.ActivitySettingsServerProfile"));
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): host
        flag 1 (0x2L): null
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            setHost((AddConnectionFragment.AddConnectionState) variable);
        } else {
            return false;
        }
        return true;
    }
}
