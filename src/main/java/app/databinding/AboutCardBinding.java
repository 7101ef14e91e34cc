/*
 * Binds a card view so that tapping it opens ActivityAbout, using the context of the fragment held
 * by the about handler. The constructor maps two views, marks the initial bind dirty and requests
 * a rebind. executeBindings then attaches a single ClickDispatcher to the card. Each click reads
 * whatever aboutHandler holds at that moment. Dirty bit 1 records a handler change and bit 2
 * records the initial or full bind. Only bit 2 causes any view work, so replacing the handler
 * never needs the views to be touched.
 */
package app.databinding;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import com.lannolio.ampwifi.ActivityAbout;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;
import app.nexus.AboutFragment;

public class AboutCardBinding extends AboutCardBindingBase
        implements ClickDispatcher.ClickTarget {

  /**
   * The -1 start value is replaced by 0x2 in the constructor, so the first executeBindings pass
   * attaches the click listener.
   */
  public long mDirtyFlags = -1L;
  // listeners
  public final View.OnClickListener mClickCallback;

  public AboutCardBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots are mapped: slot 0 is the root FrameLayout and slot 1 is the card, matching the
    // casts in the private constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  private AboutCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (IconHeadingSubheadingCardView) bindings[1]);
    this.headingCard.setTag(null);
    ((FrameLayout) bindings[0]).setTag(null);
    // Tagging the root with this binding lets the data binding library find this instance from the
    // view later.
    root.setTag(R.id.dataBinding, this);
    // listeners
    mClickCallback = new ClickDispatcher(this, /* method */ 1);
    // dirty flag
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int targetId, View eventSource) {
    // The handler is read once into a local, so the null check and the use see the same object;
    // with no handler set, a tap does nothing.
    AboutFragment.AboutState aboutHandler = this.aboutHandler;
    if (aboutHandler != null) {
      Context context = aboutHandler.fragment.getContext();
      context.startActivity(new Intent(context, ActivityAbout.class));
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so a bit set by a setter while this pass
      // runs is kept for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 2) != 0) {
      this.headingCard.setOnClickListener(mClickCallback);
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
  public void setAboutHandler(AboutFragment.AboutState aboutHandler) {
    this.aboutHandler = aboutHandler;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Id 3 is the same id that setVariable accepts for the about handler.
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
            // This replaces the flags instead of OR-ing them: bit 1 is dropped because
            // executeBindings has nothing to redo for a handler change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (3 == variableId) {
            setAboutHandler((AboutFragment.AboutState) variable);
        } else {
            return false;
        }
        return true;
    }
}
