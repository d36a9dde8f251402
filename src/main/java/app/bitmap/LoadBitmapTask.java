/*
 * Background job that reads a sampled bitmap for a Uri through ImageFiles.loadSampled and corrects
 * its orientation from EXIF data with ImageOrientation.applyRotation. onPostExecute hands the
 * result to a ValueConsumer. A failed load yields null, which the callback receives as well.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.core.BackgroundTask;
import app.core.Preconditions;
import app.core.ValueConsumer;

/**
 * Loads a bitmap from a Uri in the background and fixes its rotation.
 *
 */
public final class LoadBitmapTask extends BackgroundTask<Void, Void, Bitmap>
{
    public final Context context;
    public final Uri uri;
    /**
     * Passed unchanged to loadSampled; it is not checked here.
     */
    public final int sampleSize;
    public final ValueConsumer<Bitmap> callback;

    public LoadBitmapTask(Context context, Uri uri, int sampleSize, ValueConsumer<Bitmap> callback)
    {
        this.context = context;
        this.uri = uri;
        this.sampleSize = sampleSize;
        this.callback = callback;
    }

    @Override
    public final void onPostExecute(Bitmap bmp)
    {
        callback.accept(bmp);
    }

    @Override
    public final Bitmap doInBackground(Void... params)
    {
        final Bitmap result = ImageFiles.loadSampled(new ImageSource(uri, context), sampleSize);
        final Bitmap fixed;
        if(result != null)
        {
            try
            {
                // applyRotation may recycle result and return a new bitmap, so only the returned
                // reference is used afterwards.
                fixed = ImageOrientation.applyRotation(context, uri, result);
            }
            catch(final RuntimeException ex)
            {
                // Continue with the original result when this fails.
                Preconditions.logWarning("fixRotation", ex);
                return result;
            }
        }
        else
        {
            return null;
        }

        return fixed;
    }

}
