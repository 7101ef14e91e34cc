/*
 * Vertical counterpart with the model type set to IconHeadingActionsModel; executeBindings fills
 * the two action texts when those views exist.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import models.IconHeadingActionsModel;

/**
 * Binding of view_icon_heading_actions_vertical.
 */
public abstract class IconHeadingActionsVerticalBinding extends IconHeadingBinding<IconHeadingActionsModel> {
    public IconHeadingActionsVerticalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
