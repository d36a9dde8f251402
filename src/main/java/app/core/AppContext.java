/*
 * Holds one process-wide Context in a volatile static field; get() returns it, or throws
 * IllegalStateException while nothing has been assigned yet.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContext {
    @SuppressLint("StaticFieldLeak")
    public static volatile Context appContext;

    public static Context get() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("AppContext.get() called before init()");
        }
        return context;
    }
}
