/*
 * Concrete form of the vertical subheading binding. Construction passes straight to
 * IconHeadingBinding, which maps the views and binds.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding that DataBinderMapperImpl makes for view_icon_heading_subheading_vertical.
 */
public class HeadingSubheadingVerticalBinding extends IconHeadingSubheadingVerticalBinding {
    public HeadingSubheadingVerticalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
