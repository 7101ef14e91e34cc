/*
 * Declares a card binding with one card view and one bindable presenter holding new-features
 * state. Subclasses take the card from their layout mapping and implement setPresenter, which
 * stores the presenter and refreshes the views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.nexus.NewFeaturesFragment;

import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;

public abstract class SimpleCardBinding extends ViewDataBinding  {

    // views
    @NonNull
    public final IconHeadingSubheadingCardView card;
    // variables
    @Bindable
    public NewFeaturesFragment.NewFeaturesState presenter;

    public SimpleCardBinding(Object bindingComponent, View root, int localFieldCount, IconHeadingSubheadingCardView card) {
        super(bindingComponent, root, localFieldCount);
        this.card = card;
    }
    public abstract void setPresenter(@Nullable NewFeaturesFragment.NewFeaturesState presenter);
}
