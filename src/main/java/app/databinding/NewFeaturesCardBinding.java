/*
 * Binds a card so that tapping it opens ActivityNewFeatures through the presenter's fragment
 * context. The constructor maps two views, clears their tags, registers the binding on the root
 * and creates one ClickDispatcher. It then sets dirty bit 2 and requests a rebind. executeBindings
 * attaches that listener to the card only when bit 2 is set. setPresenter sets bit 1, which
 * executeBindings ignores, because the click path reads the presenter field at the moment of the
 * tap.
 */
package app.databinding;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import com.lannolio.ampwifi.ActivityNewFeatures;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;
import app.nexus.NewFeaturesFragment;

public class NewFeaturesCardBinding extends SimpleCardBinding
        implements ClickDispatcher.ClickTarget {

  /**
   * This start value is overwritten with 2 in the constructor before any rebind runs.
   */
  public long dirtyFlags = -1L;
  public final View.OnClickListener clickListener;

  public NewFeaturesCardBinding(DataBindingComponent bindingComponent, View root) {
    // Slot 0 receives the root FrameLayout and slot 1 receives the card.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  private NewFeaturesCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (IconHeadingSubheadingCardView) bindings[1]);
    this.card.setTag(null);
    ((FrameLayout) bindings[0]).setTag(null);
    // Tagging the root with this binding lets the library find this instance from the view.
    bindView(root);
    clickListener = new ClickDispatcher(this, /* method */ 1);
    synchronized(this) {
      dirtyFlags = 2L;
    }
    requestRebind();
  }

  private void bindView(View root) {
    root.setTag(R.id.dataBinding, this);
  }

  @Override
  public final void _internalCallbackOnClick(int targetId, View eventSource) {
    // The presenter is copied to a local so the check and the call use the same object; a null
    // presenter makes the tap a no-op.
    NewFeaturesFragment.NewFeaturesState presenter = this.presenter;
    if (presenter != null) {
      presenter.fragment.getContext().startActivity(
          new Intent(presenter.fragment.getContext(), ActivityNewFeatures.class));
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Snapshot and reset happen under one lock, so a flag raised by setPresenter during this
      // pass is not lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    }
    // Only the initial or full-invalidate bit triggers work; the listener itself never changes.
    if ((dirtyFlags & 2) != 0) {
      this.card.setOnClickListener(clickListener);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) { return true; }
    }
    return false;
  }

  @Override
  public void setPresenter(NewFeaturesFragment.NewFeaturesState host) {
    this.presenter = host;
    synchronized(this) {
      dirtyFlags |= 1L;
    }
    // Id 3 is the id setVariable routes to setPresenter.
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Setting the flags to 2 alone is enough to re-attach the listener; the presenter bit
            // carries no view work.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            // A value that is not a NewFeaturesState throws ClassCastException at this cast; any
            // other id returns false.
            setPresenter((NewFeaturesFragment.NewFeaturesState) variable);
        } else {
            return false;
        }
        return true;
    }
}
