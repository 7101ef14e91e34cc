/*
 * Abstract binding base that holds a connection and a connection view model in public fields.
 * Subclasses implement both setters, and the constructor passes its observed field count straight
 * to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.nexus.ViewModelNexusConnection;

import app.nexus.ConnectionFragment.ConnectionObservable;

public abstract class NexusConnectionBinding extends ViewDataBinding {
  public ViewModelNexusConnection mConnection;
  public ConnectionObservable mViewModel;

  public NexusConnectionBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setConnection(ViewModelNexusConnection Connection);

  public abstract void setViewModel(ConnectionObservable ViewModel);
}
