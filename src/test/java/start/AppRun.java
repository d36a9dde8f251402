package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubserver.AdServerHost;
import stubserver.PromoHost;

/** What AppStart runs: the app (StandInApp) from its launcher on, a PNG of each screen in target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StandInApp.class)
public class AppRun {
    /**
     * Counts the shots taken so far; snap pre-increments it, so the files come out as
     * screen-1-launcher.png, then screen-2-editor.png.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        // The apps the stand-ins' ads and offer wall show this run.
        List<String> apps = Arrays.asList("com.example.puzzle", "com.example.notes", "com.example.weather");
        AdServerHost.apps.addAll(apps);
        PromoHost.apps.addAll(apps);
        // setup() runs create, start, post-create, resume and visible, so the decor view is laid
        // out before snap draws it.
        Activity launcher = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
        settle();
        // received returns a copy, so this count is fixed at the moment it is read.
        System.out.println("stand-in got " + AdServerHost.received("settings").size() + " settings request(s); first open sent: "
                + app.analytics.AnalyticsTracker.firstOpen);
        snap(launcher, "launcher");
        String image = System.getProperty("image", "");
        // An empty property, as AppStart sets when given no argument, means only the launcher is
        // shot.
        if (image.isEmpty()) {
            return;
        }
        // The gallery button asks for a picture; the picked file comes back as the gallery's answer.
        launcher.findViewById(com.appspot.swisscodemonkeys.effectsfree.R.id.galleryButton).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // receiveResult matches this recorded intent to its request code and hands RESULT_OK, with
        // the file's Uri as data, to the launcher's onActivityResult.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image))));
        settle();
        Intent next = shadow.getNextStartedActivity();
        System.out.println("launcher started: " + next);
        // An intent without a component has no class to build, so the run stops after the launcher
        // shot.
        if (next == null || next.getComponent() == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        snap(editor, "editor");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private void snap(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        // A view that was never laid out has width or height 0, which createBitmap rejects;
        // Math.max turns that into a 1x1 bitmap instead.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screen-" + (++screen) + "-" + name + ".png");
        // FileOutputStream throws if target/ does not exist.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + f);
    }
}
