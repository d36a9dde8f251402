/*
 * Tests picking a photo from Facebook albums served by GraphHost on the local stub server. setUp
 * builds album folders in a temporary directory that GraphHost reads, and signIn sets the SDK's
 * current token. The main test walks from the pick screen through the albums and paged photos back
 * to the editor, handing each result intent up the chain. Two shorter tests cover a rejected token
 * and no signed-in user; both end with a toast and a finished screen.
 */
package com.appspot.swisscodemonkeys.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.zalnonex.photofx.EditorActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.GraphHost;
import stubserver.StubServer;

/** Importing a photo from the Facebook albums, against the stand-in Graph host. */
@RunWith(RobolectricTestRunner.class)
public class FacebookImportTest {
  File dir;

  @Before
  public void setUp() throws Exception {
    // Each subfolder holds one album's photos; photos("", 1) writes into the directory itself, and
    // the folder "empty" holds no photo and is not among the three albums expected later.
    dir = Files.createTempDirectory("graph").toFile();
    photos("beach", 30);
    photos("city", 2);
    new File(dir, "empty").mkdir();
    photos("", 1);
    // GraphHost serves from DIR, which is pointed at this test's folder before the server starts.
    GraphHost.DIR = dir;
    StubServer.start();
    // The SDK gets an application ID before it is initialized; "1" is also the application ID
    // given to the token in signIn.
    FacebookSdk.setApplicationId("1");
    FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
  }

  void photos(String album, int count) throws Exception {
    File folder = new File(dir, album);
    folder.mkdirs();
    for (int i = 0; i < count; i++) {
      // File pN.jpg holds the text album plus N, for example "beach28" for p28.jpg in beach, so a
      // downloaded photo can be matched to its source by its bytes.
      Files.write(new File(folder, String.format("p%02d.jpg", i)).toPath(), (album + i).getBytes());
    }
  }

  static void signIn(String token) {
    // Token string, application ID "1" and user ID "7"; every other field is null.
    AccessToken.setCurrentAccessToken(new AccessToken(token, "1", "7", null, null, null, null, null, null, null));
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 1500 rounds of 10 ms, idling the main looper each time so results posted to it are
    // handled.
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(done.getAsBoolean());
  }

  static View content(Activity activity) {
    // The screen's root view inside the content frame; the albums screen shows a ListView there
    // once the albums have loaded.
    return activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
  }

  @Test
  public void albumsThenPagedPhotosThenTheDownloadedPhotoGoesBack() throws Exception {
    signIn(GraphHost.TOKEN);
    Activity launcher = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    launcher.findViewById(R.id.facebookButton).performClick();
    // The launcher starts the albums screen for a result; the intent is kept so the result can be
    // delivered back to the launcher later.
    Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
    ActivityController<FacebookAlbumsActivity> albums = Robolectric.buildActivity(FacebookAlbumsActivity.class, pick).setup();
    await(() -> content(albums.get()) instanceof ListView);
    ListView list = (ListView) content(albums.get());
    AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
    assertEquals(3, adapter.getCount());
    assertEquals("Photos of You", adapter.getItem(0).title);
    assertEquals("beach", adapter.getItem(1).title);
    assertEquals(30, adapter.getItem(1).count);
    assertEquals("city", adapter.getItem(2).title);

    list.performItemClick(null, 1, 1);
    Intent open = shadowOf(albums.get()).getNextStartedActivityForResult().intent;
    ActivityController<FacebookPhotosActivity> photos = Robolectric.buildActivity(FacebookPhotosActivity.class, open).setup();
    GridView grid = photos.get().findViewById(R.id.gridView);
    PhotoListAdapter pages = (PhotoListAdapter) grid.getAdapter();
    // The first page holds 27 of the 30 beach photos.
    await(() -> pages.page == 1);
    assertEquals(27, pages.store.items.size());
    // Reporting rows 20 to 27 as visible, out of all loaded rows, reaches the end of the grid and
    // requests page 2, which brings the remaining 3.
    pages.scrollListener.onScroll(grid, 20, 8, pages.getCount());
    await(() -> pages.page == 2);
    assertEquals(30, pages.store.items.size());
    assertEquals(30, pages.getCount());

    // Position 28 is p28.jpg, so the downloaded file must contain "beach28".
    grid.performItemClick(null, 28, 28);
    await(() -> photos.get().isFinishing());
    Intent result = shadowOf(photos.get()).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(photos.get()).getResultCode());
    assertArrayEquals("beach28".getBytes(), Files.readAllBytes(new File(result.getData().getPath()).toPath()));

    // The albums screen passes the photo result through unchanged and finishes.
    shadowOf(albums.get()).receiveResult(open, Activity.RESULT_OK, result);
    assertTrue(albums.get().isFinishing());
    assertEquals(result, shadowOf(albums.get()).getResultIntent());
    // Cleared so that the next started activity read is the one the launcher starts in reply to
    // the result.
    shadowOf(launcher).clearNextStartedActivities();
    shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, result);
    Intent editor = shadowOf(launcher).getNextStartedActivity();
    assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(result.getData(), editor.getData());
  }

  @Test
  public void aServerErrorShowsTheToastAndCloses() throws Exception {
    // The server rejects this token, so loading fails, the toast carries the server's message and
    // the screen closes.
    signIn("expired");
    ActivityController<FacebookAlbumsActivity> albums = Robolectric.buildActivity(FacebookAlbumsActivity.class).setup();
    await(() -> albums.get().isFinishing());
    assertEquals("There was an error loading your photos. Invalid OAuth access token.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutASignedInUserTheScreenAsksForSignIn() {
    AccessToken.setCurrentAccessToken(null);
    ActivityController<FacebookAlbumsActivity> albums = Robolectric.buildActivity(FacebookAlbumsActivity.class).setup();
    // Without a token the screen finishes during setup itself.
    assertTrue(albums.get().isFinishing());
    assertEquals("Sign in to Facebook first", ShadowToast.getTextOfLatestToast());
  }
}
