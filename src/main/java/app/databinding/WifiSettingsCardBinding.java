/*
 * Fills a Wi-Fi information card from a network info model and wires two click paths. setInfo,
 * setPresenter and observed property changes each OR a bit into dirtyFlags and request a rebind.
 * executeBindings then copies and clears the flags under the lock, and updates only the views
 * whose masks overlap that copy. The card's listener is a ClickDispatcher built with this binding
 * as its target, and _internalCallbackOnClick opens the system Wi-Fi settings. The icon, visible
 * only while the network is inactive, opens a permission dialog through PermissionClickListener.
 */
package app.databinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import logging.ErrorLogger;
import app.nexus.NetworkInfoFragment;
import app.ui2.ClickAction;
import callback.ClickDispatcher;

import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.R;
import com.lannolio.ampwifi.nexus.ViewModelNexusNetworkInfo;
import com.lannolio.ampwifi.uicommon.IconHeadingSubheadingCardView;

public class WifiSettingsCardBinding extends NetworkInfoCardBinding implements ClickDispatcher.ClickTarget {

    // listeners
    @Nullable
    public PermissionClickListener clickListener;
    @NonNull
    public final View.OnClickListener wifiClickListener;

    public WifiSettingsCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // With no id map, all three slots (root, card, icon) come from views tagged in the layout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private WifiSettingsCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 reserves observer slot 0 for info and slot 1 for presenter,
        // matching the ids that setInfo and setPresenter pass to updateRegistration.
        super(bindingComponent, root, 2, (IconHeadingSubheadingCardView) bindings[1], (ImageView) bindings[2]);
        this.card.setTag(null);
        this.icon.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Built once here, so the same listener object is attached on every full pass. It is given
        // this binding as the target and 1 as the source id.
        this.wifiClickListener = new ClickDispatcher(this, 1);
        synchronized(this) {
            // Every mask in executeBindings includes 0x80, so this single bit makes the first pass
            // read all fields and set every view. That includes the card's click listener, which
            // only this bit triggers.
            this.dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change arriving during the pass sets fresh
        // bits and causes another pass, rather than being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ViewModelNexusNetworkInfo info = networkInfo;
        NetworkInfoFragment.NetworkInfoObservable presenter = this.presenter;
        java.lang.String infoLine2 = null;
        java.lang.String infoLine3 = null;
        boolean notActive = false;
        int infoIconRes = 0;
        java.lang.String infoLine1 = null;
        PermissionClickListener presenterClickListener = null;

        // 0xfd is every bit except the presenter bit (0x2), so when only the presenter changed the
        // info reads are skipped.
        if ((dirtyFlags & 0xfdL) != 0) {
            // Each read mask combines 0x80, the info bit 0x1 and that property's own bit, for
            // example 0xa1 = 0x80|0x20|0x1 for line2. With null info the local keeps its null
            // default, and that null is what the view receives.
            if ((dirtyFlags & 0xa1L) != 0 && info != null) {
                // read info.line2
                infoLine2 = info.line2;
            }
            if ((dirtyFlags & 0x85L) != 0 && info != null) {
                // read info.line3
                infoLine3 = info.line3;
            }
            // Null info counts as inactive: !false gives true, so the icon becomes visible.
            if ((dirtyFlags & 0xc1L) != 0) {
                // read !info.active
                notActive = !(info != null ? info.active : false);
            }
            if ((dirtyFlags & 0x91L) != 0 && info != null) {
                // read info.iconRes
                infoIconRes = info.iconRes;
            }
            if ((dirtyFlags & 0x89L) != 0 && info != null) {
                // read info.line1
                infoLine1 = info.line1;
            }
        }
        // 0x82 means a first pass or a replaced presenter. A null presenter leaves
        // presenterClickListener null, so the icon loses its click listener further down.
        if ((dirtyFlags & 0x82L) != 0 && presenter != null) {
            presenterClickListener = clickListener;
            if (presenterClickListener == null) {
                presenterClickListener = new PermissionClickListener();
                clickListener = presenterClickListener;
            }
            // The listener reads value when tapped, so updating it here is enough for later taps.
            presenterClickListener.value = presenter;
        }
        // batch finished
        if ((dirtyFlags & 0x80L) != 0) {
            // Only a full pass attaches this listener, because it does not depend on any variable.
            this.card.setOnClickListener(this.wifiClickListener);
        }
        // Example: a change of info.line3 sets 0x4. 0x4 & 0x85 is nonzero, so the body is
        // rewritten. 0x4 & 0x89, 0x91, 0xa1 and 0xc1 are all zero, so heading, icon, subheading
        // and visibility stay as they are.
        if ((dirtyFlags & 0x85L) != 0) {
            this.card.setBody(infoLine3);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            this.card.setHeading(infoLine1);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            this.card.setIcon(this.card.getContext().getResources().getDrawable(infoIconRes));
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            this.card.setSubheading(infoLine2);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            this.icon.setOnClickListener(presenterClickListener);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            // GONE rather than INVISIBLE, so while the network is active the icon takes no space
            // in the layout.
            this.icon.setVisibility(notActive ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is info, as registered by setInfo. Each fieldId selects the one bit for that
        // property, so only its view updates. fieldId 0 sets 0x1, the same bit setInfo uses, which
        // refreshes every info-driven view.
        if (localFieldId == 0) {
            // a property of info changed; fieldId is its binding id
            if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
            } else if (fieldId == 17) {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
            } else if (fieldId == 15) {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
            } else if (fieldId == 10) {
                synchronized(this) {
                    dirtyFlags |= 0x10L;
                }
            } else if (fieldId == 16) {
                synchronized(this) {
                    dirtyFlags |= 0x20L;
                }
            } else if (fieldId == 12) {
                synchronized(this) {
                    dirtyFlags |= 0x40L;
                }
            } else {
                // Unlisted properties return false, so no rebind is requested for them.
                return false;
            }
            return true;
        }
        // Slot 1 is the presenter. Only fieldId 0 marks it dirty, because the binding reads
        // nothing else from it.
        if (localFieldId == 1) {
            if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void setPresenter(@Nullable NetworkInfoFragment.NetworkInfoObservable presenter) {
        // Moves the slot 1 observer to the new presenter before storing it, so notifications from
        // the old presenter stop reaching onFieldChange.
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // 11 is also the id that setVariable accepts for the presenter.
        notifyPropertyChanged(11);
        requestRebind();
    }

    @Override
    public void setInfo(@Nullable ViewModelNexusNetworkInfo networkInfo) {
        // Moves the slot 0 observer to the new model, so onFieldChange follows the current info
        // only.
        updateRegistration(0, networkInfo);
        this.networkInfo = networkInfo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 18 is also the id that setVariable accepts for info.
        notifyPropertyChanged(18);
        requestRebind();
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // Reads the current presenter at tap time; with none set, the tap does nothing.
        final NetworkInfoFragment.NetworkInfoObservable presenter = this.presenter;
        if (presenter != null) {
            // getContext is null while the fragment is not attached. In that case the problem is
            // logged and no activity is started.
            Context context = presenter.getFragment().getContext();
            if (context != null) {
                // Kindle Fire devices open the wireless settings instead of the Wi-Fi settings
                Intent intent = "Amazon".compareToIgnoreCase(Build.MANUFACTURER) == 0
                        && "Kindle Fire".compareToIgnoreCase(Build.MODEL) == 0
                        ? new Intent("android.settings.WIRELESS_SETTINGS")
                        : new Intent("android.settings.WIFI_SETTINGS");
                // startActivity can throw, for example ActivityNotFoundException when nothing
                // handles the action. The error is logged and the tap has no other effect.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.logError(e.getMessage(), "App", "launchWifiSettings", -1);
                }
            } else {
                Log.e(App.class.getName(), "LaunchWifiSettings: NULL Activity");
            }
        }
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;

    public static class PermissionClickListener implements android.view.View.OnClickListener {
        public app.nexus.NetworkInfoFragment.NetworkInfoObservable value;

        @Override
        public void onClick(android.view.View arg0) {
            // executeBindings sets value before it attaches this listener, so value is non-null
            // while the listener is on the icon.
            final NetworkInfoFragment.NetworkInfoObservable presenter = this.value;
            String title = presenter.getFragment().getString(R.string.dlg_permission_required_title);
            String message = presenter.getFragment().getString(R.string.dlg_permission_location_msg);
            ClickAction callback = new ClickAction(presenter);
            NetworkInfoFragment.MessageDialogFragment dialog = new NetworkInfoFragment.MessageDialogFragment();
            // Gives the dialog a presenter-bound action as its OK listener.
            dialog.onOkListener = callback;
            Bundle bundle = new Bundle();
            // Title and message travel in the fragment's arguments Bundle under the keys TITLE and
            // MESSAGE.
            bundle.putString("TITLE", title);
            bundle.putString("MESSAGE", message);
            dialog.setArguments(bundle);
            // Requires the clicked view's context to be an Activity; any other context makes this
            // cast fail.
            dialog.show(((Activity) arg0.getContext()).getFragmentManager(), "");
        }
    }
    /* flag mapping
        0x1L: info
        0x2L: presenter
        0x4L: info.line3
        0x8L: info.line1
        0x10L: info.iconRes
        0x20L: info.line2
        0x40L: info.active
        0x80L: first binding of all views
    flag mapping end*/

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: 0x80 alone already covers every view, because each mask
            // includes it.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 11 and 18 are the ids the setters pass to notifyPropertyChanged. A value of the wrong
        // type for a known id fails at the cast.
        if (11 == variableId) {
            setPresenter((NetworkInfoFragment.NetworkInfoObservable) variable);
        } else if (18 == variableId) {
            setInfo((ViewModelNexusNetworkInfo) variable);
        } else {
            return false;
        }
        return true;
    }
}
