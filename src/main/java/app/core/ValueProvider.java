/*
 * A one-method source, implemented by InstallTimeSupplier and by the store version cache.
 */
package app.core;

// Supplies a value when asked.
public interface ValueProvider<T> {
    T get();
}
