/*
 * Tests FontDownloader against a local font host started by StubServer. Each test resets the
 * singleton and calls init, which fetches the catalogue and downloads every listed font into
 * cacheDir. Each file is named after the font, with spaces as plus signs and a .ttf suffix.
 * loadTypeface is checked both for a listed font and for one the host does not serve, whose
 * callback must receive null.
 */
package font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Typeface;
import fontproto.FontSpec;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubserver.FontHost;
import stubserver.StubServer;

/** The font catalogue and its downloads from the stand-in font host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FontDownloaderTest {

    @Before
    public void setUp() throws Exception {
        // The host must be running before init, which fetches the catalogue at once.
        StubServer.start();
        // Clearing the static instance before init gives each test a fresh downloader.
        FontDownloader.instance = null;
        FontDownloader.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Unlike an asserting wait, this returns quietly after at most 2000 rounds, leaving the
     * caller's asserts to fail.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void initFetchesTheCatalogueIntoTheCache() throws Exception {
        FontDownloader fd = FontDownloader.getInstance();
        // The list holds five entries ahead of the catalogue fonts, so its size is five more than
        // fonts.
        assertEquals(5 + fd.fonts.size(), fd.fontList.size());
        assertEquals("DejaVu Serif", fd.fontList.get(6).name_);
        File last = new File(fd.cacheDir, "DejaVu+Serif+Bold.ttf");
        // Waiting on this one file assumes it lands last; the loop then compares every cached font
        // byte for byte with the host's copy under FontHost.DIR.
        await(last::isFile);
        for (FontSpec font : fd.fonts) {
            assertArrayEquals(Files.readAllBytes(new File(FontHost.DIR, font.url_).toPath()),
                    Files.readAllBytes(new File(fd.cacheDir, font.name_.replace(' ', '+') + ".ttf").toPath()));
        }
    }

    @Test
    public void loadTypefaceDownloadsOrReportsFailure() throws Exception {
        FontDownloader fd = FontDownloader.getInstance();
        List<Typeface> got = new ArrayList<>();
        // The callback receives a Typeface when the download succeeds and null when it fails.
        fd.loadTypeface(fd.fonts.get(2), got::add);
        // A spec built by hand that points at a file the host does not serve.
        FontSpec missing = new FontSpec();
        missing.bitField0_ = 5;
        missing.name_ = "Nowhere";
        missing.url_ = "Nowhere.ttf";
        fd.loadTypeface(missing, got::add);
        await(() -> got.size() == 2);
        assertNotNull(got.get(0));
        assertNull(got.get(1));
    }
}
