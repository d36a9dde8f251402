/*
 * Declares the abstract handler that subclasses extend under a service name. shouldShow decides
 * about a pushed AlertData, and hideNotification receives it together with whether it was read.
 */
package app.interstitial;

import proto.AlertData;

/** Handlers of the messages the ad server pushes, each under its service name. */
public final class MessageHandlers {
  /** Decides whether a message shows, and hears when it goes (read or not). */
  public abstract static class PeriodicHandler {
    public final String name;

    public PeriodicHandler(String name) {
      this.name = name;
    }

    public abstract boolean shouldShow(AlertData message);

    public abstract void hideNotification(AlertData message, boolean wasRead);
  }
}
