/*
 * Shows a live preview of one image effect on a layer of the shared layered image and, when
 * confirmed, applies the effect at full size in the background. onCreate takes the layered image
 * from LayerChangeNotifier.instance and looks up the source, background and optional foreground
 * layers by the names in the intent. The view size callback, the layer switch, the OK button and
 * onResume all lead to refreshPreview. refreshPreview picks the target layer, scales the input to
 * the view and hands it to ModifyEffectView together with a layer list in which the target is
 * swapped for target.copy(). The static bitmapLoader runs the full-size apply, and its result
 * replaces the target layer's bitmap before the activity finishes.
 */
package com.appspot.swisscodemonkeys.effects.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cmn.CompatImageView;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;
import com.zalnonex.image.layer.LayeredImage;

import j2.ApplyBitmapTask;

import app.bitmap.BitmapPool;

import app.overlay.BitmapLayer;
import app.overlay.LayerChangeNotifier;
import app.overlay.ShaderBitmapLayer;

import analytics.Analytics;

import app.interstitial.SdkInitializer;

import app.core.BaseActivity;
import app.core.Loader;
import app.core.UiUtils;

public class ImageEffectActivity extends BaseActivity {
   public static final int REQUEST_SEQUENCE = UiUtils.nextSequence();
   /**
    * Static, so a task started by one instance is still seen by the instance recreated after a
    * configuration change. Throughout this class a non-null task counts as "running".
    */
   public static final Loader<Bitmap> bitmapLoader = new Loader<>();
   public ImageEffects.Effect effect;
   public ModifyEffectView effectView;
   public BitmapLayer foregroundLayer;
   /**
    * Background layer, which is the target unless the foreground layer exists and the switch is
    * on.
    */
   public BitmapLayer layer;
   public SwitchCompat layerSwitch;
   public TextView layerWarning;
   public LayeredImage layeredImage;
   /**
    * When set, the effect reads its input from this layer, while the result still goes to the
    * target layer.
    */
   public BitmapLayer sourceLayer;

