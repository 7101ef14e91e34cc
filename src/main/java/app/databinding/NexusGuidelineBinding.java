/*
 * Binds the guideline-based version of the connection-status layout, which has a box and a second
 * icon, to a ViewModelNexus and a NexusHandler. The view model's isOnline sets whether the action
 * button is enabled and clickable. connectionState sets the button's alpha, the box's visibility,
 * and the icon's scale and visibility. Changes from the setters and from the observed view model
 * OR bits into mDirtyFlags and request a rebind; executeBindings uses a cleared copy of the bits
 * to update only the affected group. Clicks call App.launchMain with the handler's activity, read
 * at click time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.nexus.ViewModelNexus;
import com.google.android.material.appbar.AppBarLayout;

public class NexusGuidelineBinding extends NexusBindingBase
        implements ClickDispatcher.ClickTarget {

  /**
   * Places the views without binding expressions in slots 4 to 11 of the twelve-slot bindings
   * array. Slots 0 to 3 hold the tagged root, box, icon and button.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ic_icon, 4);
    sViewsWithIds.put(R.id.appbarlayout, 5);
    sViewsWithIds.put(R.id.toolbar, 6);
    sViewsWithIds.put(R.id.box, 7);
    sViewsWithIds.put(R.id.centerLeft, 8);
    sViewsWithIds.put(R.id.centerRight, 9);
    sViewsWithIds.put(R.id.guideline4, 10);
    sViewsWithIds.put(R.id.guideline_horizontal_center, 11);
  }
  public long mDirtyFlags = -1L;
  // listeners
  public final View.OnClickListener mClickCallback;

  public NexusGuidelineBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }

  private NexusGuidelineBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The center guidelines, guideline4 and the horizontal center come from slots 8 to 11, and the
    // second icon from slot 4. The backdrop and the edge guidelines are null here. Local field
    // count 1 is for the view model.
    super(bindingComponent, root, 1,
        (AppBarLayout) bindings[5], null, (View) bindings[7], (ImageButton) bindings[3],
        (Guideline) bindings[8], (Guideline) bindings[9], null, null, null,
        (Guideline) bindings[10], (Guideline) bindings[11],
        (View) bindings[1], (ImageView) bindings[2], (ImageView) bindings[4],
        (ConstraintLayout) bindings[0], (Toolbar) bindings[6]);
    this.actionButton.setTag(null);
    this.boxView.setTag(null);
    this.iconView.setTag(null);
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // listeners
    mClickCallback = new ClickDispatcher(this, /* method */ 1);
    // dirty flag
    synchronized(this) {
      // Starting with bit 16 alone makes the first pass satisfy every mask and set all bound
      // views.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int targetId, View eventSource) {
    // The handler is read once so the check and use agree; with no handler, clicks do nothing.
    ActivityNexus.NexusHandler nexusHandler = this.nexusHandler;
    if (nexusHandler != null) {
      App.launchMain(nexusHandler.activity);
    }
  }

  @Override
  public void executeBindings() {
    // flag bits: 1 view model, 2 handler, 4 state changed, 8 online changed, 16 initial bind
    long __dirtyFlagsCopy;
    synchronized(this) {
      // Taking and zeroing the flags under the lock keeps any bit set by a concurrent setter for
      // the following pass.
      __dirtyFlagsCopy = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    ViewModelNexus viewModel = this.viewModel;
    final int viewModel_connectionState;
    boolean viewModel_isOnline = false;
    // Mask 29 covers bits 1, 4, 8 and 16. Bit 2 from setNexusHandler is not part of it, so a
    // handler change leaves the views as they are.
    if ((__dirtyFlagsCopy & 29) != 0) {
      // Mask 21 covers bits 1, 4 and 16; when this fails, or the view model is null, the state is
      // left at 0.
      if ((__dirtyFlagsCopy & 21) != 0&& viewModel != null) {
        // read viewModel.connectionState
        viewModel_connectionState = viewModel.connectionState;
      } else {
        viewModel_connectionState = 0;
      }
      // Mask 25 covers bits 1, 8 and 16. For example, flags 1 from setViewModel pass both masks,
      // so both values are read and both view groups below are updated.
      if ((__dirtyFlagsCopy & 25) != 0&& viewModel != null) {
        // read viewModel.isOnline()
        viewModel_isOnline = viewModel.isOnline();
      }
    } else {
      viewModel_connectionState = 0;
    }
    if ((__dirtyFlagsCopy & 25) != 0) {
      this.actionButton.setEnabled(viewModel_isOnline);
      this.actionButton.setOnClickListener(mClickCallback);
      // This call comes after setOnClickListener, which makes a view clickable, so offline state
      // still leaves the button unclickable.
      this.actionButton.setClickable(viewModel_isOnline);
    }
    if ((__dirtyFlagsCopy & 21) != 0) {
        // In this layout the state does not scale the action button; only the icon is scaled.
        ViewModelNexus.setAlphaForState(this.actionButton, viewModel_connectionState);
        ViewModelNexus.setVisibilityForState(this.boxView, viewModel_connectionState);
        ViewModelNexus.setScaleForState(this.iconView, viewModel_connectionState);
        ViewModelNexus.setVisibilityForState(this.iconView, viewModel_connectionState);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) { return true; }
    }
    return false;
  }

  @Override
  public void setNexusHandler(ActivityNexus.NexusHandler nexusHandler) {
    this.nexusHandler = nexusHandler;
    synchronized(this) {
      mDirtyFlags |= 2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void setViewModel(ViewModelNexus viewModel) {
    // Re-points the observer at local field 0 to the new view model; changes from the old one stop
    // being delivered.
    updateRegistration(0, viewModel);
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Id 18 is the variable id NexusBindingBase.setVariable sends here.
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeViewModel((ViewModelNexus) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(ViewModelNexus ViewModel, int fieldId) {
    // fieldId 0 counts as a full view-model change and sets bit 1. 14 sets the state bit 4 and 13
    // sets the online bit 8. A true result makes the library schedule a rebind, while other ids
    // return false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 1L;
      }
      return true;
    }
    if (fieldId == 14) {
      synchronized(this) {
        mDirtyFlags |= 4L;
      }
      return true;
    }
    else if (fieldId == 13) {
      synchronized(this) {
        mDirtyFlags |= 8L;
      }
      return true;
    }
    return false;
  }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 16 alone refreshes every bound view, because each mask includes it; the handler
            // bit is not needed.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
