/*
 * Base type of notification styles; builder stays null until a builder takes the style.
 */
package app.notification;

/** The style of a notification, linked both ways with its builder by NotificationBuilder.setStyle. */
public abstract class NotificationStyle {
  public NotificationBuilder builder;
}
