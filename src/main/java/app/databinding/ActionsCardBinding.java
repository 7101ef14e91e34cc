/*
 * Abstract data binding base for an actions card. It keeps the card view handed in by a subclass
 * constructor, and a public view model field that ActionsCardImplBinding's setViewModel() assigns.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.uicommon.IconHeadingActionsCardView;

import app.nexus.BackgroundMediaPlayerFragment;

public abstract class ActionsCardBinding extends ViewDataBinding {
  public final IconHeadingActionsCardView cardView;

  public BackgroundMediaPlayerFragment.PlayerCallbacks mViewModel;

  public ActionsCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      IconHeadingActionsCardView cardView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
  }

  public abstract void setViewModel(BackgroundMediaPlayerFragment.PlayerCallbacks ViewModel);
}
