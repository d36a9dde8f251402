/*
 * Tab fragments listen to LayerChangeNotifier only between onResume and onPause. On each notice,
 * and on each resume, the fragment reloads the shared image and calls refresh with whether the
 * image object changed. It then marks itself visible. Subclasses override refresh and
 * setUserVisible, and getBitmap gives them the photo.
 */
package app.textlayer;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import app.overlay.BitmapLayer;
import app.overlay.LayerChangeNotifier;

import com.zalnonex.image.layer.LayeredImage;

/**
 * Base of the editor's tab fragments. While resumed it follows the current image of
 * LayerChangeNotifier and refreshes on each change.
 */
public abstract class FragmentBase extends Fragment implements LayerChangeNotifier.Listener {
    public LayeredImage layeredImage;

    /** The bitmap of the bottom bitmap layer (the photo), or null. */
    public final Bitmap getBitmap() {
        if (layeredImage != null) {
            // Layers are scanned in list order and the first BitmapLayer wins; with two bitmap
            // layers, the earlier one in the list is returned.
            for (LayeredImage.Layer layer : layeredImage.layers) {
                if (layer instanceof BitmapLayer) {
                    return ((BitmapLayer) layer).getBitmap();
                }
            }
        }
        return null;
    }

    /** refreshBitmap tells that the image itself was replaced. */
    public void refresh(boolean refreshBitmap) {
    }

    public void setUserVisible(boolean userVisible) {
    }

    @Override
    public void onChanged() {
        LayeredImage image = LayerChangeNotifier.instance.layer;
        // Compared by reference: a change inside the same image gives false, while a new
        // LayeredImage object gives true.
        boolean replaced = image != layeredImage;
        layeredImage = image;
        refresh(replaced);
        setUserVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        LayerChangeNotifier.instance.listeners.add(this);
        // Called at once, so a fragment resumed after the image changed catches up without waiting
        // for the next notice.
        onChanged();
    }

    @Override
    public void onPause() {
        // Removed before hiding, so a notice arriving now cannot call setUserVisible(true) after
        // the fragment is hidden.
        LayerChangeNotifier.instance.listeners.remove(this);
        setUserVisible(false);
        super.onPause();
    }
}
