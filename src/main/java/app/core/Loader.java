package app.core;

import java.util.concurrent.Callable;

/**
 * Runs a Callable in the background and hands its result to a listener. A result that arrives while no
 * listener is set is kept until one is set.
 */
public final class Loader<T> {
  public LoadTask task;
  public Callback<T> listener;
  public Result pendingResult;

  public final void setListener(Callback<T> listener) {
    this.listener = listener;
    // A stored result is handed over once, on the first non-null listener, and then dropped.
    if (this.listener != null && pendingResult != null) {
      this.listener.onResult(pendingResult.requestCode, pendingResult.value);
      pendingResult = null;
    }
  }

  /**
   * Forgets the running task and any undelivered result, so that the listener is not called for them.
   */
  public final void cancel() {
    task = null;
    pendingResult = null;
  }

  /**
   * Starts loading in the background, unless a load is already running.
   *
   * @return whether a request was started
   */
  public final boolean start(final int requestCode, final Callable<T> callable) {
    // Only one load runs at a time; a second start is refused, not queued.
    if (task != null) {
      return false;
    }
    task = new LoadTask(requestCode) {
      @Override
      public T doInBackground(Void... data) {
        try {
          return callable.call();
        } catch (Exception e) {
          // A failing callable delivers null as its result.
          e.printStackTrace();
        }
        return null;
      }

      @Override
      public void onPostExecute(T value) {
        // Compares by identity, so results of a task dropped by cancel() or replaced by a later
        // start are discarded.
        if (this != task) {
          // A different task was started, ignore this result
          return;
        }
        task = null;
        Callback<T> listener = Loader.this.listener;
        if (listener != null) {
          listener.onResult(requestCode, value);
        } else {
          // Only one undelivered result is kept; a later one replaces it.
          pendingResult = new Result(value, requestCode);
        }
      }
    };
    task.execute(new Void[0]);
    return true;
  }

  public interface Callback<T> {
    void onResult(int requestCode, T result);
  }

  public abstract class LoadTask extends BackgroundTask<Void, Void, T> {
    public final int requestCode;
    public LoadTask(int requestCode) {
      this.requestCode = requestCode;
    }
  }

  public final class Result {
    public final T value;
    public final int requestCode;
    @SuppressWarnings("unchecked")
    public Result(Object value, int requestCode) {
      this.value = (T) value;
      this.requestCode = requestCode;
    }
  }
}
