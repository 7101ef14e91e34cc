package app.databinding;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.ActivitySettingsServerProfile;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.nexus.ViewModelNexusConnection;
import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;

import callback.ClickDispatcher;
import app.nexus.ConnectionFragment.ConnectionObservable;
import profiles.ConnectionProfile;

/**
 * Card showing a connection's title, endpoint and background color. A click opens server profile
 * settings with every field of the current connection profile.
 */
public class NexusConnectionCardBinding extends NexusConnectionBinding  implements ClickDispatcher.ClickTarget {
    // views
    public final IconHeadingSubheadingCardView cardView;
    // listeners
    public final View.OnClickListener clickListener;

    public NexusConnectionCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private NexusConnectionCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed fields: 0 is the connection and 1 is the view model, matching the ids that
        // onFieldChange() dispatches on.
        super(bindingComponent, root, 2);
        ((FrameLayout) bindings[0]).setTag(null);
        this.cardView = (IconHeadingSubheadingCardView) bindings[1];
        this.cardView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        this.clickListener = new ClickDispatcher(this, 1);
        synchronized(this) {
                // Only 0x20 starts set. The masks in executeBindings() all include 0x20, so the
                // first pass sets the listener, color, heading and subheading.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns true only for a change this binding tracks; unknown field ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeConnection(((ViewModelNexusConnection) object), fieldId);
            case 1 :
                return onChangeViewModel(((ConnectionObservable) object), fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole connection changed (0x1). Ids 6, 19 and 8 mark color, title and
     * endpoint (0x4, 0x8, 0x10).
     */
    private boolean onChangeConnection(ViewModelNexusConnection Connection, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x2 is not tested by any view update; the click handler reads the view model directly.
     */
    private boolean onChangeViewModel(ConnectionObservable ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }



    @Override
    public void setConnection(ViewModelNexusConnection Connection) {
        // The connection is registered as observed field 0 before it is stored, so its later
        // property changes reach onFieldChange().
        updateRegistration(0, Connection);
        this.mConnection = Connection;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        requestRebind();
    }

    @Override
    public void setViewModel(ConnectionObservable ViewModel) {
        // Registered as observed field 1 so its changes reach onChangeViewModel.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // connection.cardBackgroundColor
        int connectionCardBackgroundColor = 0;
        // connection.title
        String connectionTitle = null;
        // connection != null
        boolean connectionJavaLangObjectNull = false;
        // connection.endpoint
        String connectionEndpoint = null;
        // connection
        ViewModelNexusConnection connection = mConnection;



        // A null connection leaves color 0 and a null title and endpoint, which are still pushed to
        // the card when their flags are set.
        connectionJavaLangObjectNull = (connection) != (null);
        if (connectionJavaLangObjectNull) {


            connectionCardBackgroundColor = connection.cardBackgroundColor;
            connectionTitle = connection.title;
            connectionEndpoint = connection.endpoint;
        }
        if ((dirtyFlags & 0x20L) != 0) {
            this.cardView.setOnClickListener(this.clickListener);
        }
        // 0x25 = 0x20 | 0x4 | 0x1: the color updates on the first pass, on a new connection, or
        // when only the color changes.
        if ((dirtyFlags & 0x25L) != 0) {
            this.cardView.setCardBackgroundColor(connectionCardBackgroundColor);
        }
        // 0x29 = 0x20 | 0x8 | 0x1, so a title-only change leaves the color and subheading alone.
        if ((dirtyFlags & 0x29L) != 0) {
            this.cardView.setHeading(connectionTitle);
        }
        // 0x31 = 0x20 | 0x10 | 0x1, covering the endpoint.
        if ((dirtyFlags & 0x31L) != 0) {
            this.cardView.setSubheading(connectionEndpoint);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ConnectionObservable viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click before a view model is set does nothing. After that, the fragment's connection
        // must be non-null, or the click throws.
        if (viewModelJavaLangObjectNull) {
            Context context = viewModel.fragment.getActivity();
            ConnectionProfile profile = viewModel.fragment.viewModel.connection;
            context.startActivity(ActivitySettingsServerProfile.newIntent(context, profile.id, profile.name, profile.host,
                    profile.port, profile.username, profile.password, profile.type, profile.mac,
                    profile.created, profile.modified, profile.lastConnectedSession, profile.connectSessionCount));
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): connection
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): connection.cardBackgroundColor
        flag 3 (0x8L): connection.title
        flag 4 (0x10L): connection.endpoint
        flag 5 (0x20L): null
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (18 == variableId) {
            setConnection((ViewModelNexusConnection) variable);
        } else if (11 == variableId) {
            setViewModel((ConnectionObservable) variable);
        } else {
            return false;
        }
        return true;
    }
}
