/*
 * The launcher wires its pick buttons to an ImagePickerDelegate, shows the last-image button only
 * while a last image is stored, and handles pick results. A successful camera, gallery or
 * last-image result is saved as a Base64 LastImageRecord under "lastImage" in the default
 * preferences and then opened in EditorActivity as the intent's data.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import app.core.BaseActivity;
import app.core.ValueConsumer;
import app.interstitial.ClickHandler;
import app.interstitial.FeedbackDialogs;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.imagepick.CameraClickListener;
import com.appspot.swisscodemonkeys.imagepick.GalleryClickListener;
import com.appspot.swisscodemonkeys.imagepick.ImagePickerDelegate;
import com.appspot.swisscodemonkeys.imagepick.LastImageClickListener;
import com.appspot.swisscodemonkeys.imagepick.MoreAppsClickListener;
import com.zalnonex.photofx.EditorActivity;

import media.CameraFiles;
import records.LastImageRecord;

/**
 * The launcher: pick an image from the camera, the gallery, the last image or Facebook, and edit
 * it in the editor.
 */
public class PickerActivity extends BaseActivity {
  /**
   * Built in onCreate and read in onResume, which the lifecycle always runs after onCreate.
   */
  public ImagePickerDelegate delegate;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pick_image);
    delegate = new ImagePickerDelegate(this, new ImageStoreProvider(), new EditorHost(this));
    findViewById(R.id.cameraButton).setOnClickListener(new CameraClickListener(delegate));
    findViewById(R.id.galleryButton).setOnClickListener(new GalleryClickListener(delegate));
    findViewById(R.id.lastImageButton).setOnClickListener(new LastImageClickListener(delegate));
    findViewById(R.id.facebookButton).setOnClickListener(new ClickHandler(delegate, 2));
    findViewById(R.id.moreAppsButton).setOnClickListener(new MoreAppsClickListener(delegate));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Checked on every resume, so the button appears once a first pick has been saved.
    findViewById(R.id.lastImageButton).setVisibility(
        delegate.lastImageStore.loadLastImage() == null ? View.GONE : View.VISIBLE);
  }

  /** Back offers the rating dialog when it is due; the dialog finishes the launcher when done. */
  @Override
  public void onBackPressed() {
    // Whether the dialog is due is decided from the default preferences.
    if (FeedbackDialogs.shouldShowFeedback(PreferenceManager.getDefaultSharedPreferences(this))) {
      FeedbackDialogs.showFeedbackDialog(this, new FeedbackDialogs.RatingFeedbackDialog());
    } else {
      super.onBackPressed();
    }
  }

  /**
   * The camera's photo, the gallery's pick and the Facebook photo (under lastImageRequestCode)
   * are remembered as the last image and opened in the editor.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed picks change nothing.
    if (resultCode != RESULT_OK) {
      return;
    }
    Uri uri = null;
    if (requestCode == ImagePickerDelegate.cameraRequestCode) {
      // The camera result ignores data and builds the uri from CameraFiles.createImageFile.
      uri = Uri.fromFile(CameraFiles.createImageFile(this));
    } else if ((requestCode == ImagePickerDelegate.galleryRequestCode
        || requestCode == ImagePickerDelegate.lastImageRequestCode) && data != null) {
      uri = data.getData();
    }
    // Other request codes, or a gallery result without data, end here.
    if (uri == null) {
      return;
    }
    LastImageRecord record = new LastImageRecord();
    record.uri = uri.toString();
    // Marks the uri field as present in the record's bit field.
    record.bitField |= 1;
    // NO_WRAP keeps the encoded record on one line; apply saves asynchronously and does not hold
    // up the editor's start.
    PreferenceManager.getDefaultSharedPreferences(this).edit()
        .putString("lastImage", Base64.encodeToString(record.toByteArray(), Base64.NO_WRAP)).apply();
    Intent intent = new Intent(this, EditorActivity.class);
    intent.setData(uri);
    startActivity(intent);
  }

  /** Receives a bitmap of the last image; nothing in the app hands one over. */
  public static final class ImageStoreProvider implements ValueConsumer<Bitmap> {
    @Override
    public void accept(Bitmap bitmap) {
    }
  }

  /**
   * Gives the delegate the launcher activity; it only stores the reference.
   */
  public static final class EditorHost implements ImagePickerDelegate.ActivityHost {
    public final Activity activity;

    public EditorHost(Activity activity) {
      this.activity = activity;
    }
  }
}
