/*
 * Delivers a background result on the main thread: calls onPostExecute unless cancelled is set,
 * then marks the task FINISHED either way.
 */
package app.core;

public final class ResultPoster implements Runnable {
  public final BackgroundTask task;
  public final Object result;

  public ResultPoster(BackgroundTask task, Object result) {
    this.task = task;
    this.result = result;
  }

  public void run() {
    if (!task.cancelled.get()) {
      //noinspection unchecked
      task.onPostExecute(result);
    }
    task.status = BackgroundTask.Status.FINISHED;
  }
}
