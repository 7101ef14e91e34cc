/*
 * Builds each Initializer component at most once for the shared instance, caches what its create
 * returns, and creates dependencies first. The single instance is made lazily with double-checked
 * locking and holds the cache. resolve walks the dependency graph depth-first, using the caller's
 * initializing set to detect cycles.
 */
package app.startup;

import android.content.Context;

import androidx.startup.Initializer;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An internal collector for dependency management.
 */
public final class AppInitializer {
    /**
     * This is volatile so the unlocked null check in getInstance sees a fully built instance once
     * another thread has published it.
     */
    public static volatile AppInitializer instance;
    public static final Object lock = new Object();

    public final Context appContext;
    public final Set<Class<? extends Initializer<?>>> components;
    public final Map<Class<?>, Object> instances;


    public AppInitializer(Context context) {
        appContext = context.getApplicationContext();
        components = new HashSet<>();
        instances = new HashMap<>();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T resolve(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
        // One lock guards both creation and resolution; the recursion into dependencies re-enters
        // it, which Java monitors allow.
        synchronized (lock) {
            boolean tracingEnabled = Trace.isEnabled();
            try {
                if (tracingEnabled) {
                    Trace.beginSection(component.getSimpleName());
                }
                // A component already in initializing is an ancestor in the current chain. For
                // example, if A depends on B and B on A, resolving B reaches A again and throws,
                // and the outer call's catch wraps this in InitializerException.
                if (initializing.contains(component)) {
                    String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                    throw new IllegalStateException(message);
                }
                Object result;
                if (!instances.containsKey(component)) {
                    initializing.add(component);
                    try {
                        Initializer<?> initializer = component.getDeclaredConstructor().newInstance();
                        List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> dependency : dependencies) {
                                if (!instances.containsKey(dependency)) {
                                    resolve(dependency, initializing);
                                }
                            }
                        }
                        result = initializer.create(appContext);
                        // The component is removed only on success, so a failure leaves it marked.
                        // Any Throwable, including one from a dependency, becomes an
                        // InitializerException.
                        initializing.remove(component);
                        instances.put(component, result);
                    } catch (Throwable throwable) {
                        throw new InitializerException(throwable, 0);
                    }
                } else {
                    result = instances.get(component);
                }
                return (T) result;
            } finally {
                Trace.endSection();
            }
        }
    }
}
