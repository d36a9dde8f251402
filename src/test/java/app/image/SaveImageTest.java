/*
 * Checks the image quality setting and the share cache without the editor. Quality is read from
 * the default shared preferences, with 95 as the fallback. CacheImageTask runs off the main thread
 * and writes a JPEG behind a FileProvider URI, which the test reads back through the content
 * resolver. Each test resets FileProvider's static cache first; the public resetFileProvider
 * helper is also called from the editor test.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The JPEG quality preference and the share cache behind its FileProvider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class SaveImageTest {
  Activity activity;
  Bitmap bitmap;

  /** FileProvider keeps its roots per authority; each test has its own data folder. */
  public static void resetFileProvider() throws Exception {
    // sCache is a private static map in FileProvider keyed by authority. Clearing it makes the
    // next lookup build the provider's paths again against the current test's files.
    java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
  }

  @Before
  public void setUp() throws Exception {
    resetFileProvider();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(200, 60, 20));
    // One off-colour pixel gives the bitmap content beyond a flat fill before it is encoded.
    bitmap.setPixel(3, 4, Color.BLUE);
  }

  /**
   * Runs the task on a new single-thread executor and blocks on its Future, so an exception from
   * call surfaces here wrapped in ExecutionException.
   */
  static <T> T inBackground(Callable<T> task) throws Exception {
    return Executors.newSingleThreadExecutor().submit(task).get();
  }

  /**
   * Encodes the same bitmap here at the given quality, giving the expected bytes to compare with
   * what the task wrote.
   */
  byte[] jpeg(int quality) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    return out.toByteArray();
  }

  void setQuality(String quality) {
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_key_quality", quality).commit();
  }

  @Test
  public void qualityFallsBackTo95WhenUnsetOrNotANumber() {
    // With no preference stored, 95 is returned; a non-numeric string such as high also yields 95
    // and does not throw.
    assertEquals(95, ImageSaver.getImageQuality(activity));
    setQuality("high");
    assertEquals(95, ImageSaver.getImageQuality(activity));
  }

  @Test
  public void shareCacheGivesAReadableFileProviderUri() throws Exception {
    setQuality("80");
    String authority = activity.getPackageName() + ".fileprovider";
    // The authority is the package name plus .fileprovider, and the expected URI path ends in
    // images/photo.jpg.
    Uri uri = inBackground(new CacheImageTask(activity, bitmap, authority));
    assertEquals("content://" + authority + "/images/photo.jpg", uri.toString());
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      // Equal bytes show the task encoded at the stored quality, 80.
      assertArrayEquals(jpeg(80), in.readAllBytes());
    }
  }
}