   /**
    * Rebuilds the preview. It returns early while a task runs, while the view has no size yet,
    * while the activity is finishing, or when the view already shows a preview whose output layer
    * name matches the target.
    */
   public final void refreshPreview() {
      SwitchCompat layerSwitch = this.layerSwitch;
      int textId;
      if (layerSwitch.isChecked()) {
         textId = R.string.foreground_effect;
      } else {
         textId = R.string.background_effect;
      }

      layerSwitch.setText(textId);
      boolean running;
      if (bitmapLoader.task != null) {
         running = true;
      } else {
         running = false;
      }

      // The warning stays hidden while the spinner shows.
      if (running) {
         this.effectView.getImageView().setImageDrawable(null);
         this.effectView.getLoadingView().setVisibility(View.VISIBLE);
         this.layerWarning.setVisibility(View.GONE);
      } else {
         this.effectView.getLoadingView().setVisibility(View.GONE);
         int width = this.effectView.getImageView().getWidth();
         int height = this.effectView.getImageView().getHeight();
         BitmapLayer target = this.getTargetLayer();
         // The name check means resizes and resumes don't rerun the effect for the same target.
         // Flipping the switch changes the target, so it does force a rebuild.
         if (width == 0 || height == 0 || this.isFinishing() || this.effectView.getImageView().getDrawable() != null && target.name.equals(this.effectView.getLayerName())) {
            return;
         }

         boolean showWarning = false;
         if (target instanceof ShaderBitmapLayer) {
            Bitmap shaderBitmap = ((ShaderBitmapLayer)target).bitmap;
            if (shaderBitmap != null) {
               // Check a downscaled copy (about 400 pixels) for any non-transparent pixel
               double pixels = (double)(shaderBitmap.getWidth() * shaderBitmap.getHeight());
               // For a 1000x800 layer, sqrt(400 / 800000) ≈ 0.022, which gives a sample of about
               // 22x18 pixels. The min with 1 stops small layers from being upscaled.
               float sampleScale = Math.min(1.0F, (float)Math.sqrt(400.0D / pixels));
               Bitmap sample = BitmapPool.getInstance().scaleBitmap(shaderBitmap, sampleScale);
               boolean hasPixels = false;

               for(int y = 0; y < sample.getHeight(); ++y) {
                  for(int x = 0; x < sample.getWidth(); ++x) {
                     // A pixel value of 0 is fully transparent. A single visible pixel is enough,
                     // so both loops stop early.
                     if (sample.getPixel(x, y) != 0) {
                        hasPixels = true;
                        break;
                     }
                  }

                  if (hasPixels) {
                     break;
                  }
               }

               BitmapPool.getInstance().freeBitmap(sample);
               // The warning shows when every sampled pixel is transparent. Content too small to
               // survive the downscale can still trigger it.
               showWarning = !hasPixels;
            }
         }

         if (showWarning) {
            this.layerWarning.setVisibility(View.VISIBLE);
            this.layerWarning.setText(this.layerSwitch.isChecked() ? R.string.foreground_layer_warning : R.string.background_layer_warning);
         } else {
            this.layerWarning.setVisibility(View.GONE);
         }

         // Fit factor of the image inside the view. For a 540x960 view and a 1080x1440 image,
         // min(0.5, 0.67) = 0.5. Only values below 1 lead to scaling.
         float scale = Math.min((float)width / (float)this.layeredImage.width, (float)height / (float)this.layeredImage.height);
         BitmapLayer source = this.sourceLayer;
         if (source == null) {
            source = target;
         }

         Bitmap sourceBitmap = source.getBitmap();
         float strength = 1.0F;
         if (scale < 1.0F) {
            try {
               sourceBitmap = BitmapPool.getInstance().scaleBitmap(sourceBitmap, scale);
               // The effect's strength follows the preview scale, so in the example above it runs
               // at 0.5. It stays at 1 when the bitmap is not scaled.
               strength = scale;
            } catch (OutOfMemoryError e) {
               // RESULT_FIRST_USER is the same code onResult uses when applying fails.
               this.setResult(RESULT_FIRST_USER);
               this.finish();
               return;
            }
         }

         this.effect.setStrength(strength);
         ModifyEffectView view = this.effectView;
         Bitmap previousBitmap = null;
         if (view.outputLayer != null) {
            previousBitmap = view.outputLayer.getBitmap();
         }

         // Frees the previous preview output, unless it is the target's own bitmap, which belongs
         // to the image.
         if (previousBitmap != view.lastBitmap) {
            BitmapPool.getInstance().freeBitmap(previousBitmap);
         }

         // Remembered so that this method and applyEffect never free the image's real bitmap.
         view.lastBitmap = target.getBitmap();
         view.outputLayer = target.copy();
         // The preview shares every layer object with the real image except the swapped target, so
         // the real layers are not changed.
         LayeredImage preview = new LayeredImage(this.layeredImage.width, this.layeredImage.height);
         preview.layers.addAll(this.layeredImage.layers);
         view.previewLayers = preview;
         // Replace the target layer with the output layer in the preview
         BitmapLayer outputLayer = view.outputLayer;
         int index = preview.layers.size();
         // Searches from the top of the list down and replaces only the first layer that is this
         // same object.
         while(--index >= 0) {
            if (preview.layers.get(index) == target) {
               preview.layers.set(index, outputLayer);
               break;
            }
         }

         view.inputBitmap = sourceBitmap;
         view.effect = this.effect;
         // buildControls also runs the effect, so the preview appears here.
         view.buildControls();
      }
   }

