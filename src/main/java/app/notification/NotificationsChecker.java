/*
 * Answers whether the app may post notifications. From API 24 it asks NotificationManager; below
 * that it makes a reflective query to the app-ops service for this app's uid and package.
 */
package app.notification;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Helps checking if notifications are enabled for the app. */
public final class NotificationsChecker {
  public final Context context;
  public final NotificationManager notificationManager;

  public NotificationsChecker(Context context) {
    this.context = context;
    notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** Returns whether the app may post notifications. */
  public final boolean areNotificationsEnabled() {
    if (Build.VERSION.SDK_INT >= 24) {
      return notificationManager.areNotificationsEnabled();
    }

    final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    final ApplicationInfo appInfo = context.getApplicationInfo();
    // The package name comes from the application context and the uid from the application info;
    // together they identify this app to the app-ops service.
    final String pkg = context.getApplicationContext().getPackageName();
    final int uid = appInfo.uid;

    // Starts as true so that any reflection failure below reports notifications as enabled.
    boolean result = true;
    try {
      Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
      Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
          Integer.TYPE, String.class);
      Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

      // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
      int value = (Integer) opPostNotificationValue.get(Integer.class);
      // Only MODE_ALLOWED counts as enabled; any other mode the service returns gives false.
      result = ((Integer) checkOpNoThrowMethod.invoke(manager, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED;
    } catch (ClassNotFoundException e) {
    } catch (NoSuchMethodException e) {
    } catch (NoSuchFieldException e) {
    } catch (InvocationTargetException e) {
    } catch (IllegalAccessException e) {
    } catch (RuntimeException e) {
    }
    return result;
  }
}
