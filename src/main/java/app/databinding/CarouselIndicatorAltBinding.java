package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import me.relex.circleindicator.CircleIndicator;

/**
 * Base for the alternative carousel layouts. The guideline arguments are accepted but not kept;
 * only the indicator and viewPager are exposed.
 */
public abstract class CarouselIndicatorAltBinding extends ViewDataBinding {
  public final CircleIndicator indicator;

  public final View viewPager;

  public CarouselIndicatorAltBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline leftGuideline, Guideline rightGuideline, CircleIndicator indicator,
      View viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicator = indicator;
    this.viewPager = viewPager;
  }
}
