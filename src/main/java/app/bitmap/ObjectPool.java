/*
 * Keeps up to 40 reusable objects behind soft references, so the garbage collector can still
 * reclaim them; subclasses decide which objects match, which may be pooled and how they are
 * released. add and take both drop entries that were cleared or became unusable while scanning,
 * and take removes and returns the first match.
 */
package app.bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ObjectPool<T>
{
    private static final int BITMAP_BUCKET_SIZE = 40;

    public final ArrayList<SoftReference<T>> items = new ArrayList<SoftReference<T>>();

    public boolean matches(T obj, int width, int height, int config)
    {
        // By default width serves as the length, so take(length, 0, 0) reaches matchesLength; if
        // neither method is overridden, nothing matches and take returns null.
        return matchesLength(width, obj);
    }

    public boolean matchesLength(int length, Object obj)
    {
        return false;
    }

    public boolean canReuse(T obj)
    {
        return true;
    }

    public final boolean add(T obj) 
    {
        if(!canReuse(obj))
        {
            // Object can't be reused, don't add it to the pool.
            return true;
        }
        
        for(Iterator<SoftReference<T>> it = items.iterator() ; it.hasNext() ;)
        {
            SoftReference<T> ref = it.next();
            T t = ref.get();
            if(t == null || !canReuse(t))
            {
                it.remove();
                continue;
            }
            if(t == obj)
            {
                // false signals that obj is already pooled, which callers treat as a double free.
                return false;
            }
        }

        // Reaching the limit drops every entry rather than the oldest, so the 41st add leaves a
        // pool holding just that object.
        if(items.size() >= BITMAP_BUCKET_SIZE)
        {
            items.clear();
        }
        items.add(new SoftReference<T>(obj));
        return true;
    }

    public final void releaseAll()
    {
        for(SoftReference<T> ref : items)
        {
            T obj = ref.get();
            if(obj == null)
            {
                continue;
            }
            release(obj);
        }

        items.clear();
    }

    public void release(T obj)
    {
    }

    public final T take(int width, int height, int config)
    {
        for(Iterator<SoftReference<T>> it = items.iterator() ; it.hasNext() ;)
        {
            SoftReference<T> ref = it.next();
            T t = ref.get();
            if(t == null || !canReuse(t))
            {
                it.remove();
                continue;
            }
            if(matches(t, width, height, config))
            {
                it.remove();
                return t;
            }
        }
        return null;
    }
}
