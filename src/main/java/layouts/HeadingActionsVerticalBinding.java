/*
 * Concrete form of the abstract vertical actions binding, adding only a constructor;
 * IconHeadingBinding does all view lookup and binding.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding that DataBinderMapperImpl makes for view_icon_heading_actions_vertical.
 */
public class HeadingActionsVerticalBinding extends IconHeadingActionsVerticalBinding {
    public HeadingActionsVerticalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
