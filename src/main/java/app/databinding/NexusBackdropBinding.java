/*
 * Binds a connection-status layout with a backdrop image to a ViewModelNexus and a NexusHandler.
 * The action button's enabled and clickable state follows isOnline. The button's alpha, the box's
 * visibility, and the icon's scale and visibility follow connectionState. Setters and view-model
 * change callbacks set bits in mDirtyFlags and request a rebind; executeBindings takes a snapshot
 * of the bits and updates only the groups of views whose inputs changed. The view model is
 * observed as local field 0, so its property notifications arrive through onFieldChange. A button
 * click calls App.launchMain with the handler's activity, read at the time of the click.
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

public class NexusBackdropBinding extends NexusBindingBase
        implements ClickDispatcher.ClickTarget {

  /**
   * Each entry maps a view id to its slot in the 11-entry bindings array. Slots 0 to 3 are the
   * root, box, icon and button, which are found by their binding tags instead.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.guideline, 4);
    sViewsWithIds.put(R.id.guideline4, 5);
    sViewsWithIds.put(R.id.backgrop, 6);
    sViewsWithIds.put(R.id.ic_icon, 7);
    sViewsWithIds.put(R.id.appbarlayout, 8);
    sViewsWithIds.put(R.id.toolbar, 9);
    sViewsWithIds.put(R.id.box, 10);
  }
  public long mDirtyFlags = -1L;
  // listeners
  public final View.OnClickListener mClickCallback;

  public NexusBackdropBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
  }

  private NexusBackdropBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // localFieldCount 1 reserves the slot in which the view model is observed. The guidelines this
    // layout lacks are passed as null.
    super(bindingComponent, root, 1,
        (AppBarLayout) bindings[8], (ImageView) bindings[6], (View) bindings[10], (ImageButton) bindings[3],
        null, null, null, null,
        (Guideline) bindings[4], (Guideline) bindings[5], null,
        (View) bindings[1], (ImageView) bindings[2], (ImageView) bindings[7],
        (ConstraintLayout) bindings[0], (Toolbar) bindings[9]);
    this.actionButton.setTag(null);
    this.boxView.setTag(null);
    this.iconView.setTag(null);
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // listeners
    mClickCallback = new ClickDispatcher(this, /* method */ 1);
    // dirty flag
    synchronized(this) {
      // Bit 16 on its own is included in all three masks used by executeBindings, so the first
      // pass sets every bound view.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int targetId, View eventSource) {
    // A null handler means the button click does nothing.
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
      __dirtyFlagsCopy = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    ViewModelNexus viewModel = this.viewModel;
    final int viewModel_connectionState;
    boolean viewModel_isOnline = false;
    // Mask 29 covers bits 1, 4, 8 and 16, which are the cases that need a view-model read. Bit 2
    // is absent, so a handler change alone updates no views.
    if ((__dirtyFlagsCopy & 29) != 0) {
      // Mask 21 covers bits 1, 4 and 16. When the view model is null the state stays 0 and
      // isOnline stays false, so the button ends up disabled.
      if ((__dirtyFlagsCopy & 21) != 0&& viewModel != null) {
        // read viewModel.connectionState
        viewModel_connectionState = viewModel.connectionState;
      } else {
        viewModel_connectionState = 0;
      }
      // Mask 25 covers bits 1, 8 and 16. For example, if only the online flag 8 is set, then 8&21
      // is 0, so the state is left at its placeholder 0 and never applied; 8&25 is 8, so isOnline
      // is read and only the button block runs.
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
      // This call must come after setOnClickListener, because Android's setOnClickListener makes a
      // view clickable; this line puts clickable back to false when offline.
      this.actionButton.setClickable(viewModel_isOnline);
    }
    if ((__dirtyFlagsCopy & 21) != 0) {
        // In this layout the state only changes the button's alpha, not its scale.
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
    // Moves the observer at local field 0 to the new object, so changes from the previous view
    // model stop arriving.
    updateRegistration(0, viewModel);
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Id 18 matches the id NexusBindingBase.setVariable routes to setViewModel.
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
    // fieldId 0 flags the whole view model, like a new assignment, while 14 sets only the state
    // bit 4 and 13 sets only the online bit 8. Returning true makes the library schedule a rebind;
    // any other id returns false and nothing is redrawn.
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
            // Bit 16 alone passes every mask, so all bound views refresh; the handler bit needs no
            // work.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
