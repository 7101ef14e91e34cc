/*
 * Abstract base that holds the card view and the aboutHandler variable; AboutCardBinding
 * implements setAboutHandler and reads the handler when the card is clicked.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;
import app.nexus.AboutFragment;

public abstract class AboutCardBindingBase extends ViewDataBinding {

  // variables
  public final IconHeadingSubheadingCardView headingCard;
  /**
   * This field is read at click time, not during binding, and it may be null, in which case clicks
   * are ignored.
   */
  public AboutFragment.AboutState aboutHandler;

  public AboutCardBindingBase(Object bindingComponent, View root,
      int localFieldCount,
      IconHeadingSubheadingCardView headingCard) {
    super(bindingComponent, root, localFieldCount);
    this.headingCard = headingCard;
  }

  public abstract void setAboutHandler(AboutFragment.AboutState aboutHandler);
}
