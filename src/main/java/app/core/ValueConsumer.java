/*
 * A one-method callback; CacheWriter implements it to store loaded values.
 */
package app.core;

// Hands a value on to whoever waits for it.
public interface ValueConsumer<T> {
    void accept(T value);
}
