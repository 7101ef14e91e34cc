/*
 * Fixes the model type to IconHeadingActionsModel, so typed setModel calls take only that type and
 * executeBindings also fills action1 and action2.
 */
package layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import models.IconHeadingActionsModel;

/**
 * Binding of view_icon_heading_actions_horizontal.
 */
public abstract class IconHeadingActionsHorizontalBinding extends IconHeadingBinding<IconHeadingActionsModel> {
    public IconHeadingActionsHorizontalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
