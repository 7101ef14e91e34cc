package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import models.IconHeadingSubheadingModel;

/**
 * Binding of view_icon_heading_subheading_horizontal.
 */
public abstract class IconHeadingSubheadingHorizontalBinding extends IconHeadingBinding<IconHeadingSubheadingModel> {
    public IconHeadingSubheadingHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
