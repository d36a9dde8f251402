/*
 * Tests the effects tab and the single-effect editor. effectsTab opens the editor on a 400x200
 * JPEG and switches to a tab, effectEditor starts ImageEffectActivity with a serialized effect and
 * a background layer name, and photo reads the bitmap of the image's first layer. Tests compare
 * that bitmap by content or by reference to see whether OK, cancel or a failing effect changed the
 * image. The helpers await, image, jpeg and shown come from EditorJobTest.
 */
package com.appspot.swisscodemonkeys.effects.view;

import static com.zalnonex.photofx.EditorJobTest.await;
import static com.zalnonex.photofx.EditorJobTest.image;
import static com.zalnonex.photofx.EditorJobTest.jpeg;
import static com.zalnonex.photofx.EditorJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.View;

import app.effects.EffectsFragment;
import app.overlay.BitmapLayer;

import colorpicker.ColorPickerDialog;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.BlendModes;
import com.appspot.swisscodemonkeys.image.effects.EffectParam;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;
import com.zalnonex.photofx.EditorActivity;
import com.zalnonex.photofx.EditorJobTest;

import j2.FloatParamView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The effects tabs (J5) and the effect editor (J6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsJobTest {
  /**
   * Set by effectsTab, which every test calls first so that photo() has a loaded image to read.
   */
  EditorActivity editor;

  EffectsFragment effectsTab(int tab) throws Exception {
    editor = EditorJobTest.start(new Intent(Intent.ACTION_VIEW, jpeg(400, 200, ExifInterface.ORIENTATION_NORMAL))).get();
    editor.tabLayout.getChildAt(tab).performClick();
    // The tab click commits a fragment change on the main looper; idling the looper lets shown
    // return the new fragment.
    ShadowLooper.idleMainLooper();
    return (EffectsFragment) shown(editor);
  }

  ImageEffectActivity effectEditor(ImageEffects.Effect effect) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEffectActivity.class)
        .putExtra("effect", effect).putExtra("backgroundLayer", "bitmapLayer");
    ImageEffectActivity activity = Robolectric.buildActivity(ImageEffectActivity.class, intent).setup().get();
    // outputLayer is not yet set when setup returns, so the editor is handed back only after its
    // first preview exists.
    await(() -> activity.effectView.outputLayer != null);
    return activity;
  }

  static Bitmap photo() {
    return ((BitmapLayer) image().layers.get(0)).getBitmap();
  }

  @Test
  public void effectsTabShowsPreviewsAndATapOpensTheEffectEditor() throws Exception {
    EffectsFragment tab = effectsTab(1);
    // Waits for at least three preview icons; comparing the first two shows that each effect got
    // its own preview rather than one shared picture.
    await(() -> tab.adapter.iconCache.size() >= 3);
    ArrayList<?> effects = tab.adapter.effects;
    assertFalse(tab.adapter.iconCache.get(effects.get(0)).sameAs(tab.adapter.iconCache.get(effects.get(1))));

    tab.gallery.itemLayout.getChildAt(0).performClick();
    Intent started = shadowOf(editor).getNextStartedActivity();
    assertEquals(ImageEffectActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("bitmapLayer", started.getStringExtra("backgroundLayer"));
    assertEquals(((ImageEffects.Effect) effects.get(0)).getName(),
        ((ImageEffects.Effect) started.getSerializableExtra("effect")).getName());
  }

  @Test
  public void effectEditorPreviewsFollowsItsSliderAndAppliesAtFullSize() throws Exception {
    effectsTab(1);
    // Copied before editing so the expected result can be recomputed from untouched pixels after
    // OK has changed the layer.
    Bitmap original = photo().copy(Bitmap.Config.ARGB_8888, false);
    ImageEffects.Effect effect = ImageEffects.FILTER_02.create();
    ImageEffectActivity activity = effectEditor(effect);
    assertEquals(ImageEffects.getEffectName(activity, effect.getName()), activity.getTitle().toString());
    // Without a foreground layer there is nothing to switch to.
    assertEquals(View.GONE, activity.layerSwitch.getVisibility());
    Bitmap preview = activity.effectView.outputLayer.getBitmap();
    assertNotNull(preview);

    // Its slider shows as soon as the editor opens.
    FloatParamView slider = (FloatParamView) activity.effectView.parameterList.getChildAt(0);
    assertEquals("amount", slider.label.getText().toString());
    // Non-zero heights show the slider was laid out on opening, not only after a later layout
    // pass.
    assertTrue(activity.effectView.parameterList.getHeight() > 0 && slider.seekBar.getHeight() > 0);
    slider.seekBar.setProgress(250);
    // A new preview is a new Bitmap object, so the wait compares references and the next line
    // checks that the pixels differ.
    await(() -> activity.effectView.outputLayer.getBitmap() != preview);
    assertFalse(preview.sameAs(activity.effectView.outputLayer.getBitmap()));

    activity.findViewById(R.id.okButton).performClick();
    await(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // The effect object keeps the slider value of 250, so applying it to the copy must give
    // exactly the saved image.
    assertTrue(activity.effect.apply(original).sameAs(photo()));
  }

  @Test
  public void aSliderBackFromZeroRestoresThePreviewCancelLeavesTheImageAFailedApplyAnswersOne() throws Exception {
    effectsTab(1);
    Bitmap before = photo();
    ImageEffectActivity activity = effectEditor(ImageEffects.EFFECT_02.create());
    // Copy of the opening preview, taken before any slider move can touch it.
    Bitmap preview = activity.effectView.outputLayer.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    // Blur 0 shows the preview's input itself; the moves after it must leave that input as it was.
    for (int progress : new int[] {0, 500, 250, 500}) {
      ((FloatParamView) activity.effectView.parameterList.getChildAt(0)).seekBar.setProgress(progress);
      // Advances the main looper 100 ms after each move so the pending preview work runs.
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    // The sequence ends at 500 and must give back the opening preview pixel for pixel.
    assertTrue(preview.sameAs(activity.effectView.outputLayer.getBitmap()));
    activity.findViewById(R.id.cancelButton).performClick();
    assertTrue(activity.isFinishing());
    // Reference equality: cancel must leave the very same bitmap in the layer.
    assertTrue(before == photo());

    activity = effectEditor(new OutOfMemoryEffect());
    activity.findViewById(R.id.okButton).performClick();
    await(activity::isFinishing);
    // When the effect throws OutOfMemoryError, OK still finishes, with result code 1 instead of
    // RESULT_OK, and the layer keeps its bitmap object.
    assertEquals(1, shadowOf(activity).getResultCode());
    assertTrue(before == photo());
  }

  @Test
  public void colourPickerSetsTheColourParameter() throws Exception {
    effectsTab(3);
    ImageEffects.Effect overlay = BlendModes.tintedOverlay("hearts", 2, true, Color.RED);
    ImageEffectActivity activity = effectEditor(overlay);
    Bitmap red = activity.effectView.outputLayer.getBitmap();
    // The first parameter row of the tinted overlay is its colour; clicking it shows the dialog
    // tagged "ColorPicker" once the looper runs.
    activity.effectView.parameterList.getChildAt(0).performClick();
    ShadowLooper.idleMainLooper();
    ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("ColorPicker");
    picker.colorView.setColor(Color.BLUE);
    picker.getView().findViewById(R.id.okButton).performClick();
    ShadowLooper.idleMainLooper();
    // The picked colour is written into the effect's own ColorParam, and the preview is redrawn
    // from it.
    assertEquals(Color.BLUE, ((EffectParam.ColorParam) overlay.getParameters().get(0)).value);
    assertFalse(red.sameAs(activity.effectView.outputLayer.getBitmap()));
  }

  /** An effect for which memory always runs out. */
  static final class OutOfMemoryEffect implements ImageEffects.Effect {
    @Override
    public String getName() {
      return "sepia";
    }

    @Override
    public void setStrength(float strength) {
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
      // Throws on every call, so the editor's OK path always meets the failure.
      throw new OutOfMemoryError();
    }

    @Override
    public ArrayList<EffectParam<?>> getParameters() {
      return new ArrayList<>();
    }
  }
}
