/*
 * Concrete form of the horizontal subheading binding. It only forwards its constructor arguments,
 * and IconHeadingBinding maps the views and binds the model.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding that DataBinderMapperImpl makes for view_icon_heading_subheading_horizontal.
 */
public class HeadingSubheadingHorizontalBinding extends IconHeadingSubheadingHorizontalBinding {
    public HeadingSubheadingHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
