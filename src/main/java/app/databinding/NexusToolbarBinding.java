/*
 * Binds the toolbar-only version of the connection-status layout to a ViewModelNexus and a
 * NexusHandler. isOnline controls whether the action button is enabled and clickable.
 * connectionState controls the button's alpha and scale, the box's visibility, and the icon's
 * scale and visibility. Setters and view-model notifications set dirty bits and request a rebind;
 * executeBindings clears a snapshot of the bits and updates only the groups they select. Clicking
 * the button calls App.launchMain with the current handler's activity.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.nexus.ViewModelNexus;
import com.google.android.material.appbar.AppBarLayout;

public class NexusToolbarBinding extends NexusBindingBase
        implements ClickDispatcher.ClickTarget {

  /**
   * Only the app bar and toolbar lack binding expressions; they sit in slots 4 and 5 after the
   * four tagged views in slots 0 to 3.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appbarlayout, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
  }
  public long mDirtyFlags = -1L;
  // listeners
  public final View.OnClickListener mClickCallback;

  public NexusToolbarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private NexusToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // This layout has no guidelines, backdrop, separate box or second icon, so each of those
    // arguments is null. One local field is reserved for the view model.
    super(bindingComponent, root, 1,
        (AppBarLayout) bindings[4], null, null, (ImageButton) bindings[3],
        null, null, null, null, null, null, null,
        (View) bindings[1], (ImageView) bindings[2], null,
        (ConstraintLayout) bindings[0], (Toolbar) bindings[5]);
    this.actionButton.setTag(null);
    this.boxView.setTag(null);
    this.iconView.setTag(null);
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // listeners
    mClickCallback = new ClickDispatcher(this, /* method */ 1);
    // dirty flag
    synchronized(this) {
      // Bit 16 alone passes masks 29, 21 and 25, so the first rebind sets every bound view.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int targetId, View eventSource) {
    // A null handler makes the click a no-op; the local copy keeps the check and the call on the
    // same object.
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
      // The flags are copied and reset under the lock, so a setter running meanwhile sets bits for
      // the next pass instead of losing them.
      __dirtyFlagsCopy = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    ViewModelNexus viewModel = this.viewModel;
    final int viewModel_connectionState;
    boolean viewModel_isOnline = false;
    // Mask 29 is bits 1, 4, 8 and 16. Handler bit 2 is excluded because no view depends on the
    // handler.
    if ((__dirtyFlagsCopy & 29) != 0) {
      // Mask 21 is bits 1, 4 and 16. With flags 8 only, this is skipped and the state is left at 0
      // but never applied, because the state block below also needs mask 21.
      if ((__dirtyFlagsCopy & 21) != 0&& viewModel != null) {
        // read viewModel.connectionState
        viewModel_connectionState = viewModel.connectionState;
      } else {
        viewModel_connectionState = 0;
      }
      // Mask 25 is bits 1, 8 and 16. When the view model is null, isOnline stays false, so the
      // button is disabled.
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
      // setOnClickListener makes the button clickable, so this call comes last to make it
      // unclickable again while offline.
      this.actionButton.setClickable(viewModel_isOnline);
    }
    if ((__dirtyFlagsCopy & 21) != 0) {
        ViewModelNexus.setAlphaForState(this.actionButton, viewModel_connectionState);
        // This layout scales the action button by state as well as fading it.
        ViewModelNexus.setScaleForState(this.actionButton, viewModel_connectionState);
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
    // Moves the local field 0 observer to the new view model, so the old one's changes are no
    // longer received.
    updateRegistration(0, viewModel);
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Id 18 pairs with the id setVariable routes to setViewModel.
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
    // fieldId 0 is treated as a whole-object change and sets bit 1. 14 sets the state bit 4 and 13
    // sets the online bit 8. Returning true triggers a rebind; any other id is reported as not
    // handled.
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
            // Bit 16 is in every mask, so all bound views refresh; the handler bit is not needed.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
