/*
 * The static members are shared by every check in the process: lock guards listeners, which
 * register fills without duplicates. running and baseUrl are process-wide too. Each instance keeps
 * one check's Context, main-thread Handler, outcome flags and chosen UpdateInfo. XmlHandler is a
 * SAX handler that collects every update entry and every pref value of the update file for the
 * caller.
 */
package cmn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.core.BackgroundTask;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * State of one update check (see app.core.UpdateChecker) and the process-wide check flag, lock and
 * callbacks run after a successful check.
 */
public final class UpdateCheck {
  public static final ReentrantLock lock = new ReentrantLock();
  public static boolean running;
  public static String baseUrl;
  public static final ArrayList<Runnable> listeners = new ArrayList<Runnable>();

  public final Context context;
  public final Handler handler = new Handler(Looper.getMainLooper());
  public boolean failed;
  public boolean showDialog;
  public UpdateInfo updateInfo;

  public UpdateCheck(Context context) {
    this.context = context;
    // Each new instance resets the static baseUrl from the update_server resource, so the last
    // check constructed sets it for all.
    baseUrl = context.getString(R.string.update_server);
  }

  public static void register(Runnable callback) {
    lock.lock();
    try {
      // A callback already present, compared with equals, is not added again.
      if (!listeners.contains(callback)) {
        listeners.add(callback);
      }
    } finally {
      lock.unlock();
    }
  }

  public static void execute(Runnable runnable) {
    BackgroundTask.runOnWorkerPool(runnable);
  }

  public static Intent createLaunchIntent(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // NEW_TASK allows the intent to be started from a Context that is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /** One &lt;update&gt; entry of the update file. */
  public static final class UpdateInfo {
    public int popupId;
    public int notificationId;
    public int minVersion;
    public String url;
    public String positiveLabel;
    public String negativeLabel;
    public String message;
    public String title;
    public String packageName;
  }

  /**
   * Reads the update file: &lt;update package=".." minver=".." popup=".." notification=".."
   * url=".." title=".." message=".." positive=".." negative=".."/&gt; entries and
   * &lt;pref name=".."&gt;value&lt;/pref&gt; entries.
   */
  public static final class XmlHandler extends DefaultHandler {
    public final List<UpdateInfo> updates = new ArrayList<UpdateInfo>();
    public final Map<String, String> prefs = new HashMap<String, String>();
    private String prefName;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
      // localName is empty when the parser is not namespace-aware, so the qualified name is used
      // instead.
      String name = localName.isEmpty() ? qName : localName;
      if (name.equals("update")) {
        UpdateInfo info = new UpdateInfo();
        info.packageName = a.getValue("package");
        // A missing numeric attribute becomes 0. Surrounding spaces are trimmed, so minver=" 12 "
        // gives 12, but a non-numeric value throws NumberFormatException out of the parse.
        info.minVersion = toInt(a.getValue("minver"));
        info.popupId = toInt(a.getValue("popup"));
        info.notificationId = toInt(a.getValue("notification"));
        info.url = a.getValue("url");
        info.title = a.getValue("title");
        info.message = a.getValue("message");
        info.positiveLabel = a.getValue("positive");
        info.negativeLabel = a.getValue("negative");
        // Every update element is kept, in document order.
        updates.add(info);
      } else if (name.equals("pref")) {
        // A pref without a name attribute leaves prefName null and stores nothing. Clearing the
        // buffer drops text read before this element.
        prefName = a.getValue("name");
        text.setLength(0);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      // Acts on the first end tag after a pref start, which is the pref's own end when it has no
      // child elements. The text is trimmed, e.g. <pref name="a"> 5 </pref> maps a to "5", and a
      // later pref of the same name replaces the earlier value.
      if (prefName != null) {
        prefs.put(prefName, text.toString().trim());
        prefName = null;
      }
    }

    private static int toInt(String s) {
      return s == null ? 0 : Integer.parseInt(s.trim());
    }
  }
}
