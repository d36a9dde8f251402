/*
 * Runs doInBackground on a thread pool and hands its result to onPostExecute on the main thread.
 * executeOnExecutor moves status from PENDING to RUNNING, calls onPreExecute on the calling
 * thread, stores the params in worker and gives future to an executor. A ResultPoster posted to
 * the main thread then sets status to FINISHED. taskInvoked, set by worker, stops future.done from
 * posting a second time once worker's call has started. SERIAL_EXECUTOR passes queued runnables to
 * defaultExecutor one at a time.
 */
package app.core;

import db.ChoiceCodec;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask <Params, Progress, Result> {
  public static final ExecutorService DEFAULT_EXECUTOR;
  static {
    ThreadFactory factory = new ThreadFactory() {
      private final AtomicInteger threadNumber = new AtomicInteger(1);
      public Thread newThread(Runnable r) {
        return new Thread(r, "_AsyncTask #" + threadNumber.getAndIncrement());
      }
    };
    // The pool has twice the reported CPU count of threads, kept between 4 and 16: 1 CPU gives 4
    // threads, 4 CPUs give 8 and 12 CPUs give 16.
    DEFAULT_EXECUTOR = Executors.newFixedThreadPool(Math.min(16,
        Math.max(4, 2 * PlatformCompat.getInstance().getCpuCount())), factory);
  }
  /**
   * Read on each execute(), runOnWorkerPool and scheduleNext call, so replacing it affects only
   * work submitted afterwards.
   */
  public static volatile ExecutorService defaultExecutor = DEFAULT_EXECUTOR;
  public static final SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
  /**
   * Current state of the task, one of the {@link Status} values.
   */
  public volatile int status = Status.PENDING;

  public final AtomicBoolean cancelled = new AtomicBoolean();
  public final AtomicBoolean taskInvoked = new AtomicBoolean();

  public final Worker<Params, Result> worker = new Worker<Params, Result>() {
    public Result call() throws Exception {
      // Set before doInBackground, so future.done, which runs after call ends, leaves the posting
      // to this method.
      taskInvoked.set(true);
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      Result result = doInBackground(params);
      UiUtils.postToMain(new ResultPoster(BackgroundTask.this, result));
      return result;
    }
  };

  public final FutureTask<Result> future = new FutureTask<Result>(worker) {
    @Override
    protected void done() {
      try {
        Result result = get();
        if (!taskInvoked.get()) {
          UiUtils.postToMain(new ResultPoster(BackgroundTask.this, result));
        }
      } catch (InterruptedException e) {
        return;
      } catch (ExecutionException e) {
        // A doInBackground failure is rethrown on the pool thread with its original cause. No
        // ResultPoster is posted, so onPostExecute is not called.
        throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
      } catch (CancellationException e) {
        // A task cancelled before call started still gets a null result posted, so its status
        // reaches FINISHED.
        if (!taskInvoked.get()) {
          UiUtils.postToMain(new ResultPoster(BackgroundTask.this, null));
        }
      }
    }
  };

  /**
   * Override this method to perform a computation on a background thread.
   */
  public abstract Result doInBackground(Params... params);

  /**
   * Runs on the calling thread before {@link #doInBackground}.
   *
   * @see #onPostExecute
   * @see #doInBackground
   */
  public void onPreExecute() {
  }

  /**
   * Runs on the UI thread after {@link #doInBackground}.
   *
   * @param result The result of the operation computed by {@link #doInBackground}.
   * @see #onPreExecute
   * @see #doInBackground
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public abstract void onPostExecute(Result result);

  /**
   * Runs a task without parameters (doInBackground(Void...)) on the default executor.
   */
  public final void execute() {
    execute((Object[]) new Void[0]);
  }

  /**
   * Runs the task on the default executor.
   */
  public final void execute(Object... params) {
    executeOnExecutor(defaultExecutor, params);
  }

  @SuppressWarnings("unchecked")
  public final void executeOnExecutor(Executor exec, Object... params) {
    // Any status other than PENDING goes through ChoiceCodec.ordinal, and cases 1 and 2 throw.
    if (status != Status.PENDING) {
      switch (ChoiceCodec.ordinal(status)) {
        case 1:
          throw new IllegalStateException("Cannot execute task:"
              + " the task is already running.");
        case 2:
          throw new IllegalStateException("Cannot execute task:"
              + " the task has already been executed "
              + "(a task can be executed only once)");
      }
    }

    status = Status.RUNNING;

    onPreExecute();

    // Written before exec.execute, whose hand-off makes the array visible to the worker thread
    // when call reads it.
    worker.params = (Params[]) params;
    exec.execute(future);
  }

  /**
   * Runs the given runnable on the default executor.
   */
  public static void runOnWorkerPool(Runnable runnable) {
    defaultExecutor.execute(runnable);
  }

  public abstract static class Worker<Params, Result> implements Callable<Result> {
    public Params[] params;
  }

  public static final class SerialExecutor implements Executor {
    public final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    public Runnable active;

    public final synchronized void execute(final Runnable r) {
      // scheduleNext sits in finally, so the queue keeps moving even when a runnable throws.
      tasks.offer(new Runnable() {
        public void run() {
          try {
            r.run();
          } finally {
            scheduleNext();
          }
        }
      });
      // Only an idle executor starts the queue here. Otherwise the finally block of the running
      // wrapper takes the new entry.
      if (active == null) {
        scheduleNext();
      }
    }

    public final synchronized void scheduleNext() {
      // An empty queue leaves active null, which marks the executor as idle for the next execute.
      if ((active = tasks.poll()) != null) {
        defaultExecutor.execute(active);
      }
    }
  }

  public static abstract class Status {
    public static final int PENDING = 1;
    public static final int RUNNING = 2;
    public static final int FINISHED = 3;
  }
}
