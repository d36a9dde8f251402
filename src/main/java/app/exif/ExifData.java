/*
 * Reads an image's EXIF metadata from a path or a stream and hands out tag handles only for tags
 * that are present. A handle reads its value as an int from whichever ExifInterface is passed to
 * it.
 */
package app.exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * The EXIF block of an image file or stream, read through the platform's ExifInterface.
 */
public final class ExifData
{
    public final ExifInterface data;

    public ExifData(String path) throws IOException
    {
        data = new ExifInterface(path);
    }

    public ExifData(InputStream input) throws IOException
    {
        data = new ExifInterface(input);
    }

    /**
     * Returns null when the image has no such tag.
     */
    public ExifTag findTag(String name)
    {
        return data.getAttribute(name) == null ? null : new ExifTag(name);
    }

    public static final class ExifTag
    {
        public final String name;

        public ExifTag(String name)
        {
            this.name = name;
        }

        public int getIntValue(ExifInterface data)
        {
            // Throws NumberFormatException when the value is missing or not a plain integer, such
            // as a rational like 72/1.
            return Integer.parseInt(data.getAttribute(name));
        }
    }
}
