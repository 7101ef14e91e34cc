/*
 * Declares the binding shared by network info cards. It holds the card view and the icon, plus two
 * bindable variables: a network info model and a presenter. Subclasses receive the views from
 * their layout mapping and implement the two setters, which decide how changes to these variables
 * reach the views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.nexus.NetworkInfoFragment;

import com.lannolio.ampwifi.nexus.ViewModelNexusNetworkInfo;
import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;

public abstract class NetworkInfoCardBinding extends ViewDataBinding  {

    // views
    @NonNull
    public final IconHeadingSubheadingCardView card;
    @NonNull
    public final ImageView icon;
    // variables
    @Bindable
    public ViewModelNexusNetworkInfo networkInfo;
    @Bindable
    public NetworkInfoFragment.NetworkInfoObservable presenter;

    public NetworkInfoCardBinding(Object bindingComponent, View root, int localFieldCount, IconHeadingSubheadingCardView card, ImageView icon) {
        super(bindingComponent, root, localFieldCount);
        this.card = card;
        this.icon = icon;
    }
    public abstract void setPresenter(@Nullable NetworkInfoFragment.NetworkInfoObservable presenter);
    public abstract void setInfo(@Nullable ViewModelNexusNetworkInfo networkInfo);
}
