/*
 * Abstract base that holds the empty-result panel's button, container and three text views, plus
 * the noResultsHandler variable. NoResultsBinding sets that variable and reads it when the button
 * is clicked, and it implements setNoResultsHandler.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.views.NoResultsView;

public abstract class NoResultsBindingBase extends ViewDataBinding {

  public final Button actionButton;
  public final TextView descriptionTextview;
  public final FrameLayout container;
  public final TextView headingTextview;
  public final TextView titleView;

  // variables for all the data bindings
  public NoResultsView.StateListener noResultsHandler;

  /**
   * Each view is stored exactly as passed, with no null checks. NoResultsBinding supplies them
   * from its mapped slots, where titleView is slot 2, headingTextview slot 3 and
   * descriptionTextview slot 4.
   */
  public NoResultsBindingBase(Object bindingComponent, View root,
      int localFieldCount,
      Button actionButton, TextView descriptionTextview,
      FrameLayout container, TextView headingTextview,
      TextView titleView) {
    super(bindingComponent, root, localFieldCount);
    this.actionButton = actionButton;
    this.descriptionTextview = descriptionTextview;
    this.container = container;
    this.headingTextview = headingTextview;
    this.titleView = titleView;
  }

  public abstract void setNoResultsHandler(NoResultsView.StateListener noResultsHandler);
}
