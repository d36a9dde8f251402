/*
 * Platform-compat level for API 26: builds notifications bound to a channel, creates channels
 * through NotificationManager, and detects instant apps. It extends LollipopCompat and is extended
 * by CompatApi28, so each level overrides only what differs.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class CompatApi26 extends LollipopCompat {

  @Override
  public Notification.Builder createNotificationBuilder(Context context, String channelId) {
    return new Notification.Builder(context, channelId);
  }

  @Override
  public void createNotificationChannel(Context context, String channelId, String channelName,
      String channelDescription, int importance) {
    NotificationChannel c = new NotificationChannel(channelId, channelName, importance);
    c.setDescription(channelDescription);
    context.getSystemService(NotificationManager.class).createNotificationChannel(c);
  }

  @Override
  public boolean isInstantApp(Context context) {
    return PackageUtil.getPackageManager().isInstantApp();
  }
}
