/*
 * Binds the edge-guideline version of the connection-status layout to a ViewModelNexus and a
 * NexusHandler. isOnline drives whether the action button is enabled and clickable.
 * connectionState drives the button's alpha and scale, the box's visibility, and the icon's scale
 * and visibility. Setters and observed view-model changes OR bits into mDirtyFlags and request a
 * rebind; executeBindings copies and clears the bits and uses masks to choose which view groups to
 * update. A button click reads the handler at that moment and passes its activity to
 * App.launchMain.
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

public class NexusEdgeBinding extends NexusBindingBase
        implements ClickDispatcher.ClickTarget {

  /**
   * Maps ids of views that have no binding expressions to slots 4 to 9 of the ten-slot bindings
   * array. The tagged views fill slots 0 to 3.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appbarlayout, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.edgeLeft, 6);
    sViewsWithIds.put(R.id.centerLeft, 7);
    sViewsWithIds.put(R.id.centerRight, 8);
    sViewsWithIds.put(R.id.edgeRight, 9);
  }
  public long mDirtyFlags = -1L;
  // listeners
  public final View.OnClickListener mClickCallback;

  public NexusEdgeBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private NexusEdgeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The four edge and center guidelines come from slots 6 to 9. The backdrop, the separate box,
    // the other guidelines and the second icon are null here. One local field is reserved for the
    // view model.
    super(bindingComponent, root, 1,
        (AppBarLayout) bindings[4], null, null, (ImageButton) bindings[3],
        (Guideline) bindings[7], (Guideline) bindings[8],
        (Guideline) bindings[6], (Guideline) bindings[9], null, null, null,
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
      // Bit 16 satisfies masks 29, 21 and 25, so the first executeBindings reads both view-model
      // values and sets every bound view.
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int targetId, View eventSource) {
    // A local copy keeps the null check and the call on the same handler; when none is set the
    // click is ignored.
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
      // The copy and reset share one lock, so bits raised by a setter during the pass survive for
      // the next rebind.
      __dirtyFlagsCopy = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    ViewModelNexus viewModel = this.viewModel;
    final int viewModel_connectionState;
    boolean viewModel_isOnline = false;
    // Mask 29 is bits 1, 4, 8 and 16. A handler-only change sets bit 2 and skips all work here,
    // since the listener reads the handler on click.
    if ((__dirtyFlagsCopy & 29) != 0) {
      // Mask 21 is bits 1, 4 and 16. For example, flags 4 from fieldId 14 read connectionState,
      // while 4&25 is 0, so isOnline is left false and unused.
      if ((__dirtyFlagsCopy & 21) != 0&& viewModel != null) {
        // read viewModel.connectionState
        viewModel_connectionState = viewModel.connectionState;
      } else {
        viewModel_connectionState = 0;
      }
      // Mask 25 is bits 1, 8 and 16. With a null view model, isOnline stays false and the button
      // is disabled.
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
      // setOnClickListener switches clickability on, so this later call is what leaves the button
      // unclickable while offline.
      this.actionButton.setClickable(viewModel_isOnline);
    }
    if ((__dirtyFlagsCopy & 21) != 0) {
        ViewModelNexus.setAlphaForState(this.actionButton, viewModel_connectionState);
        // Unlike the backdrop and guideline layouts, this layout also scales the action button by
        // state.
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
    // Swaps which object is observed at local field 0, so changes from the old view model no
    // longer reach onFieldChange.
    updateRegistration(0, viewModel);
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Id 18 is the id NexusBindingBase.setVariable maps to this setter.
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
    // fieldId 0 marks the whole view model dirty with bit 1. fieldId 14 maps to the state bit 4
    // and 13 to the online bit 8. Returning true asks the library to rebind, and an unlisted id
    // returns false.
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
            // The flags are replaced by bit 16 alone, which every mask includes, so a full refresh
            // follows; the handler bit carries no view work.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
