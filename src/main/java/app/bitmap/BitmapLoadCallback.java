/*
 * Finishes a bitmap load for the UI: it dismisses the progress dialog if one is showing, then
 * passes the bitmap to the wrapped callback. On failure the callback receives null and a short
 * error toast is shown on the activity.
 */
package app.bitmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.Toast;

import app.core.ValueConsumer;

public final class BitmapLoadCallback implements ValueConsumer<Bitmap>
{
    public final ProgressDialog dialog;
    public final ValueConsumer<Bitmap> callback;
    public final Activity activity;

    public BitmapLoadCallback(ProgressDialog dialog, ValueConsumer<Bitmap> callback, Activity activity)
    {
        this.dialog = dialog;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void accept(Bitmap bmp)
    {
        // Remove the dialog
        if(dialog != null)
        {
            if(dialog.isShowing())
            {
                try
                {
                    dialog.dismiss();
                }
                catch(Exception e)
                {
                    // Failures while dismissing the dialog are ignored.
                }
            }
        }
        // A null bitmap is still forwarded so the wrapped callback always hears the outcome; the
        // callback field must therefore not be null.
        if(bmp != null)
        {
            callback.accept(bmp);
        }
        else
        {
            callback.accept(null);
            Toast.makeText(activity, "Error loading image", Toast.LENGTH_SHORT).show();
        }
    }
}
