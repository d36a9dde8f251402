/*
 * Drives the editor end to end under Robolectric with native graphics. A solid-colour PNG is
 * written to the cache and opened in the editor by intent. Once the editor's layer has loaded, the
 * test clicks the save and share menu items. Save is checked by decoding the written file and
 * comparing its bytes with a JPEG of the rendered layer at the preference's quality. Share is
 * checked through the chooser intent the activity starts. The await helper polls background work
 * while draining the main looper, so results posted back to the UI thread get delivered.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import app.image.SaveImageTest;
import app.overlay.LayerChangeNotifier;
import chooser.ShareActivity;
import com.zalnonex.photofx.EditorActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** Save and share from the editor's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveJobTest {

  /**
   * Polls up to 1500 times with a 10 ms sleep, about 15 seconds in all, and idles the main looper
   * each round so main-thread callbacks from background tasks run; the test fails if the condition
   * is still false at the end.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void saveWritesTheImageAsJpegIntoTheStorageFolderAndShareOpensTheChooser() throws Exception {
    // Clears FileProvider's per-authority cache so the provider resolves its roots against this
    // test's data folder, not one left by an earlier test.
    SaveImageTest.resetFileProvider();
    File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(30, 140, 220));
    try (FileOutputStream out = new FileOutputStream(picked)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent().setData(Uri.fromFile(picked))).setup().get();
    // The editor loads the picked image asynchronously, and the menu actions need the loaded
    // layer.
    await(() -> LayerChangeNotifier.instance.layer != null);
    // commit is synchronous, so the quality is stored before save reads it.
    PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("pref_key_quality", "90").commit();

    RoboMenu menu = new RoboMenu(editor);
    editor.onCreateOptionsMenu(menu);
    ((RoboMenuItem) menu.getItem(1)).click();
    File dir = new File(Environment.getExternalStorageDirectory(), "EditedImages");
    // Save runs as a queued task, and a null task means it has finished. The first entry of the
    // folder is then taken as the saved file, so the folder is expected to hold only that file.
    await(() -> EditorController.saver.queue.task == null);
    File saved = new File(dir, dir.list()[0]);
    Bitmap pixels = BitmapFactory.decodeFile(saved.getPath());
    assertEquals(64, pixels.getWidth());
    int pixel = pixels.getPixel(10, 10);
    // JPEG is lossy, so the red and blue channels are compared with a tolerance under 4 against
    // the source values 30 and 220, not exactly.
    assertTrue(Math.abs(Color.blue(pixel) - 220) < 4 && Math.abs(Color.red(pixel) - 30) < 4);
    // Written at the preference's quality.
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    LayerChangeNotifier.instance.layer.render().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    // Byte equality holds only if save compresses the same rendered bitmap at quality 90 with the
    // same encoder.
    assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved.toPath()));

    // Share hands the cached image to the app's own chooser.
    ((RoboMenuItem) menu.getItem(0)).click();
    // Share also works off the main thread, so the test waits until an activity start is recorded
    // before reading it.
    await(() -> shadowOf(editor).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(editor).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), chooser.getComponent().getClassName());
    // The actual share intent travels inside the chooser's intent as EXTRA_INTENT.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("content://com.appspot.swisscodemonkeys.effectsfree.fileprovider/images/photo.jpg",
        share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
  }
}
