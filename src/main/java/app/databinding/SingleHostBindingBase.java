/*
 * Abstract base for a binding with one variable, an AddConnectionState host, set through setHost;
 * it keeps no views as fields.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.nexus.AddConnectionFragment;

public abstract class SingleHostBindingBase extends ViewDataBinding {

  // variables
  public AddConnectionFragment.AddConnectionState host;

  public SingleHostBindingBase(Object bindingComponent, View root,
      int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  public abstract void setHost(AddConnectionFragment.AddConnectionState host);
}
