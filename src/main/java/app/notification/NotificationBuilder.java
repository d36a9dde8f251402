/*
 * Collects the parts of a notification (context, channel, actions, style, texts and intent) around
 * a Notification whose time is set when the builder is made; setStyle links builder and style in
 * both directions.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.Person;

import java.util.ArrayList;

/** Builds a notification. */
public final class NotificationBuilder {
  public Context context;
  public Notification notification;
  public ArrayList<NotificationAction> actions = new ArrayList<NotificationAction>();
  public ArrayList<Person> persons = new ArrayList<Person>();
  public ArrayList<NotificationAction> wearActions = new ArrayList<NotificationAction>();
  public int priority;
  public Bundle extras;
  public NotificationStyle style;
  public CharSequence contentTitle;
  public CharSequence contentText;
  public PendingIntent contentIntent;
  public boolean showWhen = true;
  public String channelId;
  public boolean localOnly = false;
  @Deprecated public ArrayList<String> peopleNames;

  public NotificationBuilder(Context context, String channelId) {
    notification = new Notification();
    this.context = context;
    this.channelId = channelId;
    notification.when = System.currentTimeMillis();
    // Use the default audio stream.
    notification.audioStreamType = -1;
    priority = 0;
    this.peopleNames = new ArrayList<String>();
    alertOnlyOnce = true;
  }

  public final void setStyle(NotificationStyle style) {
    // Setting the same style again does nothing, and once style.builder points here the nested
    // call returns at this check, so the recursion stops after one level.
    if (this.style != style) {
      this.style = style;
      if (style.builder != this) {
        style.builder = this;
        setStyle(style);
      }
    }
  }

  public static CharSequence limitText(String charSequence) {
    if (charSequence == null) {
      return charSequence;
    }
    // Example: a 6000-character string comes back as its first 5120 characters; null and shorter
    // strings come back unchanged.
    if (charSequence.length() > 5120) {
      return charSequence.subSequence(0, 5120);
    }
    return charSequence;
  }

  public boolean alertOnlyOnce;
}
