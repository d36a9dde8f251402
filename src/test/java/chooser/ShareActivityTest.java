/*
 * Checks the in-app share chooser from end to end. setUp registers four image-sharing activities
 * and caches an 8x8 bitmap as a content URI, history seeds the chooser's usage file, and
 * openChooser drives the editor's share callback and builds the ShareActivity it launched. Tests
 * then read the ranked rows through shown, click a row, and inspect the launch intent, the updated
 * history and whether the chooser finishes. The last test sets a preference so the same callback
 * opens the platform chooser instead, then checks the broadcast that reports the chosen target.
 */
package chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;
import app.image.CacheImageTask;
import app.image.SaveImageTest;
import app.image.ShareImageCallback;
import com.appspot.swisscodemonkeys.effectsfree.R;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import share.chooser.ShareTarget;

/** Sharing the edited image through the app's own chooser, ranked by share history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
  /**
   * Bare Activity from which the share callback starts the chooser; its private files directory
   * holds the seeded history.
   */
  Activity editor;
  /**
   * Content URI of the cached bitmap; every share intent asserted below must carry exactly this
   * URI.
   */
  Uri image;

  @Before
  public void setUp() throws Exception {
    // Runs before the bitmap is cached below, because caching goes through the file provider.
    SaveImageTest.resetFileProvider();
    for (String pkg : new String[] {"org.example.chat", "com.whatsapp", "com.android.bluetooth", "org.example.album"}) {
      ComponentName target = new ComponentName(pkg, pkg + ".Send");
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
      IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      filter.addDataType("image/*");
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
    }
    editor = Robolectric.buildActivity(Activity.class).setup().get();
    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    // CacheImageTask runs on its own thread and get() blocks until it returns the URI, so every
    // test starts with the image already cached.
    image = Executors.newSingleThreadExecutor().submit(
        new CacheImageTask(editor, bitmap, editor.getPackageName() + ".fileprovider")).get();
  }

  /**
   * Overwrites the private file "shareactivity_picker" with the given packages as a JSON array,
   * oldest first; history("a", "b", "b") writes ["a","b","b"], which loadHistory later returns
   * with new picks appended.
   */
  void history(String... packages) throws Exception {
    try (FileOutputStream out = editor.openFileOutput("shareactivity_picker", 0)) {
      out.write(new JSONArray(java.util.Arrays.asList(packages)).toString().getBytes());
    }
  }

  ShareActivity openChooser() {
    // The callback gets the title "T" and an attribution URL; the launch it triggers is taken from
    // the editor's started-activity queue so that ShareActivity is built from the real intent.
    new ShareImageCallback(editor, () -> {}, "T", "http://example.org/app").onResult(3, image);
    Intent intent = shadowOf(editor).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
  }

  /**
   * Turns the option list into package names, writing "-" for any row that is not a ShareTarget,
   * such as the first row in every expected list.
   */
  static List<String> shown(ShareActivity activity) {
    ListView list = activity.findViewById(R.id.optionList);
    List<String> items = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      items.add(item instanceof ShareTarget ? ((ShareTarget) item).getPackageName() : "-");
    }
    return items;
  }

  @Test
  public void shareOpensTheChooserRankedByHistoryAndATapStartsTheTarget() throws Exception {
    // Two chat shares and one album share, so chat must rank above album.
    history("org.example.album", "org.example.chat", "org.example.chat");
    ShareActivity chooser = openChooser();
    Intent share = chooser.shareIntent;
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("image/jpeg", share.getType());
    assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals("\n\nMade with Photo Effects - T\n", share.getStringExtra(Intent.EXTRA_TEXT));
    // Used targets first by count; the known apps' weights put them among the used ones too.
    assertEquals("[-, org.example.chat, org.example.album, com.whatsapp, com.android.bluetooth]",
        shown(chooser).toString());

    ListView list = chooser.findViewById(R.id.optionList);
    // Position 3 in the list checked above is the row of the package asserted next, so its Send
    // activity must be the one started for a result.
    list.performItemClick(null, 3, 3);
    ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
    assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Send"), started.intent.getComponent());
    assertEquals(image, started.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    // Without the read grant, the receiving activity could not open the content URI.
    assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // The pick is appended after the three seeded entries.
    assertEquals("[org.example.album, org.example.chat, org.example.chat, com.whatsapp]",
        chooser.shareHistory.loadHistory().toString());

    // The chooser stays after a cancelled share and closes after a done one.
    shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    assertFalse(chooser.isFinishing());
    shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null);
    assertTrue(chooser.isFinishing());
  }

  @Test
  public void theAttributionCopiesItsUrl() {
    TextView attribution = openChooser().findViewById(R.id.attribution);
    Spanned text = (Spanned) attribution.getText();
    text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(attribution);
    ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("http://example.org/app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void withoutHistoryTheWeightedAppsComeFirstThenTheOthersByLabel() {
    List<String> items = shown(openChooser());
    assertEquals("[-, com.whatsapp, com.android.bluetooth, -, org.example.album, org.example.chat]", items.toString());
  }

  @Test
  public void theHistoryKeepsTheNewest15() throws Exception {
    String[] old = new String[15];
    java.util.Arrays.fill(old, "org.example.album");
    history(old);
    ShareActivity chooser = openChooser();
    ((ListView) chooser.findViewById(R.id.optionList)).performItemClick(null, 2, 2);
    // Position 2 appended one pick to fifteen album entries; the oldest is dropped, so the new
    // pick sits at index 14 of the 15 kept.
    List<String> kept = chooser.shareHistory.loadHistory();
    assertEquals(15, kept.size());
    assertEquals("com.whatsapp", kept.get(14));
  }

  @Test
  public void bluetoothGetsNoTextAndMessagingGetsTheSmsBody() {
    // A fresh intent carrying only the text, so each handler's edits show on it alone.
    Intent launch = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "sig");
    ShareActivity chooser = openChooser();
    for (ShareActivity.ShareHandler handler : ShareActivity.HANDLERS) {
      // Every handler returns false for the messaging package, so none of them takes over the
      // launch; one of them copies EXTRA_TEXT into "sms_body" on the same intent.
      assertFalse(handler.handle(chooser, "com.android.mms", chooser.getIntent(), launch));
    }
    assertEquals("sig", launch.getStringExtra("sms_body"));
    for (ShareActivity.ShareHandler handler : ShareActivity.HANDLERS) {
      // Return values are ignored here; only the removal of EXTRA_TEXT for bluetooth is checked.
      handler.handle(chooser, "com.android.bluetooth", chooser.getIntent(), launch);
    }
    assertNull(launch.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void theNativeVariantOpensTheSystemChooser() {
    // commit() writes synchronously, so the callback below already sees the "native" choice.
    PreferenceManager.getDefaultSharedPreferences(editor).edit().putString("share_experiment", "native").commit();
    new ShareImageCallback(editor, () -> {}, "T", null).onResult(3, image);
    Intent chooser = shadowOf(editor).getNextStartedActivity();
    // In this variant the callback starts the platform ACTION_CHOOSER with the share intent
    // wrapped in EXTRA_INTENT, not ShareActivity.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));

    // The system chooser reports the chosen target to the receiver, which tells the callbacks.
    boolean[] told = {false};
    // CALLBACKS is static, so the added listener would outlive this test; it is cleared before the
    // assertion so that a failure cannot leave it behind.
    ShareActivity.CALLBACKS.add(() -> told[0] = true);
    editor.sendBroadcast(new Intent(editor, ShareExperiment.ShareReceiver.class)
        .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "com.whatsapp.Send")));
    // The broadcast is delivered on the main looper, so the looper must be idled before told[0]
    // can change.
    ShadowLooper.idleMainLooper();
    ShareActivity.CALLBACKS.clear();
    assertTrue(told[0]);
  }
}
