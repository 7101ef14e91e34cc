package androidx.databinding;

/**
 * What the data-binding compiler would generate into the app: the bindings' component type. The
 * app's layouts use no binding adapters that need instances, so it has no members.
 */
public interface DataBindingComponent {
}
