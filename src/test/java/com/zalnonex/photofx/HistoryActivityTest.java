/*
 * Checks the history screen, which lists the files in EditedImages under external storage. Each
 * test writes files with a chosen modification time, builds the activity and reads its adapter and
 * list rows. It covers newest-first order, the relative time label, deletion through a confirm
 * dialog, opening an entry in the editor with the file's Uri, and an empty list when the folder is
 * absent.
 */
package com.zalnonex.photofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.appspot.swisscodemonkeys.effectsfree.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The saved images' history: newest first, open one in the editor, delete one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

  /**
   * Writes a one-byte file and backdates its modification time by age milliseconds; only the name
   * and the time matter.
   */
  static File saved(String name, long age) throws Exception {
    File dir = new File(Environment.getExternalStorageDirectory(), "EditedImages");
    dir.mkdirs();
    File file = new File(dir, name);
    Files.write(file.toPath(), new byte[] {1});
    file.setLastModified(System.currentTimeMillis() - age);
    return file;
  }

  @Test
  public void listsNewestFirstOpensOneAndDeletesAnother() throws Exception {
    // 7,200,000 ms is two hours and 120,000 ms two minutes, so b.jpg is newer and must be row 0.
    File older = saved("a.jpg", 7200_000L);
    File newer = saved("b.jpg", 120_000L);
    HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    ListView list = activity.listView;
    assertEquals(2, activity.adapter.getCount());
    assertEquals(newer, activity.adapter.getItem(0));
    // Robolectric does no layout on its own; measuring and laying out makes the ListView create
    // the row views that getChildAt returns.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    // The newer file was backdated 120,000 ms, which must show as 2 min ago.
    assertEquals("2 min ago", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.timeView)).getText().toString());

    // Row 1 holds the older file; its delete asks first, and only the positive button removes the
    // file and its adapter entry.
    list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(older.exists());
    assertEquals(1, activity.adapter.getCount());

    // After the delete, only the newer file is left, at position 0.
    list.performItemClick(null, 0, 0);
    Intent editor = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(Uri.fromFile(newer), editor.getData());
  }

  @Test
  public void anAbsentFolderGivesAnEmptyList() {
    // Removes the folder if present, so the activity has nothing to list and the adapter must hold
    // zero items.
    new File(Environment.getExternalStorageDirectory(), "EditedImages").delete();
    HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    assertEquals(0, activity.adapter.getCount());
  }
}
