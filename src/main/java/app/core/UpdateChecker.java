/*
 * Performs one update check. The background run fetches an XML document for the tracking package,
 * stores its key-value preferences, runs the registered listeners, and picks the update entry for
 * this app. It writes the result into the shared UpdateCheck and posts a runnable to that check's
 * handler. The runnable records when the check happened and shows a dialog if the app is below the
 * entry's minimum version, otherwise a notification. Only ids above the last one stored are shown,
 * and UpdateCheck.running is cleared under its lock on every path.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cmn.UpdateCheck;
import cmn.HttpClient;
import cmn.UpdateDialogListener;

import com.appspot.swisscodemonkeys.effectsfree.R;

import config.ConfigState;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class UpdateChecker implements Runnable {
  public final UpdateCheck check;

  public UpdateChecker(UpdateCheck check) {
    this.check = check;
  }

  @Override
  public final void run() {
    final Runnable postResultsToMainThread = new Runnable() {
      @Override
      public final void run() {
        // Success and failure are timed under separate keys.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(check.context);
        SharedPreferences.Editor editor = settings.edit();
        if (check.failed) {
          editor.putLong("lastFailedCheck", System.currentTimeMillis());
        } else {
          editor.putLong("lastUpdateCheck", System.currentTimeMillis());
        }
        PrefsManager.commitEditor(editor);
        // A failed check shows nothing; it only clears the running flag.
        if (check.failed) {
          try {
            UpdateCheck.lock.lock();
            UpdateCheck.running = false;
          } finally {
            UpdateCheck.lock.unlock();
          }
          return;
        }
        if (check.showDialog) {
          final UpdateCheck.UpdateInfo updateInfo = check.updateInfo;
          int lastPopup = updateInfo.popupId;
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(check.context);
          int last = prefs.getInt("lastPopup", 0);
          // For example, with 3 stored and popupId 4 the dialog appears and 4 is saved; a later
          // entry with id 4 is skipped.
          if (lastPopup > last) {
            editor = prefs.edit();
            // Saved before showing, so the dialog appears once per id even if it is dismissed.
            editor.putInt("lastPopup", lastPopup);
            PrefsManager.commitEditor(editor);

            DialogInterface.OnClickListener listener =
                new UpdateDialogListener(check, updateInfo.url);
            String positive = updateInfo.positiveLabel != null ? updateInfo.positiveLabel : "Update";
            String negative =
                updateInfo.negativeLabel != null ? updateInfo.negativeLabel : "Cancel";
            AlertDialog.Builder builder =
                new AlertDialog.Builder(check.context)
                    .setMessage(updateInfo.message)
                    .setTitle(
                        updateInfo.title != null ? updateInfo.title : "New version available")
                    .setPositiveButton(positive, listener)
                    .setNegativeButton(negative, null);
            AlertDialog dialog = builder.create();
            dialog.show();
          }
        } else {
          final UpdateCheck.UpdateInfo updateInfo = check.updateInfo;
          int id = updateInfo.notificationId;
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(check.context);
          if (id > prefs.getInt("lastNotification", 0)) {
            if (check.context instanceof PreferenceHost) {
              ((PreferenceHost) check.context).onUpdateNotification();
            }

            String title = updateInfo.title;
            String message = updateInfo.message;
            String url = updateInfo.url;
            prefs = PreferenceManager.getDefaultSharedPreferences(check.context);
            // Checked again after the host callback, so if that callback stored a newer
            // lastNotification, nothing is posted.
            if (id > prefs.getInt("lastNotification", 0)) {
              NotificationManager notificationManager =
                  (NotificationManager) check.context.getSystemService(Context.NOTIFICATION_SERVICE);
              // The channel is created before each post, so the builder's channel id always
              // exists.
              PlatformCompat.getInstance().createNotificationChannel(check.context, "appbrain_channel",
                  check.context.getString(R.string.notification_channel_default_name),
                  check.context.getString(R.string.notification_channel_default_desc),
                  NotificationManager.IMPORTANCE_LOW);
              Intent i = UpdateCheck.createLaunchIntent(check.context, url);
              PendingIntent launchIntent =
                  PendingIntent.getActivity(check.context, 0, i, PendingIntent.FLAG_IMMUTABLE);
              Notification notification = PlatformCompat.getInstance().createNotificationBuilder(
                  check.context, "appbrain_channel")
                  .setContentTitle(title)
                  .setContentText(message)
                  .setSmallIcon(android.R.drawable.stat_notify_error)
                  .setContentIntent(launchIntent)
                  .setWhen(System.currentTimeMillis())
                  .build();
              // Tapping removes the notification, and vibration is removed from the defaults.
              notification.flags |= Notification.FLAG_AUTO_CANCEL;
              notification.defaults &= ~Notification.DEFAULT_VIBRATE;
              // Fixed id 0, so a newer notification replaces an older one.
              notificationManager.notify(0, notification);
              editor = prefs.edit();
              editor.putInt("lastNotification", id);
              PrefsManager.commitEditor(editor);
            }
          }
        }
        try {
          UpdateCheck.lock.lock();
          UpdateCheck.running = false;
        } finally {
          UpdateCheck.lock.unlock();
        }
      }
    };
    ArrayList<UpdateCheck.UpdateInfo> updateStatuses =
        new ArrayList<UpdateCheck.UpdateInfo>();
    boolean failed;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      try {
        // Turns off external entity loading; parsers that reject these features are used as they
        // are.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        // The parser does not support switching these features.
      }
      UpdateCheck.XmlHandler handler = new UpdateCheck.XmlHandler();
      xmlReader.setContentHandler(handler);
      String packageName = AppProperties.getInstance().trackingPackage;

      boolean changed = false;
      SharedPreferences settings =
          PreferenceManager.getDefaultSharedPreferences(check.context);
      long lastNotification = settings.getInt("lastNotification", 0);
      StringBuilder param = new StringBuilder();
      Map<String, String> params = RequestParams.buildParams();
      // Each parameter is appended raw as &key=value; for example, nid 5 and {a=1} give
      // ".../pkg.xml?silent=1&nid=5&a=1".
      for (Map.Entry<String, String> entry : params.entrySet()) {
        param.append("&");
        param.append(entry.getKey());
        param.append("=");
        param.append(entry.getValue());
      }
      String url = String.format(Locale.US, "%s/%s.xml?silent=1&nid=%d%s",
          UpdateCheck.baseUrl, packageName, lastNotification, param.toString());
      HttpClient.Response response = HttpClient.request(null, url, false);
      // The check stays failed unless a 200 response is parsed and stored without an exception.
      failed = true;
      if (response.status == HttpURLConnection.HTTP_OK) {
        ByteArrayInputStream bais = new ByteArrayInputStream(response.body);
        InputSource is = new InputSource(bais);
        xmlReader.parse(is);
        updateStatuses.addAll(handler.updates);
        SharedPreferences.Editor editor = settings.edit();
        Iterator<?> keys = handler.prefs.keySet().iterator();
        while (keys.hasNext()) {
          String key = (String) keys.next();
          String value = (String) handler.prefs.get(key);
          editor.putString(key, value);
          // Only these two keys count as a configuration change.
          if (key.equals("scmpconf") || key.equals("scmset")) {
            changed = true;
          }
        }
        PrefsManager.commitEditor(editor);
        if (changed) {
          long now = System.currentTimeMillis();
          ConfigState.lastUpdateTime = now;
        }
        try {
          UpdateCheck.lock.lock();
          // Listeners run on this background thread while the lock is held.
          for (Runnable runnable : UpdateCheck.listeners) {
            runnable.run();
          }
        } finally {
          UpdateCheck.lock.unlock();
        }
        failed = false;
      }
    } catch (Exception e) {
      failed = true;
    }

    UpdateCheck.UpdateInfo updateInfo = null;
    // If several entries match the package, the last one wins.
    for (UpdateCheck.UpdateInfo status : updateStatuses) {
      if (status.packageName.equals(check.context.getPackageName())) {
        updateInfo = status;
      }
    }
    boolean showDialog = false;
    // Without update info for this app the check counts as failed.
    boolean markFailed = true;
    if (updateInfo != null) {
      // For example, appVersion 10 and minVersion 12 give a dialog; otherwise the notification
      // path is used.
      showDialog = AppProperties.getInstance().appVersion < updateInfo.minVersion;
      // With an entry found, the result follows the fetch outcome.
      markFailed = failed;
    }
    check.failed = markFailed;
    check.updateInfo = updateInfo;
    check.showDialog = showDialog;
    // The UI work runs on the thread of the check's handler.
    check.handler.post(postResultsToMainThread);
  }
}
