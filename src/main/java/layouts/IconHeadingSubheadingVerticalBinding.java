package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import models.IconHeadingSubheadingModel;

/**
 * Binding of view_icon_heading_subheading_vertical.
 */
public abstract class IconHeadingSubheadingVerticalBinding extends IconHeadingBinding<IconHeadingSubheadingModel> {
    public IconHeadingSubheadingVerticalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
