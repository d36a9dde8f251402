/*
 * Pools mutable Bitmaps for ObjectPool, matching on exact width, height and config ordinal;
 * immutable or recycled bitmaps are never kept, and releaseAll recycles whatever remains.
 */
package app.bitmap;

import android.graphics.Bitmap;

public final class BitmapBucket extends ObjectPool<Bitmap>
{
    @Override
    public final boolean matches(Bitmap obj, int width, int height, int config)
    {
        return obj.getWidth() == width && obj.getHeight() == height && obj.getConfig().ordinal() == config;
    }

    @Override
    public final boolean canReuse(Bitmap obj)
    {
        return obj.isMutable() && !obj.isRecycled();
    }

    @Override
    public final void release(Bitmap obj)
    {
        obj.recycle();
    }
}
