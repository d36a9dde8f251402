/*
 * Runs the editor's text tab through a whole text-layer session on a blue test photo. It types
 * text, picks a font the downloader must fetch again, picks a colour, drags the layer, deletes it
 * with its close icon, and restores it after the activity is recreated. Fonts come from the stub
 * server, and static listeners, singletons and the notified layer are reset first, so state left
 * by earlier editors does not interfere. open() reads the tab's fragment from the current
 * activity, so it still works after recreation. touch() maps image coordinates to screen
 * coordinates, so gestures land on known points of the photo.
 */
package app.textlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.overlay.LayerChangeNotifier;
import app.overlay.TextLayer;
import colorpicker.ColorPickerDialog;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.image.layer.LayerImageView;
import com.zalnonex.image.layer.LayeredImage;
import com.zalnonex.photofx.EditorActivity;
import font.FontDownloader;
import font.FontDownloaderTest;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/** J8: text layers on the editor's text tab (tab 4), with fonts from the stand-in font host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayerJobTest {
    /**
     * Stays the same across recreate(), while the activity it holds is replaced.
     */
    ActivityController<EditorActivity> controller;
    TextLayerFragment fragment;

    TextLayerFragment open() {
        // The text tab's fragment is found by the tag of its position among the tabs.
        fragment = (TextLayerFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("SimpleFragmentHandler.Fragment4");
        return fragment;
    }

    static int count(Bitmap b, int color) {
        // Counts pixels equal to the exact colour; an anti-aliased edge pixel does not count.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return (int) java.util.Arrays.stream(pixels).filter(p -> p == color).count();
    }

    /** A touch at the image point (x, y). */
    static void touch(LayerImageView view, int action, float x, float y) {
        float[] p = {x, y};
        // Maps the image point to screen coordinates with the view's current matrix, so a point
        // given in photo pixels hits the right place on screen.
        view.getImageToScreenMatrix().mapPoints(p);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    @Test
    public void typeStyleDragDeleteAndRestoreATextLayer() throws Exception {
        StubServer.start();
        // Drops the singleton so init builds a downloader that uses this test's stub server.
        FontDownloader.instance = null;
        FontDownloader.init(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A plain blue photo keeps the white and red text pixels distinct from the background.
        photo.eraseColor(Color.BLUE);
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Cleared so the wait below sees only the image this editor loads.
        LayerChangeNotifier.instance.layer = null;
        // Editors other tests left resumed still listen for picks.
        font.FontPickerDialog.typefaceListeners.clear();
        ColorPickerDialog.colorListeners.clear();
        controller = Robolectric.buildActivity(EditorActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(jpeg))).setup();
        // The notified layer becomes the editor's image once the photo has loaded.
        FontDownloaderTest.await(() -> LayerChangeNotifier.instance.layer != null);
        LayeredImage image = LayerChangeNotifier.instance.layer;
        ((ViewGroup) controller.get().findViewById(R.id.tabLayout)).getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();

        // Typing adds a text layer; its white pixels show on the rendered image.
        ((EditText) open().getView().findViewById(R.id.inputView)).setText("Hello");
        ShadowLooper.idleMainLooper();
        // The new text layer is taken from index 1 of the image's layers.
        TextLayer layer = (TextLayer) image.layers.get(1);
        assertEquals("Hello", layer.text);
        // More than 100 pure white pixels show that the text is drawn into the image.
        assertTrue(count(image.render(), Color.WHITE) > 100);

        // The typeface button opens the picker; a font not yet cached comes from the font host.
        ViewGroup buttons = fragment.getView().findViewById(R.id.buttonsLayout);
        FontDownloader fd = FontDownloader.getInstance();
        // Waits until another font is in the cache, a sign the downloader has filled it, before
        // the serif file is removed.
        FontDownloaderTest.await(() -> new File(fd.cacheDir, "DejaVu+Serif+Bold.ttf").isFile());
        File serif = new File(fd.cacheDir, "DejaVu+Serif.ttf");
        // Deleting the cached file forces the picker's choice to be downloaded again.
        assertTrue(serif.delete());
        buttons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) fragment.getParentFragmentManager().getFragments().get(1);
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, 6, 6);
        // Picking entry 6 loads its font data onto the layer asynchronously, so the test waits for
        // it.
        FontDownloaderTest.await(() -> layer.fontData != null);
        assertEquals("DejaVu Serif", layer.fontData.name_);
        assertTrue(serif.isFile());

        // The text colour button's picker sets the colour.
        buttons.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ColorPickerDialog colors = (ColorPickerDialog) fragment.getParentFragmentManager().findFragmentByTag("ColorPicker");
        // Sets the picker's colour directly; the OK button then hands it to the layer.
        colors.colorView.setColor(Color.RED);
        colors.getView().findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, layer.textPaint.getColor());
        assertTrue(count(image.render(), Color.RED) > 100);

        // A drag moves the layer.
        LayerImageView view = fragment.layerImageView;
        // The layer starts at the image centre, (200, 150) in a 400×300 photo. Dragging from there
        // to (260, 170) must leave it at (260, 170).
        touch(view, MotionEvent.ACTION_DOWN, 200, 150);
        touch(view, MotionEvent.ACTION_MOVE, 260, 170);
        touch(view, MotionEvent.ACTION_UP, 260, 170);
        assertEquals(260, layer.positionX, 0.5f);
        assertEquals(170, layer.positionY, 0.5f);

        // The close icon deletes it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The draw lays out selectedBounds. Its top-left corner, where the close icon sits, is
        // mapped back to image coordinates for touch().
        float[] corner = {view.selectedBounds.left, view.selectedBounds.top};
        view.getScreenToImageMatrix().mapPoints(corner);
        touch(view, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        // A single down on the close icon is enough to remove the layer.
        assertFalse(image.layers.contains(layer));

        // After recreation the last text layer comes back.
        controller.recreate();
        // Lets the restored layer's font loading finish.
        ShadowLooper.idleMainLooper();
        TextLayer restored = open().selectedText;
        // The restored layer is a new object that carries every field back.
        assertNotSame(layer, restored);
        assertEquals("Hello", restored.text);
        assertEquals("DejaVu Serif", restored.fontData.name_);
        assertEquals(Color.RED, restored.textPaint.getColor());
        assertEquals(layer.strokePaint.getColor(), restored.strokePaint.getColor());
        assertEquals(260, restored.positionX, 0.5f);
        // Scale and rotation must match exactly, with no tolerance.
        assertEquals(layer.scale, restored.scale, 0f);
        assertEquals(layer.rotation, restored.rotation, 0f);
    }
}
