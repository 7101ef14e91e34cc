/*
 * Abstract base shared by the connection-status layouts. It accepts every view that any variant
 * may contain and keeps five of them as fields. It holds the nexusHandler and viewModel variables.
 * setVariable routes variable ids to the setters the subclasses implement, and each subclass reads
 * these fields in its own executeBindings and click handler.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.nexus.ActivityNexus;
import com.lannolio.ampwifi.nexus.ViewModelNexus;
import com.google.android.material.appbar.AppBarLayout;

public abstract class NexusBindingBase extends ViewDataBinding {

  public final ImageButton actionButton;
  public final View boxView;
  public final ImageView iconView;
  public final ConstraintLayout rootLayout;
  public final Toolbar toolbar;

  // variables for all the data bindings
  public ActivityNexus.NexusHandler nexusHandler;
  /**
   * Subclasses observe this object through local field 0. It may be null, which binds as offline
   * with state 0.
   */
  public ViewModelNexus viewModel;

  /**
   * Each variant passes null for the views its layout does not have. Only actionButton, boxView,
   * iconView, rootLayout and toolbar are kept as fields.
   */
  public NexusBindingBase(Object bindingComponent, View root,
      int localFieldCount,
      AppBarLayout appbarlayout, ImageView backgroundView,
      View box, ImageButton actionButton, Guideline centerLeft,
      Guideline centerRight, Guideline edgeLeft, Guideline edgeRight,
      Guideline guideline, Guideline guideline4,
      Guideline guidelineHorizontalCenter, View boxView,
      ImageView iconView, ImageView iconView2, ConstraintLayout rootLayout,
      Toolbar toolbar) {
    super(bindingComponent, root, localFieldCount);
    this.actionButton = actionButton;
    this.boxView = boxView;
    this.iconView = iconView;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
  }

  public abstract void setNexusHandler(ActivityNexus.NexusHandler nexusHandler);
  public abstract void setViewModel(ViewModelNexus viewModel);

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (18 == variableId) {
      setViewModel((ViewModelNexus) variable);
    } else if (5 == variableId) {
      setNexusHandler((ActivityNexus.NexusHandler) variable);
    } else {
      return false;
    }
    return true;
  }
}
