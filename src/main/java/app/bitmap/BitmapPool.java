package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import app.core.Preconditions;

/**
 * Manages allocation and reuse of Bitmap objects.
 *
 * When too much memory is used, the pool will release all stored
 * Bitmaps to allow freeing of memory. This means that the application
 * will become slower, but this is better than crashing.
 */
public final class BitmapPool            
{
    /**
     * Set lazily by getInstance; constructing a BitmapPool directly does not replace it.
     */
    public static BitmapPool instance;


    public final Paint paint;
    // Canvases and shaders are cached per bitmap, since most drawing operations
    // need them and creating them can be expensive.
    // These caches are weak, so no unused objects stay in memory.
    public final WeakHashMap<Bitmap,WeakReference<Canvas>> canvases;
    public final WeakHashMap<Bitmap,WeakReference<BitmapShader>> shaders;

    // Pools for bitmaps and int arrays
    public final BitmapBucket bitmapBucket = new BitmapBucket();
    public final IntArrayBucket intArrayBucket = new IntArrayBucket();

    public BitmapPool()
    {
        paint = new Paint();
        canvases = new WeakHashMap<Bitmap,WeakReference<Canvas>>();
        shaders = new WeakHashMap<Bitmap,WeakReference<BitmapShader>>();

        // SRC makes draws with this paint replace destination pixels, alpha included, instead of
        // blending with them. Old content of a reused bitmap therefore cannot show through the
        // drawn area.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Filtering smooths the scaled draws in scaleBitmap and cropCenter.
        paint.setFilterBitmap(true);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one pool.
     */
    public static synchronized BitmapPool getInstance()
    {
        if(instance == null)
        {
            instance = new BitmapPool();
        }

        return instance;
    }

    public static void logCallerStack()
    {
        // Walks the stack to the third caller outside of the pool; the result is not used.
        StackTraceElement[] stes = new Throwable().getStackTrace();
        int calls = 0;
        for(StackTraceElement ste : stes)
        {
            final String pkg = "com.appspot.swisscodemonkeys.image.BitmapPool";
            if(ste.toString().startsWith(pkg))
                continue;
            calls++;
            if(calls == 3)
            {
                break;
            }
        }
    }

    /**
     * Makes up to five attempts: the first, three retries after System.gc(), and a last one whose
     * OutOfMemoryError reaches the caller. The pool itself is cleared under the pool lock.
     */
    public final Bitmap allocateBitmap(int width, int height, Bitmap.Config config)
    {
        // This may throw OutOfMemoryError if we're out of memory.
        try
        {
            return Bitmap.createBitmap(width, height, config);
        }
        catch (OutOfMemoryError e)
        {
            // Release all bitmaps and native memory so we have
            // a little more headroom.

            // Clear all data
            synchronized(this)
            {
                // Recycles every pooled bitmap. Only bitmaps already handed back through
                // freeBitmap are in the pool.
                bitmapBucket.releaseAll();
                // Only the cache maps are emptied. Canvases and shaders a caller still holds keep
                // working and are recreated on the next lookup.
                canvases.clear();
                shaders.clear();
                intArrayBucket.releaseAll();
            }

            // Try to free as much memory as possible:
            // retry up to 3 times with an explicit call to System.gc()
            // in between, giving the finalizer time to free memory.

            boolean success = false;
            Bitmap bmp = null;

            for(int retries = 0; !success && retries < 3; ++retries)
            {
                System.gc();

                try
                {
                    bmp = Bitmap.createBitmap(width, height, config);
                    success = true;
                }
                catch(OutOfMemoryError f)
                {
                    success = false;
                }
            }

            // If all else fails, try again, but this may still throw.
            if(!success)
            {
                System.gc();
                bmp = Bitmap.createBitmap(width, height, config);
            }
            
            return bmp;
        }
    }

    /**
     * Reused bitmaps are not erased, so callers get whatever pixels the previous owner left.
     */
    public final synchronized Bitmap obtainArgbBitmap(int width, int height)
    {
        return obtainBitmap(width, height, Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Reuses a pooled bitmap of exactly this width, height and config before allocating. clear
     * only affects reused bitmaps; a newly allocated one is returned as created.
     */
    public final synchronized Bitmap obtainBitmap(int width, int height, Bitmap.Config config, boolean clear)
    {
        logCallerStack();

        Bitmap bmp = bitmapBucket.take(width, height, config.ordinal());
        if(bmp == null)
        {
            bmp = allocateBitmap(width, height, config);
            if(bmp == null)
            {
                return null;
            }
        }
        else
        {
            if(clear)
            {
                bmp.eraseColor(0);
            }
        }
        return bmp;
    }


    /**
     * Always ARGB_8888 and never erased, whatever the config of other.
     */
    public final synchronized Bitmap obtainBitmapLike(Bitmap other)
    {
        return obtainBitmap(other.getWidth(), other.getHeight(), Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Tiles the bitmap in both directions. The cache holds the shader weakly, so the same instance
     * comes back only while some caller still references it.
     */
    public final synchronized BitmapShader getShader(Bitmap bmp)
    {
        // Re-use shaders associated to the same bitmap

        BitmapShader shader = null;

        WeakReference<BitmapShader> ref = shaders.get(bmp);
        if(ref != null)
        {
            shader = ref.get();
        }

        if(shader == null)
        {
            shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shaders.put(bmp, new WeakReference<BitmapShader>(shader));
        }
        
        return shader;
    }

    /**
     * Same weak caching as getShader: a canvas is reused only while still referenced elsewhere.
     */
    public final synchronized Canvas getCanvas(Bitmap into)
    {
        // Re-use canvases that draw into the same bitmap.

        Canvas canvas = null;
        WeakReference<Canvas> ref = canvases.get(into);
        if(ref != null)
        {
            canvas =  ref.get();
        }
        if(canvas == null)
        {
            canvas = new Canvas(into);
            canvases.put(into, new WeakReference<Canvas>(canvas));
        }
        
        return canvas;
    }

    /**
     * Null is ignored. Immutable or recycled bitmaps are accepted but not pooled. Freeing a bitmap
     * that is still in the pool reaches Preconditions.fail.
     */
    public final synchronized void freeBitmap(Bitmap bmp)
    {
        logCallerStack();

        if (bmp == null)
        {
            return;
        }

        if(bitmapBucket.add(bmp))
        {
            bitmapBucket.items.size();
        }
        else
        {
            Preconditions.fail("Trying to free null, which was already freed.");
        }
    }

    public final Bitmap copyBitmap(Bitmap original)
    {
        synchronized(this)
        {
            // The copy is always ARGB_8888. A reused target is erased first only when the original
            // has another config.
            final Bitmap copy = obtainBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888, original.getConfig() != Bitmap.Config.ARGB_8888);
            Canvas canvas = getCanvas(copy);
            canvas.drawBitmap(original, 0, 0, paint);
            return copy;
        }
    }

    /**
     * Scales a bitmap. This is the preferred way to scale a bitmap as it will try to reuse
     * existing bitmaps.
     * @param from the bitmap to scale
     * @param factor the factor to scale with.
     * @return the scaled bitmap, which will be different from "from".
     */
    public final synchronized Bitmap scaleBitmap(Bitmap from, float factor)
    {
        // The target size is rounded, e.g. 201x100 at factor 0.5 becomes 101x50, since 100.5
        // rounds up.
        Rect dst = new Rect(0, 0, Math.round(from.getWidth()*factor), Math.round(from.getHeight()*factor));
        final Bitmap result = obtainBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888, from.getConfig() != Bitmap.Config.ARGB_8888);
        Canvas canvas = getCanvas(result);
        // A null source rectangle draws the whole of from, stretched into dst.
        Rect src = null;
        canvas.drawBitmap(from, src, dst, paint);
        return result;
    }

    /**
     * Crops a bitmap to a specific size. It will also scale the image, losing some of the resolution.
     * This is the preferred way to crop as it will try to reuse existing bitmaps.
     * @param src the bitmap to crop to a specific size
     * @param width the desired width
     * @param height the desired height
     * @return the cropped bitmap, which will be different from "src".
     */
    public final synchronized Bitmap cropCenter(Bitmap src, int width, int height)
    {
        // Crops the source to the target aspect ratio around its centre, then scales. E.g. a
        // 400x200 source into 100x100: sz is 1 and ssz is 2, so newwidth is 200. sfrom then spans
        // x 100..300, and that 200x200 square is drawn into 100x100.
        float sz = width / (float)height;
        float ssz = src.getWidth() / (float)src.getHeight();

        Rect sfrom = new Rect(0, 0, src.getWidth(), src.getHeight());
        // Equal ratios keep the full source rectangle.
        if(ssz > sz)
        {
            int newwidth = (int) Math.round(src.getHeight()*sz);
            sfrom.left = (src.getWidth()-newwidth) / 2;
            sfrom.right = src.getWidth() - sfrom.left;
        }
        else if(ssz < sz)
        {
            int newheight = (int) Math.round(src.getWidth()/sz);
            sfrom.top = (src.getHeight()-newheight) / 2;
            sfrom.bottom = src.getHeight() - sfrom.top;
        }

        Rect to = new Rect(0, 0, width, height);
        Bitmap result = obtainBitmap(width, height, Bitmap.Config.ARGB_8888, src.getConfig() != Bitmap.Config.ARGB_8888);
        Canvas canvas = getCanvas(result);
        canvas.drawBitmap(src, sfrom, to, paint);

        return result;
    }


    /**
     * Allocates an int[] from the pool.
     * @param length length the int[] should have.
     * @return the int array
     */
    public final synchronized int[] obtainIntArray(int length)
    {
        int[] array;

        // Height and config are ignored for int arrays; only length is matched.
        array = intArrayBucket.take(length, 0, 0);
        if(array != null)
        {
            return array;
        }

        try
        {
            return new int[length];
        }
        catch (OutOfMemoryError e)
        {
            // Try to free as much memory as possible.
            System.gc();

            return new int[length];
        }
    }

    /**
     * Frees an int array.
     * @param array an array to free.
     */
    public final synchronized void freeIntArray(int[] array)
    {
        if(intArrayBucket.add(array) == false)
        {
            Preconditions.fail("Trying to free int array that is already freed.");
        }
    }
}
