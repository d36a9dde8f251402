/*
 * Gives one process-wide object through which callers reach APIs whose behavior depends on the
 * Android release. getInstance builds it on the first call, choosing the class by SDK level, and
 * every later call returns the same object. The base methods either call the platform directly or
 * return defaults, such as no channel and not an instant app, and the level subclasses may
 * override them. isInstantAppCached keeps its first answer for the life of the object.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

/** API-level helpers; getInstance() picks the subclass for the running SDK. */
public class PlatformCompat {
  private static PlatformCompat instance;
  /**
   * Null until isInstantAppCached first runs; a Boolean, so the not-yet-asked state differs from
   * false.
   */
  private Boolean instantApp;

  public static synchronized PlatformCompat getInstance() {
    if (instance == null) {
      int sdk = Build.VERSION.SDK_INT;
      // For example, SDK 27 gets CompatApi26, SDK 28 and above get CompatApi28, and anything lower
      // gets LollipopCompat.
      instance = sdk >= 28 ? new CompatApi28() : sdk >= 26 ? new CompatApi26() : new LollipopCompat();
    }
    return instance;
  }

  public static class DialogHolder {
    public Context context;
    public AlertDialog.Builder builder;
  }

  public Handler createHandler(Looper looper) {
    return new Handler(looper);
  }

  public int getCpuCount() {
    return Runtime.getRuntime().availableProcessors();
  }

  /**
   * Left empty at this level; notification channels exist only from API 26.
   */
  public void createNotificationChannel(Context context, String channelId, String channelName,
      String channelDescription, int importance) {
  }

  public Notification.Builder createNotificationBuilder(Context context, String channelId) {
    // Ignores channelId at this level.
    return new Notification.Builder(context);
  }

  public boolean isInstantApp(Context context) {
    return false;
  }

  public synchronized boolean isInstantAppCached(Context context) {
    // The answer for the first context is kept, and later contexts are never consulted.
    if (instantApp == null) {
      instantApp = isInstantApp(context);
    }
    return instantApp;
  }

  public int generateViewId() {
    return View.generateViewId();
  }

  public Point getScreenSize(Context context) {
    Point size = new Point();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    return size;
  }

  public void setBackground(View view, Drawable drawable) {
    view.setBackground(drawable);
  }

  public DialogHolder createDialogBuilder(Activity activity) {
    DialogHolder dh = new DialogHolder();
    dh.context = activity;
    dh.builder = new AlertDialog.Builder(activity);
    return dh;
  }

  public void onPause(WebView webView) {
    webView.onPause();
  }

  public void onResume(WebView webView) {
    webView.onResume();
  }

  public int getFreeStorageKb() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    // Free bytes on the data partition in whole KiB, rounded down, so 1536 bytes gives 1.
    return (int) (stat.getAvailableBytes() / 1024);
  }

  public boolean isHardwareAccelerated(Canvas canvas) {
    return canvas.isHardwareAccelerated();
  }

  public void copyText(Context context, String label, CharSequence text) {
    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
        .setPrimaryClip(ClipData.newPlainText(label, text));
  }
}
