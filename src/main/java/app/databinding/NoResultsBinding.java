/*
 * Binds the empty-result panel so that its action button opens help. A tap calls App.launchHelp
 * with the view's context and its hint parsed as a Uri. The constructor maps five views, clears
 * the tags on the button and container, registers the binding on the root, sets dirty bit 2 and
 * requests a rebind. executeBindings attaches the one ClickDispatcher when bit 2 is set.
 * setNoResultsHandler only sets bit 1, so the handler is read when the tap happens rather than
 * bound into views.
 */
package app.databinding;

import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.views.NoResultsView;

public class NoResultsBinding extends NoResultsBindingBase
        implements ClickDispatcher.ClickTarget {

  /**
   * These three text views have no binding expressions and occupy slots 2 to 4; slots 0 and 1 are
   * the tagged container and button.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textview_emptyset, 2);
    sViewsWithIds.put(R.id.heading_textview, 3);
    sViewsWithIds.put(R.id.description_textview, 4);
  }
  public long mDirtyFlags = -1L;
  // listeners
  public final View.OnClickListener mClickCallback;

  public NoResultsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private NoResultsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The constructor arguments follow the base order: button from slot 1, description from slot
    // 4, container from slot 0, heading from slot 3 and title from slot 2.
    super(bindingComponent, root, 0,
        (Button) bindings[1],
        (TextView) bindings[4],
        (FrameLayout) bindings[0],
        (TextView) bindings[3],
        (TextView) bindings[2]);
    this.actionButton.setTag(null);
    this.container.setTag(null);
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
    // Copied to a local so the null check and use match; without a handler the tap does nothing.
    NoResultsView.StateListener noResultsHandler = this.noResultsHandler;
    if (noResultsHandler != null) {
      // The view's hint is read at click time, so a later change to it affects the next tap.
      App.launchHelp(noResultsHandler.noResultsView.getContext(), Uri.parse(noResultsHandler.noResultsView.hint));
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are taken and reset under the lock so bits set during this pass remain for the
      // next.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Only the initial or full-invalidate bit attaches the listener; handler changes need no view
    // update.
    if ((dirtyFlags & 2) != 0) {
      this.actionButton.setOnClickListener(mClickCallback);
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
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setNoResultsHandler(NoResultsView.StateListener noResultsHandler) {
    this.noResultsHandler = noResultsHandler;
    synchronized(this) {
      mDirtyFlags |= 1L;
    }
    // Id 5 is the id setVariable accepts for this handler.
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 2 alone re-attaches the listener; the handler bit carries no view work.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // A value that is not a StateListener throws ClassCastException at this cast; any other id
    // returns false.
    if (5 == variableId) {
      setNoResultsHandler((NoResultsView.StateListener) variable);
      return true;
    }
    return false;
  }
}
