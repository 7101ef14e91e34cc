/*
 * Binds a tabbed pager layout whose root is a ConstraintLayout holding a tab strip, a pager, a
 * divider image and a console container, and hands those views to TabbedPagerBinding. No variables
 * are bound. The views are found once at construction, one pending pass is marked, and that mark
 * is cleared when the pass runs.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.uicommon.LockableViewPager;
import com.google.android.material.tabs.TabLayout;

public class ConsoleTabbedPagerAlternateBinding extends TabbedPagerBinding  {

    /**
     * Maps layout view ids to slots in the array that mapBindings builds. Slot 0 is the root, so
     * numbering starts at 1 and the array size passed below is 5.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tab_layout, 1);
        sViewsWithIds.put(R.id.pager, 2);
        sViewsWithIds.put(R.id.divider, 3);
        sViewsWithIds.put(R.id.console_container, 4);
    }

    public ConsoleTabbedPagerAlternateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ConsoleTabbedPagerAlternateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow sViewsWithIds: 4 is the console container, 3 the divider, 2 the pager and 1
        // the tab strip. The 0 is the local field count, since nothing observable is tracked.
        super(bindingComponent, root, 0, (FrameLayout) bindings[4], (ImageView) bindings[3], (LockableViewPager) bindings[2], (TabLayout) bindings[1]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // The field initializer has already run and set every bit; narrowing to 1 leaves a
            // single pending pass.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
}
