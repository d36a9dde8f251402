/*
 * A compound view holding the preview image, a loading indicator and a list of controls for the
 * effect's parameters. The activity fills in inputBitmap, outputLayer, lastBitmap, previewLayers
 * and effect, then calls buildControls. buildControls creates a control for each float or color
 * parameter, giving each a listener built with this view, and then runs applyEffect. applyEffect
 * writes the effect output into outputLayer, which sits in previewLayers, and shows previewLayers
 * as the image drawable. While attached to a window, the view keeps its color-picker callback in a
 * static list.
 */
package com.appspot.swisscodemonkeys.effects.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cmn.CompatImageView;

import colorpicker.ColorPickerDialog;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.EffectParam;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;
import com.zalnonex.image.layer.LayeredImage;

import j2.ColorClickListener;
import j2.ColorPickerCallback;
import j2.FloatParamView;
import j2.ParamChangeListener;

import java.util.Iterator;

import app.bitmap.BitmapPool;

import display.DisplayUtils;

import app.overlay.BitmapLayer;

public class ModifyEffectView extends LinearLayout {
   public CompatImageView imageView;
   /**
    * The possibly downscaled input for the effect. It belongs to the preview, not to the image.
    */
   public Bitmap inputBitmap;
   /**
    * The target layer's own bitmap, which is never freed by this view.
    */
   public Bitmap lastBitmap;
   public View loadingView;
   public BitmapLayer outputLayer;
   public LinearLayout parameterList;
   public LayeredImage previewLayers;
   public ImageEffects.Effect effect;
   /**
    * The same instance is added on attach and removed on detach, so removal finds it.
    */
   public final ColorPickerCallback colorPickerListener = new ColorPickerCallback(this);

   public ModifyEffectView(Context context, AttributeSet attrs) {
      super(context, attrs);
      ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.modify_effect_view, this);
      this.imageView = this.findViewById(R.id.image);
      this.loadingView = this.findViewById(R.id.loading);
      this.parameterList = this.findViewById(R.id.controls);
   }

   /**
    * outputLayer, effect and inputBitmap must all be set before this is called.
    */
   public final void applyEffect() {
      try {
         // lastBitmap belongs to the image and inputBitmap to the preview (an effect at 0 returns
         // it), so only an earlier effect output is freed.
         Bitmap oldBitmap = this.outputLayer.getBitmap();
         this.outputLayer.setBitmap(this.effect.apply(this.inputBitmap));
         if (oldBitmap != this.lastBitmap && oldBitmap != this.inputBitmap) {
            BitmapPool.getInstance().freeBitmap(oldBitmap);
         }
      } catch (OutOfMemoryError e) {
         Toast.makeText(this.getContext(), R.string.out_of_memory_toast, Toast.LENGTH_LONG).show();
      }

      // Setting the same drawable again would not redraw it, so the view is invalidated instead.
      if (this.imageView.getDrawable() == this.previewLayers) {
         this.imageView.invalidate();
      } else {
         this.imageView.setImageDrawable(this.previewLayers);
      }

   }

   public final void buildControls() {
      // Does nothing until the activity has supplied both the effect and its input.
      if (this.effect != null && this.inputBitmap != null) {
         int count = this.effect.getParameters().size();
         this.parameterList.removeAllViews();
         // Hides the list when the effect has no parameters.
         this.parameterList.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
         Iterator<EffectParam<?>> iterator = this.effect.getParameters().iterator();

         while(iterator.hasNext()) {
            EffectParam<?> param = iterator.next();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            View control;
            if (param instanceof EffectParam.FloatParam) {
               FloatParamView floatView = new FloatParamView(this.getContext());
               floatView.setDelay(100);
               floatView.setParameter((EffectParam.FloatParam)param);
               control = floatView;
               floatView.listeners.add(new ParamChangeListener(this));
            } else {
               if (!(param instanceof EffectParam.ColorParam)) {
                  // Parameter types other than float and color get no control.
                  continue;
               }

               EffectParam.ColorParam colorParam = (EffectParam.ColorParam)param;
               if (!(this.getContext() instanceof FragmentActivity)) {
                  throw new RuntimeException("Effects with ColorParameters can only be used from a FragmentActivity.");
               }

               // Inflated without a parent, so its layout comes only from params below.
               ColorParameterButton button = (ColorParameterButton)LayoutInflater.from(this.getContext()).inflate(R.layout.color_parameter_button, null);
               button.label = button.findViewById(R.id.label);
               button.colorView = button.findViewById(R.id.colorView);
               button.setText(colorParam.name);
               button.setColor(colorParam.value);
               button.setOnClickListener(new ColorClickListener(this, colorParam));
               control = button;
               params.topMargin = DisplayUtils.dpToPx(8.0F);
            }

            // Identity check for the last parameter. It gets a bottom margin of 1dp for a color
            // control or 8dp for a float control.
            if (param == this.effect.getParameters().get(count - 1)) {
               if (param instanceof EffectParam.ColorParam) {
                  params.bottomMargin = DisplayUtils.dpToPx(1.0F);
               } else {
                  params.bottomMargin = DisplayUtils.dpToPx(8.0F);
               }
            }

            this.parameterList.addView(control, params);
         }

         // Built inside a layout pass (the image view's size callback), so laid out again after it.
         this.parameterList.post(this.parameterList::requestLayout);

         // Runs the effect once with the current parameter values so the preview appears without
         // any change from the user.
         this.applyEffect();
      }
   }

   public CompatImageView getImageView() {
      return this.imageView;
   }

   /**
    * refreshPreview compares this name with the target's name to skip rebuilding.
    */
   public String getLayerName() {
      BitmapLayer layer = this.outputLayer;
      String name;
      if (layer == null) {
         name = null;
      } else {
         name = layer.name;
      }

      return name;
   }

   public View getLoadingView() {
      return this.loadingView;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Removing it again on detach stops the static list from holding this view once it has left
      // the window.
      ColorPickerDialog.colorListeners.add(this.colorPickerListener);
   }

   @Override
   public final void onDetachedFromWindow() {
      ColorPickerDialog.colorListeners.remove(this.colorPickerListener);
      super.onDetachedFromWindow();
   }
}
