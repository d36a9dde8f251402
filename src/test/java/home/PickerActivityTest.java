/*
 * Drives the launcher activity EffectsPickImage under Robolectric. Each button must start its
 * picker for a result with ImagePickerDelegate's request codes, or log the offer wall screen
 * through ViewUtils. Results are fed back with receiveResult. An accepted pick must start
 * EditorActivity with the picked Uri as data and be remembered for the last-image button after a
 * pause and resume. Separate tests check that a resumed picker joins ColorPickerDialog.observers
 * and leaves it on pause, and that a camera result opens the editor on the camera file.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.facebook.FacebookAlbumsActivity;
import com.appspot.swisscodemonkeys.imagepick.ImagePickerDelegate;
import com.zalnonex.photofx.EditorActivity;
import app.image.SaveImageTest;
import app.interstitial.ViewUtils;
import colorpicker.ColorPickerDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The launcher: each button starts what it should; a picked image opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

  @Before
  public void setUp() throws Exception {
    // Runs before the activity is built, because the camera Uri checked below comes from the file
    // provider.
    SaveImageTest.resetFileProvider();
  }

  @Test
  public void buttonsStartTheirPickersAndThePickOpensTheEditor() {
    ActivityController<EffectsPickImage> controller = Robolectric.buildActivity(EffectsPickImage.class).setup();
    Activity activity = controller.get();
    ShadowActivity shadow = shadowOf(activity);
    // Nothing has been picked yet, so the last-image button starts hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.lastImageButton).getVisibility());

    activity.findViewById(R.id.cameraButton).performClick();
    // getNextStartedActivityForResult takes the recorded start off the queue, so each button's
    // intent is read in turn.
    ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    assertEquals(ImagePickerDelegate.cameraRequestCode, camera.requestCode);
    // The capture writes to one fixed file, images/camera.jpg, exposed through the app's file
    // provider authority.
    assertEquals("content://com.appspot.swisscodemonkeys.effectsfree.fileprovider/images/camera.jpg",
        camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

    // The albums screen is started with lastImageRequestCode, not a code of its own.
    activity.findViewById(R.id.facebookButton).performClick();
    ShadowActivity.IntentForResult facebook = shadow.getNextStartedActivityForResult();
    assertEquals(FacebookAlbumsActivity.class.getName(), facebook.intent.getComponent().getClassName());
    assertEquals(ImagePickerDelegate.lastImageRequestCode, facebook.requestCode);

    activity.findViewById(R.id.galleryButton).performClick();
    ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
    // The gallery button starts a chooser; the GET_CONTENT request for any image type is its
    // wrapped EXTRA_INTENT.
    Intent get = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
    assertEquals("image/*", get.getType());

    activity.findViewById(R.id.moreAppsButton).performClick();
    ShadowLooper.idleMainLooper();
    // The more-apps button starts no activity; the last bundle logged in ViewUtils.shownViews must
    // name the offerwall screen.
    Bundle offerWall = (Bundle) ViewUtils.shownViews.get(ViewUtils.shownViews.size() - 1);
    assertEquals("offerwall", offerWall.getString("screen"));

    // Cleared so that the next started activity read is the one the result triggers.
    shadow.clearNextStartedActivities();
    Uri picked = Uri.parse("content://media/external/images/media/7");
    // Replying to the gallery intent routes the result to the request code that started it.
    shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
    Intent editor = shadow.getNextStartedActivity();
    assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(picked, editor.getData());

    // The pick is remembered: the last-image button shows and opens the editor on it again.
    controller.pause().resume();
    // Checked after the resume, when the remembered pick must make the button visible.
    View lastImage = activity.findViewById(R.id.lastImageButton);
    assertEquals(View.VISIBLE, lastImage.getVisibility());
    lastImage.performClick();
    assertEquals(picked, shadow.getNextStartedActivity().getData());
  }

  @Test
  public void theResumedPickerIsAmongTheTrackedObservers() {
    ActivityController<EffectsPickImage> controller = Robolectric.buildActivity(EffectsPickImage.class).setup();
    // Setup registered the picker as the newest entry in the static list.
    Object observer = ColorPickerDialog.observers.get(ColorPickerDialog.observers.size() - 1);
    assertNotNull(observer);
    // On pause, that same object must be gone from the list.
    controller.pause();
    assertFalse(ColorPickerDialog.observers.contains(observer));
  }

  @Test
  public void aCameraPhotoOpensTheEditorOnTheCameraFile() {
    Activity activity = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    activity.findViewById(R.id.cameraButton).performClick();
    ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).clearNextStartedActivities();
    // A cancelled capture must start nothing.
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
    // An OK result needs no data intent: the editor opens on the camera file that the capture
    // intent named.
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    Uri uri = shadowOf(activity).getNextStartedActivity().getData();
    assertTrue(uri.getPath().endsWith("/images/camera.jpg"));
  }
}
