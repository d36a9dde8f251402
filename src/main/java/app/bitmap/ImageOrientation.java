package app.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import app.core.Preconditions;
import app.exif.ExifData;
import app.util.IoUtils;

/**
 * Helper class that checks EXIF data to determine if an image should be rotated.
 */
public final class ImageOrientation
{
    /**
     * Rotates the given Bitmap based on the content Uri.
     * @param context the context to use
     * @param uri the uri to check
     * @param input the image to rotate. This image will no longer be valid, as it may have been recycled.
     * @return the rotated image. The implementation may choose to return a modified copy of the input,
     * so the references may be different.
     */
    public static Bitmap applyRotation(Context context, Uri uri, Bitmap input)
    {
        // Only content and file URIs are inspected; any other scheme leaves the image unrotated.
        final String scheme = uri.getScheme();
        int degrees = 0;

        if(ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            InputStream stream = null;
            try
            {
                stream = context.getContentResolver().openInputStream(uri);
                degrees = getDegreesFromContentUri(stream);
            }
            catch (Exception e)
            {
                // Any failure reading EXIF from a content URI means no rotation.
                Preconditions.logError("getDegreesFromContentUri", e);
                degrees = 0;
            }
            finally
            {
                // Runs even when opening failed, so stream may be null here.
                IoUtils.closeQuietly(stream);
            }
        }
        else if(ContentResolver.SCHEME_FILE.equals(scheme))
        {
            final String path = uri.getPath();
            try
            {
                degrees = getDegreesFromFile(path);
            }
            catch (IOException e)
            {
            }
        }

        // An OutOfMemoryError while rotating returns input unrotated. rotateBitmap recycles its
        // argument only after the new bitmaps exist, so input is still usable then.
        try
        {
            if(degrees != 0)
            {
                return rotateBitmap(input, degrees);
            }
        }
        catch (OutOfMemoryError e)
        {
            
        }

        return input;
    }

    private static int getDegreesFromFile(String file) throws IOException
    {
        ExifData exifData = new ExifData(file);
        return getExifRotation(exifData);
    }

    private static int getDegreesFromContentUri(InputStream input) throws IOException
    {
        ExifData exifData = new ExifData(input);
        return getExifRotation(exifData);
    }

    /**
     * Maps EXIF orientation to degrees: 3 and 4 give 180, 6 gives 90, and 8 gives 270. Missing,
     * unparsable and other values, including 2, 5 and 7, give 0. Mirroring is never applied.
     */
    public static int getExifRotation(final ExifData exifData)
    {
        int orientation = 1;

        final ExifData.ExifTag tag = exifData.findTag("Orientation");
        if(tag != null)
        {
            try
            {
                orientation = tag.getIntValue(exifData.data);
            }
            catch (NumberFormatException e)
            {
                orientation = 1;
            }
        }

        switch (orientation)
        {
        case 1:
            return 0;
        case 3:
        case 4:
            return 180;
        case 6:
            return 90;
        case 8:
            return 270;
        default:
            return 0;
        }
    }

    /**
     * Rotates the given Bitmap a multiple of 90 degrees.
     * @param bmp the Bitmap to rotate. This bitmap will no longer be valid, as it may
     * be recycled.
     * @param degrees the number of degrees to rotate.
     * @return the rotated Bitmap. This may be a different instance.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int degrees)
    {
        // Zero degrees returns bmp untouched.
        if (degrees != 0)
        {
            Matrix m = new Matrix();
            m.setRotate(degrees, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            // When the input was mutable, the rotated pixels are copied into a bitmap from
            // createBitmap(width, height, config), which is mutable.
            boolean isMutable = bmp.isMutable();
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            if (isMutable)
            {
                Bitmap mutableCopy = Bitmap.createBitmap(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), bmp.getConfig());
                new Canvas(mutableCopy).drawBitmap(rotatedBitmap, 0, 0, null);
                rotatedBitmap.recycle();
                rotatedBitmap = mutableCopy;
            }
            // createBitmap can hand back the source itself. The input is recycled only when a
            // different bitmap is returned.
            if (bmp != rotatedBitmap)
            {
                bmp.recycle();
                return rotatedBitmap;
            }
        }

        return bmp;
    }
}
