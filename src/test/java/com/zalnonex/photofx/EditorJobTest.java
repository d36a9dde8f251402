/*
 * Exercises the editor activity end to end under Robolectric with native graphics, so real JPEGs
 * are encoded, decoded and rendered. Each test builds a two-colour JPEG with a chosen EXIF
 * orientation, opens EditorActivity on an intent carrying it, and waits until
 * LayerChangeNotifier.instance.layer is set, which signals that loading finished. Checks then read
 * the image through that shared static. Rotate and crop publish a new object there rather than
 * changing the old one, so tests wait for a new reference. Tab switching, the back-press
 * confirmation, menu items, recreation and the crop tab's rotate, drag and confirm paths are
 * covered.
 */
package com.zalnonex.photofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.bitmap.ImageOrientation;
import app.effects.CropFragment;
import app.effects.EffectsFragment;
import app.overlay.LayerChangeNotifier;
import app.overlay.TextLayer;
import app.textlayer.TextLayerFragment;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.image.ImagePreferenceActivity;
import com.zalnonex.image.layer.LayeredImage;
import com.zalnonex.image.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The editor (J3) and its crop tab (J4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest {
  /**
   * Set by open so a test can recreate the same activity; tests that call start directly leave it
   * unset.
   */
  ActivityController<EditorActivity> controller;

  /** A JPEG whose left half is red and right half green, with the given EXIF orientation. */
  public static Uri jpeg(int width, int height, int orientation) throws Exception {
    // ARGB_8888 keeps exact colours before compression; the split is at width / 2, so for width
    // 40, columns 0 to 19 are red and 20 to 39 green.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.GREEN);
      }
    }
    // Written to the app's cache dir so the editor can read it back through a file Uri.
    File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    // The orientation tag is set on the finished file, since the bitmap itself carries no
    // orientation; saveAttributes rewrites the file in place.
    ExifInterface exif = new ExifInterface(file.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    exif.saveAttributes();
    return Uri.fromFile(file);
  }

  /** Runs the main looper, with its clock, until done (background tasks finish meanwhile). */
  public static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 1000 rounds, each advancing the main looper clock by 20 ms and sleeping 5 ms of real
    // time so other threads can post their results; that caps the wait at about 20 simulated
    // seconds.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    // A last idle runs anything posted during the final round; the assert fails the test if the
    // condition never came true.
    ShadowLooper.idleMainLooper();
    assertTrue(done.getAsBoolean());
  }

  /** Opens the editor on the intent and waits for the image. */
  public static ActivityController<EditorActivity> start(Intent intent) throws InterruptedException {
    // The static outlives each test, so it is cleared first; otherwise the wait below would return
    // at once with the previous test's image.
    LayerChangeNotifier.instance.layer = null;
    // setClass keeps the caller's action, data, type and extras and only points the intent at the
    // editor.
    intent.setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
    ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
    await(() -> LayerChangeNotifier.instance.layer != null);
    return controller;
  }

  EditorActivity open(Intent intent) throws InterruptedException {
    controller = start(intent);
    return controller.get();
  }

  /**
   * Returns whatever the notifier last published; because rotate and crop publish a new object,
   * tests compare references to see that they finished.
   */
  public static LayeredImage image() {
    return LayerChangeNotifier.instance.layer;
  }

  /**
   * The selected tab's content lives in fragmentContainer, so the fragment found there is the one
   * on screen.
   */
  public static Fragment shown(EditorActivity editor) {
    return editor.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
  }

  /**
   * Loose thresholds, because JPEG is lossy even at quality 100 and pure red decodes only near
   * 255, 0, 0.
   */
  static boolean isRed(int color) {
    return Color.red(color) > 200 && Color.green(color) < 60;
  }

  @Test
  public void sharedImageOpensTurnedByItsExifTagInFiveTabsAndLeavingAsksFirst() throws Exception {
    // The file is 40 by 20 with ORIENTATION_ROTATE_90, so the editor must turn it and report 20 by
    // 40.
    EditorActivity editor = open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
        .putExtra(Intent.EXTRA_STREAM, jpeg(40, 20, ExifInterface.ORIENTATION_ROTATE_90)));
    // Turned a quarter clockwise: the red left half is now on top.
    assertEquals(20, image().width);
    assertEquals(40, image().height);
    Bitmap pixels = image().render();
    // (10, 5) lies in the top half and (10, 35) in the bottom half, both well away from the colour
    // edge at y 20, where JPEG blurs the boundary.
    assertTrue(isRed(pixels.getPixel(10, 5)));
    assertFalse(isRed(pixels.getPixel(10, 35)));

    // Five tabs: index 0 is crop and is shown first, 1 to 3 are effect lists and 4 is text.
    assertEquals(5, editor.tabLayout.getChildCount());
    assertTrue(shown(editor) instanceof CropFragment);
    // Indexed by tab - 1, so tab 1 expects FILTERS, tab 2 EFFECTS and tab 3 OVERLAYS; assertSame
    // demands these very list objects.
    Object[] lists = {EffectsFragment.FILTERS, EffectsFragment.EFFECTS, EffectsFragment.OVERLAYS};
    for (int tab = 1; tab <= 4; tab++) {
      editor.tabLayout.getChildAt(tab).performClick();
      // Idling lets the fragment transaction commit before the container is read.
      ShadowLooper.idleMainLooper();
      assertTrue(editor.tabLayout.getChildAt(tab).isSelected());
      if (tab < 4) {
        assertSame(lists[tab - 1], ((EffectsFragment) shown(editor)).effectList);
        // Each effects tab must hold the loaded image itself, not a copy.
        assertSame(image(), ((EffectsFragment) shown(editor)).layeredImage);
      } else {
        assertTrue(shown(editor) instanceof TextLayerFragment);
      }
    }

    // Asking is on here, so back shows LeaveConfirmDialog instead of finishing; the activity
    // finishes only once the positive button is clicked.
    editor.onBackPressed();
    ShadowLooper.idleMainLooper();
    DialogFragment leave = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(app.image.LeaveConfirmDialog.TAG);
    assertFalse(editor.isFinishing());
    ((AlertDialog) leave.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(editor.isFinishing());
  }

  @Test
  public void aMutableImageTurnedAQuarterKeepsAllItsPixels() {
    // Built in memory rather than through a JPEG, so the final check can demand an exact colour.
    Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 40; x++) {
      for (int y = 0; y < 20; y++) {
        wide.setPixel(x, y, x < 20 ? Color.RED : Color.GREEN);
      }
    }
    // Turning by 90 must swap the sides and return a mutable bitmap, which a Canvas can draw on.
    Bitmap turned = ImageOrientation.rotateBitmap(wide, 90);
    assertTrue(turned.isMutable());
    assertEquals(20, turned.getWidth());
    assertEquals(40, turned.getHeight());
    assertTrue(isRed(turned.getPixel(10, 5)));
    // Exact GREEN shows the pixels came through the turn unchanged.
    assertEquals(Color.GREEN, turned.getPixel(10, 35));
  }

  @Test
  public void dataUriWinsOverTheStreamAndBackLeavesAtOnceWhenAskingIsOff() throws Exception {
    // commit writes before returning, so the editor reads false for asking when it starts.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_key_ask_before_leave", false).commit();
    // Both the data Uri (30 by 10) and EXTRA_STREAM (12 by 36) are set; the size checks show that
    // the data Uri is the one loaded.
    EditorActivity editor = open(new Intent(Intent.ACTION_EDIT, jpeg(30, 10, ExifInterface.ORIENTATION_NORMAL))
        .putExtra(Intent.EXTRA_STREAM, jpeg(12, 36, ExifInterface.ORIENTATION_NORMAL)));
    assertEquals(30, image().width);
    assertEquals(10, image().height);
    // No looper idle is needed: with asking off, back finishes at once.
    editor.onBackPressed();
    assertTrue(editor.isFinishing());
  }

  @Test
  public void menuOffersShareSaveHistoryPurchaseAndPreferences() throws Exception {
    EditorActivity editor = open(new Intent(Intent.ACTION_VIEW, jpeg(30, 10, ExifInterface.ORIENTATION_NORMAL)));
    // RoboMenu keeps the items onCreateOptionsMenu adds in order, so they can be checked by
    // position.
    RoboMenu menu = new RoboMenu(editor);
    editor.onCreateOptionsMenu(menu);
    // The purchase title comes from a string resource; the others are compared as literal English
    // text.
    String[] titles = {"Share", "Save", "Session history", editor.getString(R.string.get_more_effects_pay), "Preferences"};
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], menu.getItem(i).getTitle().toString());
    }
    ((RoboMenuItem) menu.getItem(2)).click();
    // Clicking item 2 must start HistoryActivity, and item 4 the preference screen.
    assertEquals(HistoryActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    ((RoboMenuItem) menu.getItem(4)).click();
    assertEquals(ImagePreferenceActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void selectedTabAndTheOthersStatesSurviveRecreation() throws Exception {
    EditorActivity editor = open(new Intent(Intent.ACTION_VIEW, jpeg(30, 10, ExifInterface.ORIENTATION_NORMAL)));
    LayeredImage loaded = image();
    // The text tab is visited before the effects tab so it leaves saved state behind; the test
    // then ends on tab 2.
    editor.tabLayout.getChildAt(4).performClick();
    ShadowLooper.idleMainLooper();
    editor.tabLayout.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    // recreate destroys the activity and builds a new one from its saved state, so the old editor
    // reference is stale and is read again from the controller.
    controller.recreate();
    ShadowLooper.idleMainLooper();
    editor = controller.get();
    // The index, the selected tab view and the shown list must all come back as tab 2 with
    // EFFECTS.
    assertEquals(2, editor.tabHandler.currentIndex);
    assertTrue(editor.tabLayout.getChildAt(2).isSelected());
    assertSame(EffectsFragment.EFFECTS, ((EffectsFragment) shown(editor)).effectList);
    // So is the state the text tab left behind.
    assertTrue(editor.tabHandler.savedStates.containsKey("SimpleFragmentHandler.Fragment4"));
    // The image is kept, not loaded again.
    assertSame(loaded, image());
  }

  @Test
  public void cropTabRotatesAndCropsTheImage() throws Exception {
    EditorActivity editor = open(new Intent(Intent.ACTION_VIEW, jpeg(40, 20, ExifInterface.ORIENTATION_NORMAL)));
    LayeredImage before = image();
    // rotateButton turns 40 by 20 into 20 by 40; the result arrives later as a new image, so the
    // wait compares references.
    editor.findViewById(R.id.rotateButton).performClick();
    await(() -> image() != before);
    assertEquals(20, image().width);
    assertEquals(40, image().height);
    // Red on top again shows the turn is clockwise, as in the EXIF case.
    assertTrue(isRed(image().render().getPixel(10, 5)));

    // The frame starts a tenth inside each edge; dragging its top left corner to the image's
    // corner leaves 90% of each side.
    LayeredImage rotated = image();
    CropImageView cropView = editor.findViewById(R.id.cropImageView);
    // Image coordinates: the start (2, 4) is the frame's top left corner, a tenth of 20 and of 40,
    // and the end (0, 0) is the image's corner.
    float[] points = {2, 4, 0, 0};
    // mapPoints converts both pairs in place to screen coordinates, so the touches land where the
    // view draws that corner.
    cropView.getImageToScreenMatrix().mapPoints(points);
    // A down followed by a move, with no up, is enough for the frame to be moved before OK is
    // pressed.
    cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
    cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
    editor.findViewById(R.id.okButton).performClick();
    await(() -> image() != rotated);
    // The dragged corner is at (0, 0) while the far edges stay a tenth inside: 20 - 2 = 18 wide
    // and 40 - 4 = 36 tall.
    assertEquals(18, image().width);
    assertEquals(36, image().height);
    // The crop now starts at the image's top left, which is in the red half.
    assertTrue(isRed(image().render().getPixel(0, 0)));
  }

  @Test
  public void withATextLayerCropWaitsForConfirmation() throws Exception {
    EditorActivity editor = open(new Intent(Intent.ACTION_VIEW, jpeg(40, 20, ExifInterface.ORIENTATION_NORMAL)));
    LayeredImage before = image();
    // Adding a text layer straight to the layer list is what makes the crop ask first.
    before.layers.add(new TextLayer());
    editor.findViewById(R.id.okButton).performClick();
    ShadowLooper.idleMainLooper();
    // The image is unchanged until the dialog is confirmed.
    assertSame(before, image());
    CropFragment.CropConfirmDialog confirm = null;
    // The dialog is found by its type among all the activity's fragments.
    for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
      if (f instanceof CropFragment.CropConfirmDialog) {
        confirm = (CropFragment.CropConfirmDialog) f;
      }
    }
    assertNotNull(confirm);
    ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> image() != before);
    // The default frame sits a tenth inside each edge: 40 - 4 - 4 = 32.
    assertEquals(32, image().width);
    // Cropping flattens: the text layer is gone.
    assertEquals(1, image().layers.size());
  }
}
