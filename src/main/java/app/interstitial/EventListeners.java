/*
 * Keeps a state entry per registered AdListener id and turns raw screen events into at most one
 * load callback and one click callback per id, plus a close or error callback that also removes
 * the entry. Registration and delivery both go through UiUtils.runOnMain, and the map is touched
 * only inside those runnables.
 */
package app.interstitial;

import android.util.SparseArray;

import ads.core.AdListener;
import app.core.Preconditions;
import app.core.UiUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class EventListeners {
  // The purpose of this class is to prevent duplicate messages ending up at the client.
  public static final SparseArray<ListenerState> listeners = new SparseArray<>();
  /**
   * incrementAndGet starts at 1, so -1 can only come up after wrapping around, and the loop below
   * skips it.
   */
  public static final AtomicInteger nextId = new AtomicInteger();

  public static int addListener(final AdListener listener) {
    if (listener == null) {
      return -1;
    }
    int id;
    do {
      id = nextId.incrementAndGet();
      // -1 means "no listener", so never hand it out.
    } while (id == -1);

    final int listenerId = id;
    UiUtils.runOnMain(new Runnable() {
      @Override public void run() {
        listeners.put(listenerId, new ListenerState(listener));
      }
    });
    return id;
  }

  public static void sendEvent(final int id, final ScreenEvent event) {
    if (id == -1) {
      return;
    }
    // Events are delivered on the main thread so that their order is retained.
    UiUtils.runOnMain(new Runnable() {

      @Override public void run() {
        ListenerState state = listeners.get(id);
        // Events for an id that was never registered, or was already removed, are reported through
        // Preconditions.fail and dropped.
        if (state == null) {
          Preconditions.fail(new StringBuilder("Event listener ID unknown: ").append(event)
              .append(" id ").append(id).toString());
          return;
        }
        try {
          switch (event) {
            case CREATED:
              if (!state.loaded) {
                state.loaded = true;
                state.listener.onAdLoaded();
              }
              break;
            case CREATION_FAILED:
              // A failure after a successful load is reported as a close rather than an error, and
              // the entry is removed even if the callback throws.
              try {
                if (state.loaded) {
                  state.listener.onAdClosed(state.clicked);
                } else {
                  state.listener.onAdError(AdListener.AdErrorCode.ERROR);
                }
              } finally {
                listeners.remove(id);
              }
              break;
            case DISMISSED:
              try {
                state.listener.onAdClosed(state.clicked);
              } finally {
                listeners.remove(id);
              }
              break;
            case AD_CLICKED:
              if (!state.clicked) {
                state.clicked = true;
                state.listener.onAdClicked();
              }
              break;
          }
        } catch (Throwable e) {
          // Exceptions from client callbacks end here: they are printed, not rethrown.
          e.printStackTrace();
        }
      }
    });
  }

  public static final class ListenerState {
    public boolean loaded;
    public boolean clicked;
    public final AdListener listener;

    public ListenerState(AdListener listener) {
      this.listener = listener;
    }
  }

  public enum ScreenEvent {
    CREATED,
    CREATION_FAILED,
    DISMISSED,
    AD_CLICKED;
  }
}
