/*
 * SharedPreferences.Editor that writes straight into a PrefsStore's two maps under the store's
 * lock, so readers see changes before apply. Strings go to the string map, and ints, longs, floats
 * and booleans all go to the long map. apply and commit bump the store's version and, if no flush
 * is pending, post a FlushTask to the main thread 100 ms later, so edits within that window share
 * one file write.
 */
package app.core;

import android.content.SharedPreferences.Editor;

import java.util.Set;

public final class PrefsEditor implements Editor {

    public final PrefsStore store;

    public PrefsEditor(PrefsStore store) {
        this.store = store;
    }

    public Editor putString(String key, String value) {
        synchronized (this.store) {
            this.store.strings.put(key, value);
        }
        return this;
    }

    public Editor putStringSet(String key, Set<String> values) {
        throw new UnsupportedOperationException();
    }

    public Editor putInt(String key, int value) {
        synchronized (this.store) {
            this.store.longs.put(key, Long.valueOf(value));
        }
        return this;
    }

    public Editor putLong(String key, long value) {
        synchronized (this.store) {
            this.store.longs.put(key, Long.valueOf(value));
        }
        return this;
    }

    public Editor putFloat(String key, float value) {
        synchronized (this.store) {
            // Floats are kept as their raw int bits widened to long; for example 1.0f is stored as
            // 1065353216.
            this.store.longs.put(key, Long.valueOf(Float.floatToIntBits(value)));
        }
        return this;
    }

    public Editor putBoolean(String key, boolean value) {
        synchronized (this.store) {
            // Booleans become 1 or 0, the same encoding the SharedPreferences migration in
            // PrefsStore.open uses.
            this.store.longs.put(key, Long.valueOf(value ? 1 : 0));
        }
        return this;
    }

    public Editor remove(String key) {
        synchronized (this.store) {
            this.store.strings.remove(key);
            this.store.longs.remove(key);
        }
        return this;
    }

    public Editor clear() {
        synchronized (this.store) {
            this.store.strings.clear();
            this.store.longs.clear();
        }
        return this;
    }

    public boolean commit() {
        apply();
        return true;
    }

    public void apply() {
        this.store.version.incrementAndGet();
        // Only the first apply since the last flush wins this compareAndSet and posts a FlushTask;
        // FlushTask resets the flag when it runs.
        if (this.store.scheduled.compareAndSet(false, true)) {
            UiUtils.postToMainDelayed(new FlushTask(this.store), 100);
        }
    }
}
