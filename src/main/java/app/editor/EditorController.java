/*
 * Saves or shares the layered image held by LayerChangeNotifier. After the permission check it
 * renders the image and queues a save or cache task on the shared ImageSaver. It then prepares an
 * interstitial and sets showAdOnResume. When the permission is missing it returns at once, and the
 * request code, 101 or 102, records whether saving or sharing was asked for. Subclasses supply the
 * font tracking.
 */
package app.editor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.Interstitials;
import app.image.CacheImageTask;
import app.image.ImageSaver;
import app.image.SaveImageTask;
import app.overlay.LayerChangeNotifier;

import com.zalnonex.image.layer.LayeredImage;

/**
 * Saves or shares the editor's current image through the saver's queue: request code 1 saves, 3
 * shares. Writing to storage before Android 10 first asks for the storage permission.
 */
public abstract class EditorController {
  public static final int SAVE_REQUEST_CODE = 101;
  public static final int SHARE_REQUEST_CODE = 102;
  /**
   * Static, so every controller feeds the same queue.
   */
  public static final ImageSaver saver = new ImageSaver();

  public final AppCompatActivity activity;
  public final String appLink;
  public final String storageDir;
  public Interstitials.InterstitialData pendingAd;
  public boolean showAdOnResume;

  public EditorController(AppCompatActivity activity, Bundle savedInstanceState, String appLink, String storageDir) {
    this.activity = activity;
    this.appLink = appLink;
    this.storageDir = storageDir;
  }

  /** Logs the fonts of the image's text layers; share tells sending from saving. */
  public abstract void trackFonts(LayeredImage image, boolean share);

  public final void saveImage(boolean share) {
    // From API 29 on, no permission is checked.
    if (Build.VERSION.SDK_INT < 29 && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, share ? SHARE_REQUEST_CODE : SAVE_REQUEST_CODE);
      // Nothing is saved on this call.
      return;
    }
    LayeredImage image = LayerChangeNotifier.instance.layer;
    if (image == null) {
      // With no image there is no task, no ad and no menu refresh.
      return;
    }
    trackFonts(image, share);
    if (share) {
      saver.queue.start(3, new CacheImageTask(activity, image.render(), activity.getPackageName() + ".fileprovider"));
    } else {
      // The file name is storageDir, an underscore and the current time in milliseconds.
      saver.queue.start(1, new SaveImageTask(activity, image.render(), storageDir + "_" + System.currentTimeMillis()));
    }
    pendingAd = Interstitials.prepareInterstitial(activity, Interstitials.InterstitialLocation.IN_APP);
    showAdOnResume = true;
    activity.invalidateOptionsMenu();
  }
}
