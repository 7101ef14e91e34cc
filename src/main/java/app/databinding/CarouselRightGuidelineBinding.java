package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * Carousel binding whose layout is positioned by guideline3 as the right guideline
 */
public class CarouselRightGuidelineBinding extends CarouselIndicatorAltBinding {
    /**
     * Maps layout ids to binding slots: 0 is the root, 1 guideline3, 2 the viewpager, 3 the
     * indicator.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline3, 1);
        sViewsWithIds.put(R.id.viewpager, 2);
        sViewsWithIds.put(R.id.indicator, 3);
    }

    public CarouselRightGuidelineBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots, so slot 3 is the highest index used.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private CarouselRightGuidelineBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The left guideline is null because only guideline3 is mapped. The viewpager view in slot
        // 2 becomes viewPager.
        super(bindingComponent, root, 0,
              null, (Guideline) bindings[1]
            , (CircleIndicator) bindings[3]
            , (View) bindings[2]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Only the static flag is set. executeBindings() binds nothing, so the first
                // pass just clears it.
                mDirtyFlags = 0x1L;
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
    public void executeBindings() {
        synchronized(this) {
            // No expressions to apply; each pass only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
