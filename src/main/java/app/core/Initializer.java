/*
 * Runs the startup sequence for a PrefsManager. It loads the SDK store and gives the user a
 * persistent random value for experiment grouping. From that value it derives per-experiment seeds
 * and releases Experiments.ready. It then loads the other two stores and marks the manager
 * initialized. Last, it drains two queues: background-queue tasks run on the main thread, and
 * deferred-queue tasks run on the current thread.
 */
package app.core;

import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;

import app.hash.Hashing;

public final class Initializer implements Runnable {
  public final PrefsManager owner;

  public Initializer(PrefsManager owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    PrefsManager.PrefsHolder.load(owner.sdkPrefs);

    // Ensure that this user gets assigned to an experiment group
    PrefsStore sdkPrefs = owner.sdkPrefs.store;
    String applicationName = AppContext.get().getPackageName();
    boolean hasBits;
    synchronized (sdkPrefs) {
      // The value counts as present whether it was stored as a string or as a long.
      hasBits = sdkPrefs.strings.containsKey("expbits") || sdkPrefs.longs.containsKey("expbits");
    }
    if (!hasBits) {
      SecureRandom random = new SecureRandom();
      // Hashes the package name plus a random hex suffix, so the value differs per install.
      long bits = Experiments.bits = Hashing.longHash(new StringBuilder(applicationName)
          .append(Long.toHexString(random.nextLong())).toString());
      synchronized (sdkPrefs) {
        sdkPrefs.longs.put("expbits", bits);
      }
      sdkPrefs.version.incrementAndGet();
      // compareAndSet schedules a single flush 100 ms later on the main thread, even if several
      // writes mark the store.
      if (sdkPrefs.scheduled.compareAndSet(false, true)) {
        UiUtils.postToMainDelayed(new FlushTask(sdkPrefs), 100L);
      }
    } else {
      Experiments.bits = sdkPrefs.getLong("expbits", -1L);
    }

    // Derive a separate seed for each active experiment from the user's bits.
    Experiments.seeds = new long[Experiments.Experiment.values().length];
    String hexBits = Long.toHexString(Experiments.bits);
    for (int i = 0; i < Experiments.seeds.length; i++) {
      if (Experiments.Experiment.values()[i].active) {
        Experiments.seeds[i] = Hashing.longHash(new StringBuilder(hexBits)
            .append(Integer.toString(i)).toString());
      }
    }
    // Released only after every seed is written, so waiters see the full array.
    Experiments.ready.countDown();

    long seed = Experiments.seeds[Experiments.Experiment.ASYNC_MAIN_HANDLER.ordinal()];
    // Parity of the seed read as an unsigned value.
    if ((int) ((seed < 0L ? seed ^ Long.MIN_VALUE : seed) % 2) == 1) {
      UiUtils.mainHandler = PlatformCompat.getInstance().createHandler(Looper.getMainLooper());
    }

    PrefsManager.PrefsHolder.load(owner.intPrefs);
    PrefsManager.PrefsHolder.load(owner.extPrefs);
    // Set before the queues are drained.
    owner.state = PrefsManager.INITIALIZED;

    UiUtils.postToMain(new Runnable() {
      @Override public final void run() {
        PrefsManager.PendingQueue queue = owner.backgroundQueue;
        ArrayList<Runnable> tasks;
        synchronized (queue) {
          // The tasks are copied and cleared under the lock, then run outside it, so a task may
          // enqueue more work without changing the list being iterated.
          tasks = new ArrayList<>(queue.items);
          queue.items.clear();
        }
        for (Runnable task : tasks) {
          task.run();
        }
      }
    });

    // Run the deferred tasks.
    PrefsManager.PendingQueue queue = owner.deferredQueue;
    ArrayList<Runnable> tasks;
    synchronized (queue) {
      tasks = new ArrayList<>(queue.items);
      queue.items.clear();
    }
    for (Runnable task : tasks) {
      task.run();
    }
  }
}
