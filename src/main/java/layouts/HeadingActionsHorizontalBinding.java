/*
 * Concrete form of the abstract horizontal actions binding. View lookup and binding, action texts
 * included, all happen in IconHeadingBinding.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding that DataBinderMapperImpl makes for view_icon_heading_actions_horizontal.
 */
public class HeadingActionsHorizontalBinding extends IconHeadingActionsHorizontalBinding {
    public HeadingActionsHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
