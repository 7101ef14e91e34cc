/*
 * Gives an AndroidViewModel the Observable contract that data binding needs, keeping registered
 * callbacks in a registry created on first use. Subclasses call notifyPropertyChanged with a BR
 * field id to refresh the bound views.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.AndroidViewModel;

/**
 * An AndroidViewModel that data bindings can observe, as BaseObservable does for plain objects.
 */
public class ObservableViewModel extends AndroidViewModel implements Observable {

    protected final Context context;
    public PropertyChangeRegistry callbacks;

    public ObservableViewModel(Application application) {
        super(application);
        // Holds the application context, which lives as long as the model, instead of an
        // activity's.
        this.context = application;
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (callbacks == null) {
                // Created lazily, so a model that no view binds never allocates a registry.
                callbacks = new PropertyChangeRegistry();
            }
        }
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        synchronized (this) {
            if (callbacks == null) {
                return;
            }
        }
        callbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            if (callbacks == null) {
                return;
            }
        }
        // Passing BR._all as fieldId asks bindings to refresh every property.
        callbacks.notifyCallbacks(this, fieldId, null);
    }
}
