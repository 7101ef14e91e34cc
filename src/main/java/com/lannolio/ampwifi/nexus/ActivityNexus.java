/*
 * Hosts the main screen: it inflates a data-bound layout, attaches a ViewModelNexus kept in the
 * activity's view model store, and runs an animated halo icon between onStart and onStop. An
 * exception passed in the launching intent, a new intent or restored state is read by
 * readExceptionFromBundle and held in exception. onResume turns it into one troubleshooting
 * dialog, and the dismiss listener clears it once that dialog closes. showDialog keeps a single
 * dialog at a time. The connection pager fragment gets a ConnectionPagerListener here, which is
 * cleared in onDestroy, and connectionState changes on the view model animate the header views.
 */
package com.lannolio.ampwifi.nexus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.databinding.NexusBindingBase;

import com.lannolio.ampwifi.App;
import com.lannolio.ampwifi.BR;
import com.lannolio.ampwifi.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;

import errors.AuthFailedScreen;
import errors.BadHostnameScreen;
import errors.CancelledScreen;
import errors.NoConnectionScreen;
import errors.NoNetworkScreen;
import errors.NoWifiScreen;

import androidx.transition.ChangeTransform;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.io.IOException;
import java.io.Serializable;

import logging.ErrorLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.nexus.ConnectionPagerListener;

import app.settings.Settings2;

import app.ui2.DialogUtils;

public class ActivityNexus extends AppCompatActivity {

    /**
     * Error handed over under the bundle key "Exception". readExceptionFromBundle sets it,
     * DialogDismissListener clears it when its dialog closes, and onSaveInstanceState saves it so
     * it survives recreation.
     */
    public Exception exception = null;
    /**
     * The one dialog the activity tracks; showDialog replaces it and DialogDismissListener sets it
     * back to null.
     */
    public Dialog dialog = null;
    public NexusBindingBase binding_ = null;
    public ViewModelNexus viewModel_ = null;
    /**
     * Null when the layout has no icon view or when inflating from XML fails, which is why onStart
     * and onStop check it first.
     */
    public AnimatedVectorDrawableCompat iconDrawable_ = null;
    /**
     * Stops onResume from showing the same exception twice during one start. Reset in onStop
     * and when a new exception is read.
     */
    public boolean exceptionShown_ = false;


    /**
     * The previous dialog is dismissed before the new one is taken, so only one is tracked. The
     * same listener object handles both cancel and dismiss of the new dialog.
     */
    public final void showDialog(Dialog dialog)
    {
        DialogDismissListener dialogDismissListener = new DialogDismissListener();

        // dismiss any dialog unconditionally
        if (this.dialog != null) this.dialog.dismiss();

        // configure new dialog
        this.dialog = dialog;
        this.dialog.setOnCancelListener(dialogDismissListener);
        this.dialog.setOnDismissListener(dialogDismissListener);

        // show it
        this.dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.binding_ = DataBindingUtil.setContentView(this, R.layout.activity_nexus);

        // obtain the view model from the activity's view model store
        ViewModelFactory factory = new ViewModelFactory();
        // The view model is looked up under the key ViewModelProvider's default get uses, so an
        // instance kept across configuration changes is reused. For this class the key is
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:com.lannolio.ampwifi.nexus.ViewModelNexus";
        // on a miss the factory builds a new one and stores it under that key.
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.");
        }
        ViewModelStore viewModelStore = getViewModelStore();
        String canonicalName = ViewModelNexus.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        ViewModel viewModel = viewModelStore.get(key);
        if (ViewModelNexus.class.isInstance(viewModel)) {
            if ((Object) factory instanceof ViewModelProvider.OnRequeryFactory) {
                ViewModelProvider.OnRequeryFactory requeryFactory = (ViewModelProvider.OnRequeryFactory) (Object) factory;
            }
        } else {
            viewModel = factory.create(ViewModelNexus.class);
            viewModelStore.put(key, viewModel);
        }
        this.viewModel_ = (ViewModelNexus) viewModel;
        // Registered as a lifecycle observer here and removed again in onDestroy, just before
        // viewModel_ is set to null.
        getLifecycle().addObserver(this.viewModel_);
        this.binding_.setViewModel(viewModel_);
        this.binding_.setNexusHandler(new NexusHandler());

        // set up the toolbar
        setSupportActionBar(this.binding_.toolbar);

        // extract exception if available
        readExceptionFromBundle(getIntent().getExtras());