   public final BitmapLayer getTargetLayer() {
      BitmapLayer target;
      // The switch can be checked from preferences even while it is hidden, so the foreground null
      // check decides first.
      if (this.foregroundLayer != null && this.layerSwitch.isChecked()) {
         target = this.foregroundLayer;
      } else {
         target = this.layer;
      }

      return target;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.layeredImage = LayerChangeNotifier.instance.layer;
      // Without a shared layered image there is nothing to edit, so the activity closes.
      if (this.layeredImage == null) {
         this.finish();
      } else {
         SdkInitializer.initialize(this);
         this.effect = (ImageEffects.Effect)this.getIntent().getSerializableExtra("effect");
         // Only on a fresh start: any task left from an earlier activity is cancelled and the
         // click is logged. On recreation a running task is kept.
         if (savedInstanceState == null) {
            bitmapLoader.cancel();
            Analytics.startSession(this);
            Analytics.logEvent("effect", this.effect.getName(), "clicked", 1L);
         }

         this.setContentView(R.layout.activity_image_effect);
         this.showShareItem = false;
         String layerName = this.getIntent().getStringExtra("sourceLayer");
         if (layerName != null) {
            this.sourceLayer = (BitmapLayer)this.layeredImage.findLayer(layerName);
         }

         layerName = this.getIntent().getStringExtra("backgroundLayer");
         this.layer = (BitmapLayer)this.layeredImage.findLayer(layerName);

         layerName = this.getIntent().getStringExtra("foregroundLayer");
         if (layerName != null) {
            this.foregroundLayer = (BitmapLayer)this.layeredImage.findLayer(layerName);
         }

         this.setTitle(ImageEffects.getEffectName(this, this.effect.getName()));
         this.effectView = this.findViewById(R.id.effectView);
         // refreshPreview needs the view's size, so the first real preview comes from this
         // callback once layout is done.
         this.effectView.getImageView().setOnSizeChangedListener(new CompatImageView.OnSizeChangedListener() {
            public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
               ImageEffectActivity.this.refreshPreview();
            }
         });
         this.layerSwitch = this.findViewById(R.id.layerSwitch);
         if (this.foregroundLayer == null) {
            this.layerSwitch.setVisibility(View.GONE);
         } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The switch state is kept across launches under "layerSwitchChecked".
            this.layerSwitch.setChecked(prefs.getBoolean("layerSwitchChecked", false));
            this.layerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                  PreferenceManager.getDefaultSharedPreferences(ImageEffectActivity.this).edit().putBoolean("layerSwitchChecked", isChecked).apply();
                  ImageEffectActivity.this.refreshPreview();
               }
            });
         }

         this.layerWarning = this.findViewById(R.id.layerWarning);
         this.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Taps are ignored while an apply is already running.
               if (ImageEffectActivity.bitmapLoader.task == null) {
                  BitmapLayer source;
                  if (ImageEffectActivity.this.sourceLayer != null) {
                     source = ImageEffectActivity.this.sourceLayer;
                  } else {
                     source = ImageEffectActivity.this.getTargetLayer();
                  }

                  Bitmap bitmap = source.getBitmap();
                  // The full-size apply uses the unscaled bitmap. The refresh that follows sees
                  // the new task and shows the spinner.
                  ImageEffectActivity.bitmapLoader.start(0, new ApplyBitmapTask(ImageEffectActivity.this, bitmap));
                  ImageEffectActivity.this.refreshPreview();
               }
            }
         });
         this.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               Analytics.logEvent("effect", ImageEffectActivity.this.effect.getName(), "canceled", 1L);
               ImageEffectActivity.this.finish();
            }
         });
      }
   }

   @Override
   public final void onDestroy() {
      // Cancels only when truly finishing. On a configuration change the task keeps running for
      // the next instance.
      if (this.isFinishing()) {
         bitmapLoader.cancel();
      }

      super.onDestroy();
   }

   @Override
   public final void onPause() {
      // Detached so that results are not delivered to a paused instance. onResume attaches a new
      // listener.
      bitmapLoader.setListener(null);
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
      bitmapLoader.setListener(new Loader.Callback<Bitmap>() {
         public final void onResult(int id, Bitmap bitmap) {
            // A null bitmap means the apply failed. It is reported as out of memory, with the same
            // result code the preview uses.
            if (bitmap != null) {
               BitmapLayer target = ImageEffectActivity.this.getTargetLayer();
               // The old bitmap goes back to the pool before the target takes the new one.
               BitmapPool.getInstance().freeBitmap(target.getBitmap());
               target.setBitmap(bitmap);
               LayerChangeNotifier notifier = LayerChangeNotifier.instance;
               // Posts the shared notifier runnable so that others watching the layered image
               // learn about the change.
               notifier.handler.post(notifier.notifier);
               ImageEffectActivity.this.setResult(RESULT_OK);
               Analytics.logEvent("effect", ImageEffectActivity.this.effect.getName(), "applied", 1L);
            } else {
               ImageEffectActivity.this.setResult(RESULT_FIRST_USER);
               Analytics.logEvent("effect", ImageEffectActivity.this.effect.getName(), "outofmemory", 1L);
            }

            ImageEffectActivity.this.finish();
         }
      });
      // Also restores the spinner if a task started before the pause is still running.
      this.refreshPreview();
   }
}
