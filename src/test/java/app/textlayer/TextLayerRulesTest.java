/*
 * Tests the rules text layers rest on: the saved-state message and the transform gestures of the
 * layer view. restore() rebuilds layers from a saved bundle through a FontLoader and
 * TextLayerLoader, after resetting the font downloader. One test saves a fully styled layer
 * through the fragment and compares every field after restoring it; the same path also checks that
 * bad bytes give null. Another builds the saved message by hand with a zero mirror value and
 * checks that it still draws. The last one drives scale and rotation through the handle and
 * through two-finger touch events built by event().
 */
package app.textlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import app.overlay.FontLoader;
import app.overlay.TextLayer;
import app.overlay.TextLayerLoader;
import com.zalnonex.image.layer.LayerImageView;
import com.zalnonex.image.layer.LayeredImage;
import font.FontDownloader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import proto.LayerConfig;
import proto.LayerProto;
import proto.ShadowSpec;
import proto.TextConfig;

/** The rules text layers rest on: the saved-state messages and the transform gestures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class TextLayerRulesTest {

    /**
     * Resets the font downloader and queues font list entry 2 for loading. The loader then runs
     * TextLayerLoader over the bundle, which adds each restored layer, or null, to the list.
     */
    static List<TextLayer> restore(Bundle saved) {
        FontDownloader.instance = null;
        FontDownloader.init(RuntimeEnvironment.getApplication());
        List<TextLayer> out = new ArrayList<>();
        FontLoader loader = new FontLoader();
        loader.layerDataList.add(FontDownloader.getInstance().fontList.get(2));
        loader.loadTypefaces(0, new TextLayerLoader(saved, out::add));
        return out;
    }

    @Test
    public void savedStateRoundTripRestoresTheLayerAndBadBytesGiveNull() {
        TextLayer layer = new TextLayer("text");
        layer.setText("two\nlines");
        layer.positionX = 12.5f;
        layer.positionY = 40;
        layer.scale = 2;
        layer.setRotation(-30);
        layer.selectable = true;
        layer.textPaint.setColor(Color.YELLOW);
        layer.strokePaint.setColor(Color.GREEN);
        layer.strokeRatio = 0.2f;
        layer.textPaint.setTextAlign(Paint.Align.RIGHT);
        layer.textPaint.setTextSkewX(-0.25f);
        ShadowSpec shadow = new ShadowSpec();
        shadow.color = Color.BLACK;
        shadow.dx = 0.05f;
        layer.shadows = new ArrayList<>(List.of(shadow));
        TextLayerFragment fragment = new TextLayerFragment();
        fragment.selectedText = layer;
        Bundle saved = new Bundle();
        // Saving writes the fragment's selected layer into the bundle.
        fragment.onSaveInstanceState(saved);

        TextLayer restored = restore(saved).get(0);
        assertEquals("two\nlines", restored.text);
        assertEquals("text", restored.name);
        assertEquals(12.5f, restored.positionX, 0f);
        assertEquals(40f, restored.positionY, 0f);
        assertEquals(2f, restored.scale, 0f);
        assertEquals(-30f, restored.rotation, 0f);
        assertEquals(true, restored.selectable);
        // deletable is never set on the source layer and comes back false.
        assertEquals(false, restored.deletable);
        assertEquals(Color.YELLOW, restored.textPaint.getColor());
        assertEquals(Color.GREEN, restored.strokePaint.getColor());
        assertEquals(0.2f, restored.strokeRatio, 0f);
        assertEquals(Paint.Align.RIGHT, restored.textPaint.getTextAlign());
        assertEquals(-0.25f, restored.textPaint.getTextSkewX(), 0f);
        assertEquals(0.05f, restored.shadows.get(0).dx, 0f);
        assertEquals(Color.BLACK, restored.shadows.get(0).color);

        // Bytes that do not parse under LastLayerLayer give a null entry instead of an exception.
        saved.putByteArray("LastLayerLayer", new byte[] {10, 100, 1});
        assertNull(restore(saved).get(0));
    }

    @Test
    public void aSavedLayerWhoseMirrorFieldIsZeroLoadsUnmirroredAndDraws() {
        TextConfig text = new TextConfig();
        text.bits = 1 | 0x20;
        text.text = "Hi";
        // Builds the saved message by hand, leaving the mirror value at zero.
        LayerConfig config = new LayerConfig();
        config.bits = 0x10;
        config.scale = 1;
        LayerProto proto = new LayerProto();
        proto.bits = 1 | 4;
        proto.config = config;
        proto.textConfig = text;
        Bundle saved = new Bundle();
        saved.putByteArray("LastLayerLayer", proto.toByteArray());

        TextLayer restored = restore(saved).get(0);
        assertEquals(0, restored.mirrored);
        // Drawing is what fills bounds, so non-empty bounds show that the layer rendered.
        restored.drawContent(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), 200, 100, false);
        assertFalse(restored.bounds.isEmpty());
    }

    static MotionEvent event(int action, float... xy) {
        // The arguments come as x, y pairs, one pair per pointer, with pointer ids 0 to n−1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Builds the event with all pointers down, pressure 1 and both precisions 1.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void handleAndTwoFingerGesturesScaleAndRotateTheLayer() {
        LayerImageView view = new LayerImageView(RuntimeEnvironment.getApplication(), null);
        LayeredImage image = new LayeredImage(400, 300);
        TextLayer layer = new TextLayer("text");
        layer.setText("Hi");
        layer.selectable = true;
        layer.setPosition(100, 100);
        layer.setScale(1);
        image.layers.add(layer);
        view.setImage(image);

        // The handle's distance from the position gives the scale, its angle the rotation.
        view.startTransform(layer, 150, 100);
        view.transform(layer, 100, 200);
        assertEquals(2f, layer.scale, 1e-4f);
        assertEquals(90f, layer.rotation, 1e-3f);
        view.transform(layer, 100, 110);
        assertEquals(0.5f, layer.scale, 0f);

        // Two fingers turned by 45 degrees around the layer turn it by 45; under 3 degrees snaps upright.
        layer.setRotation(0);
        // Renders once so the layer is laid out before touches hit it.
        image.render();
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 80, 100));
        // Shifting 1 left by 8 puts pointer index 1 into the action, marking the second finger as
        // the one going down.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 80, 100, 120, 100));
        // The vector between the fingers turns from (40, 0) to (40, 40), which is 45 degrees.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 100, 120, 140));
        assertEquals(45f, layer.rotation, 1e-3f);
        // A vector of (40, 1) is about 1.4 degrees, which is under 3, so the layer snaps back to
        // 0.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 100, 120, 101));
        assertEquals(0f, layer.rotation, 0f);
    }
}
