package app.bitmap;

import android.content.Context;
import android.net.Uri;

/**
 * Represents where an image should be loaded from.
 *
 */
public final class ImageSource
{
    public final Uri uri;
    public final Context context;
    /**
     * Stores both values as given; neither is checked for null.
     */
    public ImageSource(Uri uri, Context context)
    {
        this.context = context;
        this.uri = uri;
    }
}
