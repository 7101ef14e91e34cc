/*
 * Binds a ConstraintLayout holding a guideline, a view pager and a circle indicator, and passes
 * them to CarouselIndicatorAltBinding. No variables are bound. A single dirty bit is set by the
 * constructor and by invalidateAll, and cleared by executeBindings. Each of these settings is
 * followed by requestRebind, so hasPendingBindings stays true until the scheduled pass runs.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.R;

import me.relex.circleindicator.CircleIndicator;

public class ViewPagerIndicatorBinding extends CarouselIndicatorAltBinding  {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guideline2, 1);
        sViewsWithIds.put(R.id.viewpager, 2);
        sViewsWithIds.put(R.id.indicator, 3);
    }

    public ViewPagerIndicatorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ViewPagerIndicatorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The guideline is slot 1, the indicator slot 3, and the pager slot 2, passed as a plain
        // View. The null fills a parameter this layout does not supply.
        super(bindingComponent, root, 0, (Guideline) bindings[1], null, (CircleIndicator) bindings[3], (View) bindings[2]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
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
        // No observables are registered, so field changes never trigger a rebind.
        return false;
    }

    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the bit before requesting the rebind, so hasPendingBindings reports true until
            // the pass runs.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variable id.
        return false;
    }
}
