/*
 * Binds an IconHeadingSubheadingModel, or its actions subtype, onto a card's image and text views.
 * The constructor maps the layout's views into six slots and marks the binding dirty. setModel
 * registers the model as observed field 0, so any property change it reports sets the single dirty
 * flag again. executeBindings, scheduled by the ViewDataBinding base, clears the flag and copies
 * every field at once.
 */
package layouts;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.BR;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.uicommon.IconHeadingActionsCardView;

import models.IconHeadingActionsModel;
import models.IconHeadingSubheadingModel;

/**
 * What the data-binding compiler would generate for the view_icon_* card layouts: binds the
 * model's icon and texts to the layout's views. A layout may leave out the subheading, body and
 * action views. Any change of the model rebinds all of them.
 */
public abstract class IconHeadingBinding<M extends IconHeadingSubheadingModel> extends ViewDataBinding {
    /**
     * Maps each view id to the bindings slot the constructor reads; a view absent from a layout
     * leaves its slot null.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.card_image, 1);
        sViewsWithIds.put(R.id.textview_card_heading, 2);
        sViewsWithIds.put(R.id.textview_card_subheading, 3);
        sViewsWithIds.put(R.id.textview_card_body, 4);
        sViewsWithIds.put(R.id.action1, 5);
        sViewsWithIds.put(R.id.action2, 6);
    }

    public final ImageView cardImage;
    public final TextView heading;
    public final TextView subheading;
    public final TextView body;
    public final TextView action1;
    public final TextView action2;

    public M model;
    public IconHeadingActionsCardView.ActionHandler handler;
    /**
     * 1 means a rebind is due, and 0 means the views match the model.
     */
    public long dirtyFlags = 1L;

    public IconHeadingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private IconHeadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable field: the model, registered as local field 0.
        super(bindingComponent, root, 1);
        this.cardImage = (ImageView) bindings[1];
        this.heading = (TextView) bindings[2];
        this.subheading = (TextView) bindings[3];
        this.body = (TextView) bindings[4];
        this.action1 = (TextView) bindings[5];
        this.action2 = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    public void setModel(M model) {
        // Moves the change listener from the old model to the new one; a null model just
        // unregisters.
        updateRegistration(0, model);
        this.model = model;
        invalidateAll();
    }

    public void setHandler(IconHeadingActionsCardView.ActionHandler handler) {
        // Leaves the dirty flag alone, so it causes no rebind.
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, Object variable) {
        if (BR.model == variableId) {
            // The cast checks only against IconHeadingSubheadingModel; any other type throws
            // ClassCastException here.
            setModel((M) variable);
        } else if (BR.handler == variableId) {
            setHandler((IconHeadingActionsCardView.ActionHandler) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // Every property change, whatever its id, dirties the whole binding; returning true
            // makes the base class request a rebind.
            dirtyFlags = 1L;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the model is read, so a change during the copy dirties the binding
            // again for the next pass.
            dirtyFlags = 0;
        }
        M model = this.model;
        if (model == null) {
            return;
        }
        cardImage.setImageDrawable(model.icon);
        heading.setText(model.heading);
        setText(subheading, model.subheading);
        setText(body, model.body);
        // Action texts exist only on the actions subtype; a plain model leaves the action views
        // unchanged.
        if (model instanceof IconHeadingActionsModel) {
            setText(action1, ((IconHeadingActionsModel) model).actionText1);
            setText(action2, ((IconHeadingActionsModel) model).actionText2);
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
