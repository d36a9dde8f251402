/*
 * Keeps uncaught-exception reports on disk until the next start. The Hook writes each crash's
 * stack trace to its own file before passing the crash on to the previous handler. install puts
 * the hook in place and then acts on any files left over. store, readReports and the delete in
 * install share the class lock, so a report is never read while being written or deleted in this
 * process.
 */
package cmn;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.core.AppContext;
import app.core.BackgroundTask;
import app.core.CrashSendTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Crash reports kept in files/excatch until they are sent or discarded; every byte is stored
 * inverted (LoadLogTask turns them back). install() sets the crash hook and, on the next start,
 * acts on the stored reports as the user chose (excatch_saved_choice: 0 ask, 1 send, 2 never).
 */
public final class CrashStore {
  /**
   * A stored report: its file, and its raw bytes as read, still inverted.
   */
  public static final class Report {
    public final File file;
    public final byte[] data;

    public Report(File file, byte[] data) {
      this.file = file;
      this.data = data;
    }
  }

  /** Stores the report, then hands the crash on. */
  static final class Hook implements Thread.UncaughtExceptionHandler {
    final Thread.UncaughtExceptionHandler previous;

    Hook(Thread.UncaughtExceptionHandler previous) {
      this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
      try {
        // An IOException is dropped so the crash still reaches the previous handler below.
        store(e);
      } catch (IOException ignored) {
      }
      // With no previous handler, the crash ends here once it is stored.
      if (previous != null) {
        previous.uncaughtException(thread, e);
      }
    }
  }

  public static void install(Context context) {
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    // Keeps a second install in the same process from wrapping the hook in itself, which would
    // store each crash twice.
    if (!(previous instanceof Hook)) {
      Thread.setDefaultUncaughtExceptionHandler(new Hook(previous));
    }
    try {
      // No files, or a folder that cannot be listed, leaves nothing to act on, so the saved choice
      // is never read.
      if (listFiles().length == 0) {
        return;
      }
    } catch (IOException e) {
      return;
    }
    int choice = PreferenceManager.getDefaultSharedPreferences(context).getInt("excatch_saved_choice", 0);
    if (choice == 0) {
      // The context here is the application, not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
      // to start the activity.
      context.startActivity(new Intent(context, ExCatchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } else if (choice == 1 && ReportState.sendStarted.compareAndSet(false, true)) {
      BackgroundTask.runOnWorkerPool(new CrashSendTask(true));
    } else if (choice == 2) {
      // Deleting under the class lock keeps it from overlapping with store and readReports.
      synchronized (CrashStore.class) {
        for (File file : dir().listFiles()) {
          deleteFile(file);
        }
      }
    }
  }

  static File dir() {
    File dir = new File(AppContext.get().getFilesDir(), "excatch");
    // mkdirs runs on every access, so the folder exists before any write or listing; its result is
    // ignored.
    dir.mkdirs();
    return dir;
  }

  public static synchronized void store(Throwable e) throws IOException {
    StringWriter text = new StringWriter();
    e.printStackTrace(new PrintWriter(text));
    byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
    // Each byte is flipped with bitwise NOT, e.g. 0x41 becomes 0xBE; applying ~ again restores it.
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) ~data[i];
    }
    try (FileOutputStream out = new FileOutputStream(new File(dir(), "crash-" + System.currentTimeMillis() + ".log"))) {
      out.write(data);
    }
  }

  public static File[] listFiles() throws IOException {
    File[] files = dir().listFiles();
    if (files == null) {
      throw new IOException("cannot list " + dir());
    }
    // File compares by path name, which with crash-<millis>.log names puts older reports first as
    // long as the times have the same number of digits.
    Arrays.sort(files);
    return files;
  }

  public static void deleteFile(File file) {
    file.delete();
  }

  /**
   * Reads every file whole into memory; one unreadable file throws, and no list is returned.
   */
  public static synchronized List<Report> readReports() throws IOException {
    List<Report> reports = new ArrayList<>();
    for (File file : listFiles()) {
      reports.add(new Report(file, Files.readAllBytes(file.toPath())));
    }
    return reports;
  }
}