        // set up the animated halo icon
        if (this.binding_.iconView != null) {
            AnimatedVectorDrawableCompat drawable = null;
            // API 24 and up go through create(). Older versions advance the parser to the first
            // start tag and inflate from there.
            if (Build.VERSION.SDK_INT >= 24) {
                drawable = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_nexus_go_halo_rings_animated);
            } else {
                // inflate the animated drawable directly from its XML
                Resources resources = getResources();
                try {
                    XmlPullParser parser = resources.getXml(R.drawable.ic_nexus_go_halo_rings_animated);
                    AttributeSet attributes = Xml.asAttributeSet(parser);
                    int type;
                    do {
                        type = parser.next();
                    } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
                    // A resource with no element ends the loop at END_DOCUMENT and is rejected
                    // here. The catch below only logs it, so the icon view gets a null drawable
                    // and iconDrawable_ stays null.
                    if (type != XmlPullParser.START_TAG) {
                        throw new XmlPullParserException("No start tag found");
                    }
                    drawable = AnimatedVectorDrawableCompat.createFromXmlInner(this, getResources(), parser, attributes, getTheme());
                } catch (XmlPullParserException | IOException e) {
                    Log.e("AnimatedVDCompat", "parser error", e);
                }
            }
            this.iconDrawable_ = drawable;
            this.binding_.iconView.setImageDrawable(drawable);
        }

        FragmentNexusConnectionPager connectionPager =
                (FragmentNexusConnectionPager) getSupportFragmentManager().findFragmentById(R.id.fragment_connection_pager);
        if (connectionPager != null) {
            connectionPager.pageSelectionListener = new ConnectionPagerListener(this, 1);

            // The view model is disabled while the pager sits on its last page, the add-connection
            // page. For example, with 2 profiles the count is 3, so item 2 disables it and items 0
            // and 1 do not.
            this.viewModel_.disabled = connectionPager
                .isLastPosition(connectionPager.getViewPager().getCurrentItem());
            this.viewModel_.refreshStatus();
        }

        // Only connectionState changes animate: a fade on the action button and a ChangeTransform
        // on the box and icon, both lasting 100 ms. beginDelayedTransition captures rootLayout
        // before the bound views apply the new state.
        this.viewModel_.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // animate the header views when the connection state changes
                if (propertyId == BR.connectionState) {
                    TransitionSet transitionSet = new TransitionSet();

                    Transition fadeTransition = new Fade();
                    fadeTransition.addTarget(ActivityNexus.this.binding_.actionButton);
                    transitionSet.addTransition(fadeTransition);

                    Transition transformTransition = new ChangeTransform();
                    transformTransition.addTarget(ActivityNexus.this.binding_.boxView);
                    transformTransition.addTarget(ActivityNexus.this.binding_.iconView);
                    transitionSet.addTransition(transformTransition);

                    transitionSet.setDuration(100L);
                    TransitionManager.beginDelayedTransition(ActivityNexus.this.binding_.rootLayout, transitionSet);
                }
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        Settings2 settings = Settings2.instance;
        // A setting of 2 requests sensor landscape and 3 sensor portrait; any other value leaves
        // the orientation to the user.
        switch (settings.getScreenOrientation()) {
            case 2 : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);break;
            case 3 : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);break;
            default:setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // The halo only animates while the activity is started; onStop stops it.
        if (this.iconDrawable_ != null) {
            this.iconDrawable_.start();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs once per start and only when an exception is pending. Later resumes in the same
        // start show nothing until onStop resets the flag or a new exception is read.
        if (!this.exceptionShown_ && this.exception != null) {
            Resources r = getResources();
            // Stays empty unless the no-connection or bad-hostname case copies the host from the
            // exception into its formatted message.
            String host = "";

            // Rethrowing the stored exception lets the catch clauses choose the dialog by type.
            // The final Exception clause takes any type not caught before it, and CancelledScreen
            // only logs and shows no dialog.
            try { throw this.exception; } catch (AuthFailedScreen e) { showDialog(DialogUtils.createTroubleshootDialog(this,
                    r.getString(R.string.dlg_failedauthentication_title),
                    r.getString(R.string.dlg_failedauthentication_text),
                    android.R.drawable.ic_dialog_alert));

            } catch (NoConnectionScreen e) { host = e.host; showDialog(DialogUtils.createTroubleshootDialog(this,
                    r.getString(R.string.dlg_noconnection_title),
                    String.format(r.getString(R.string.dlg_noconnection_text), host),
                    android.R.drawable.ic_dialog_alert));

            } catch (NoNetworkScreen e) { showDialog(DialogUtils.createTroubleshootDialog(this,
                    r.getString(R.string.dlg_nonetwork_title),
                    r.getString(R.string.dlg_nonetwork_text),
                    android.R.drawable.ic_dialog_alert));

            } catch (NoWifiScreen e) { showDialog(DialogUtils.createTroubleshootDialog(this,
                    r.getString(R.string.dlg_nolocalnetwork_title),
                    r.getString(R.string.dlg_nolocalnetwork_text),
                    android.R.drawable.ic_dialog_alert));

            } catch (BadHostnameScreen e) { host = e.host; showDialog(DialogUtils.createTroubleshootDialog(this,
                    r.getString(R.string.dlg_badhostname_title),
                    String.format(r.getString(R.string.dlg_badhostname_text), host),
                    android.R.drawable.ic_dialog_alert));

            } catch (CancelledScreen e) { Log.i(ActivityNexus.class.getSimpleName(), "Network call cancelled, possibly by user");

            } catch (Exception e) { showDialog(DialogUtils.createTroubleshootDialog(this,
                    r.getString(R.string.dlg_unknownerror_title),
                    r.getString(R.string.dlg_unknownerror_text),
                    android.R.drawable.ic_dialog_alert));
                        // Only unrecognised exceptions reach the error log, with their message and
                        // a fixed origin label.
                        ErrorLogger.log(e.getMessage(), "ActivityNexus", "processBundledExceptions", -1);
            }
            // Set in every branch, including the cancelled case that showed nothing.
            this.exceptionShown_ = true;
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // dismiss any visible dialog
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }


    @Override
    public void onStop()
    {
        super.onStop();

        if (this.iconDrawable_ != null) {
            this.iconDrawable_.stop();
        }
        this.exceptionShown_ = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentNexusConnectionPager connectionPager =
                (FragmentNexusConnectionPager) getSupportFragmentManager().findFragmentById(R.id.fragment_connection_pager);
        // Clearing the listener stops the pager from reporting page changes to this activity after
        // it is destroyed.
        if (connectionPager != null ) {
            connectionPager.pageSelectionListener = null;
        }

        // drop all property change callbacks of the view model
        synchronized (this.viewModel_) {
            androidx.databinding.PropertyChangeRegistry callbacks = this.viewModel_.callbacks;
            if (callbacks != null) {
                callbacks.clear();
            }
        }

        getLifecycle().removeObserver(this.viewModel_);
        this.viewModel_ = null;
    }


    /**
     * Only a value under "Exception" that is an Exception is taken; anything else is left in
     * place. getExtras hands out a copy, so the key is removed from the intent itself as well as
     * from the given bundle. The method also resets exceptionShown_ so the next onResume shows the
     * error, and asks App to stop its phone-state service.
     */
    public final void readExceptionFromBundle(Bundle bundle) {
        if (bundle == null) return;

        if (!bundle.containsKey("Exception")) return;

        Serializable serializable = bundle.getSerializable("Exception");
        if (serializable instanceof Exception) {
            Intent intent = getIntent();
            this.exception = (Exception)serializable;
            this.exceptionShown_ = false;
            bundle.remove("Exception");
            if (intent != null) getIntent().removeExtra("Exception");
            App.instance.stopServicePhoneState();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_nexus, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // After launching help, control falls through to the superclass call, so its return value
        // is used; settings reports the item as handled.
        if (itemId == R.id.menu_help) {
            App.launchHelp(this, Uri.parse(getString(R.string.uri_help_main)));
        } else if (itemId == R.id.menu_settings) {
            App.launchSettings(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent delivered to the running activity can carry a new exception, which the
        // following onResume shows.
        readExceptionFromBundle(intent.getExtras());
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            readExceptionFromBundle(savedInstanceState);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key readExceptionFromBundle looks for, and onRestoreInstanceState
        // passes it back after recreation.
        if (this.exception != null) {
            outState.putSerializable("Exception", this.exception);
        }
    }


    /**
     * Cancel and dismiss both count as the user having seen the error, so each clears the pending
     * exception and the tracked dialog.
     */
    public class DialogDismissListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ActivityNexus.this.exception = null;
            ActivityNexus.this.dialog = null;
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            ActivityNexus.this.exception = null;
            ActivityNexus.this.dialog = null;
        }
    }


    /**
     * Ignores modelClass and always builds a ViewModelNexus bound to the application.
     */
    public class ViewModelFactory implements ViewModelProvider.Factory {
        @Override
        public ViewModel create(Class modelClass) {
            return new ViewModelNexus(ActivityNexus.this.getApplication());
        }
    }


    /**
     * Handed to the layout through setNexusHandler so bound views can reach the activity.
     */
    public class NexusHandler {
        public ActivityNexus activity = ActivityNexus.this;
    }


    static {
        // Runs once when the class is initialised, before any instance inflates its layout, and
        // enables AppCompat vector drawables from resources for the process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}
