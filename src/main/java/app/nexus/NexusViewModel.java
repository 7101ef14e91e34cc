/*
 * Empty ViewModel with no state, looked up by its class through ViewModelProviders.
 */
package app.nexus;

import androidx.lifecycle.ViewModel;

public class NexusViewModel extends ViewModel {
}
