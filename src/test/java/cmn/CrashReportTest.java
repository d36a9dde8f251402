/*
 * Drives the crash-report flow. crash kills a thread with an uncaught exception so the installed
 * hook stores it. nextStartShowsReportScreen calls CrashStore.install as a new start would and
 * builds the report screen that call launches. The tests then open the log, send, cancel or rely
 * on a remembered choice. Uploads land in CrashHost.RECEIVED on the local stub server and are
 * polled with await, which also runs the main looper.
 */
package cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CrashHost;
import stubserver.StubServer;

/** J15: a crash leads, on the next start, to the crash-report screens, which send or discard it. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
  private Application app;

  @Before
  public void setUp() throws Exception {
    StubServer.start();
    // RECEIVED is filled from the server's thread, so it is cleared and read under its own lock.
    synchronized (CrashHost.RECEIVED) {
      CrashHost.RECEIVED.clear();
    }
    // The once-per-process send flag is static and lasts between tests in one JVM, so it is reset
    // for every test to send again.
    ReportState.sendStarted.set(false);
    app = RuntimeEnvironment.getApplication();
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 1500 rounds of 10 ms, about 15 seconds, idling the main looper each round so work
    // posted back from other threads runs; the final assert turns a timeout into a failure.
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** A screen's thread dies of an uncaught exception; the crash hook set at start stores it. */
  static void crash(String message) throws InterruptedException {
    Thread thread = new Thread(() -> {
      throw new IllegalStateException(message);
    });
    thread.start();
    // join returns only after the dying thread has run its uncaught-exception handler, so the
    // crash is stored before the caller goes on.
    thread.join();
  }

  /**
   * Calling install again acts as the next start: with a stored crash and no saved choice it
   * starts ExCatchActivity, which is then built from that intent.
   */
  private ExCatchActivity nextStartShowsReportScreen() {
    CrashStore.install(app);
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(ExCatchActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(ExCatchActivity.class, intent).setup().get();
  }

  private int received() {
    synchronized (CrashHost.RECEIVED) {
      return CrashHost.RECEIVED.size();
    }
  }

  @Test
  public void crashShowsReportAndSendsIt() throws Exception {
    crash("boom in screen");
    ExCatchActivity screen = nextStartShowsReportScreen();

    TextView message = screen.findViewById(R.id.excatch_dialog_message);
    Spanned text = (Spanned) message.getText();
    text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
    Intent logIntent = shadowOf(screen).getNextStartedActivity();
    ExCatchLogActivity log = Robolectric.buildActivity(ExCatchLogActivity.class, logIntent).setup().get();
    TextView logText = log.findViewById(R.id.excatch_log_text);
    // The log text turns visible only after loading has finished, hence the wait.
    await(() -> logText.getVisibility() == View.VISIBLE);
    assertTrue(logText.getText().toString().contains("IllegalStateException: boom in screen"));

    screen.findViewById(R.id.excatch_send_button).performClick();
    assertTrue(screen.isFinishing());
    await(() -> received() == 1);
    byte[] body = CrashHost.RECEIVED.get(0);
    // The uploaded body arrives with every byte inverted; inverting each byte again restores the
    // UTF-8 text that holds the message.
    for (int i = 0; i < body.length; i++) {
      body[i] = (byte) ~body[i];
    }
    assertTrue(new String(body, StandardCharsets.UTF_8).contains("boom in screen"));
    // The stored report is deleted after the upload, which empties the store directory.
    await(() -> CrashStore.dir().list().length == 0);
  }

  @Test
  public void reportsAreSentOncePerProcess() throws Exception {
    crash("first");
    nextStartShowsReportScreen().findViewById(R.id.excatch_send_button).performClick();
    await(() -> received() == 1);
    crash("second");
    nextStartShowsReportScreen().findViewById(R.id.excatch_send_button).performClick();
    // Gives a wrongly started second upload time to arrive before the count is checked; the second
    // report also stays on disk.
    Thread.sleep(300);
    assertEquals(1, received());
    assertEquals(1, CrashStore.listFiles().length);
  }

  @Test
  public void rememberedChoicesAreKept() throws Exception {
    crash("discard me");
    ExCatchActivity screen = nextStartShowsReportScreen();
    screen.findViewById(R.id.excatch_remember_box).performClick();
    screen.findViewById(R.id.excatch_cancel_button).performClick();
    assertEquals(0, CrashStore.listFiles().length);
    // Ticking remember and cancelling deletes the report and saves choice 2, which the next block
    // expects to mean never sending.
    assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("excatch_saved_choice", 0));

    // "Never": the next crash is dropped on the next start without asking.
    crash("dropped");
    CrashStore.install(app);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(0, CrashStore.listFiles().length);

    // "Always": it is sent on the next start without asking.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("excatch_saved_choice", 1).commit();
    crash("sent");
    CrashStore.install(app);
    assertNull(shadowOf(app).getNextStartedActivity());
    await(() -> received() == 1);
  }
}
