/*
 * Base for the tabbed pager bindings. It stores the console container, pager and tab strip that
 * each variant finds in its layout and passes up. The console container can be null, as in the
 * linear variant. It also supplies an invalidateAll and a setVariable that fit a binding without
 * variables.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.uicommon.LockableViewPager;
import com.google.android.material.tabs.TabLayout;

public abstract class TabbedPagerBinding extends ViewDataBinding  {

    // views
    @NonNull
    public final FrameLayout consoleContainer;
    @NonNull
    public final LockableViewPager pager;
    @NonNull
    public final TabLayout tabLayout;

    public TabbedPagerBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout consoleContainer, ImageView divider, LockableViewPager pager, TabLayout tabLayout) {
        super(bindingComponent, root, localFieldCount);
        this.consoleContainer = consoleContainer;
        this.pager = pager;
        this.tabLayout = tabLayout;
    }

    // The variants bind no variables, so there is nothing to mark or set.
    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, telling callers that no variable exists here.
        return false;
    }}
