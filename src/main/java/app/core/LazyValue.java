/*
 * Caches the first non-null result of the wrapped supplier, so concurrent callers share one value.
 */
package app.core;

// Computes the value once, on first use, with double-checked locking.
public final class LazyValue<T> implements ValueProvider<T> {
    public final ValueProvider<T> supplier;
    public volatile T value;
    public volatile boolean computed = false;

    public LazyValue(ValueProvider<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public final T get() {
        T v = value;
        // A null result is not cached, so the supplier runs again on the next call; computed is
        // set but not read here.
        if (v == null) {
            synchronized (this) {
                v = value;
                if (v == null) {
                    v = supplier.get();
                    value = v;
                    computed = true;
                }
            }
        }
        return v;
    }
}
