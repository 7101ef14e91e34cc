/*
 * Concrete binding for a subheading model. IconHeadingBinding binds the icon, heading, subheading
 * and body, and this class adds nothing beyond a callable constructor.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import models.IconHeadingSubheadingModel;

/**
 * The binding that DataBinderMapperImpl makes for view_icon_checkbox_horizontal.
 */
public class CheckboxHorizontalBinding extends IconHeadingBinding<IconHeadingSubheadingModel> {
    public CheckboxHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
