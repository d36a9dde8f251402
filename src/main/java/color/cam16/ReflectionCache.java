/*
 * Static shared slots: one reflected Method, an initialized flag and a lock object.
 */
package color.cam16;

import java.lang.reflect.Method;

public final class ReflectionCache {

    public static Method cachedMethod;

    public static boolean initialized;

    public static final Object lock = new Object();
}
