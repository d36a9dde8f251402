/*
 * Turns Android bitmaps into filtered copies: shared descriptors, registered by name in
 * effectsByName, each build a new Effect whose process or apply takes a source bitmap and returns
 * a result. Most effects get their result bitmap from BitmapPool and then either draw the source
 * through a Paint with a color matrix, shader and transfer mode, or rewrite its pixels through
 * 256-entry per-channel tables built from ToneCurve points. init must run before any BaseEffect is
 * built, because the BaseEffect constructor checks appContext. The static paint is one object that
 * resetPaint clears before each use, so drawing with it from two effects at once would mix their
 * settings.
 */
package com.appspot.swisscodemonkeys.image.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;

import adjust.AutoLevels;
import adjust.BrightnessContrast;

import app.bitmap.BitmapPool;

import app.core.Preconditions;

import install.EffectsInstaller;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.util.StringUtils;

public class ImageEffects {
	/**
	 * Set by the first init call only; every BaseEffect constructor checks that it is non-null.
	 */
	public static Context appContext;
	public static final PorterDuffXfermode multiplyMode = new PorterDuffXfermode(Mode.MULTIPLY);
	public static final PorterDuffXfermode screenMode = new PorterDuffXfermode(Mode.SCREEN);
	public static final PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(Mode.SRC_ATOP);
	/**
	 * A saturation-0 color filter built once in the static block and shared by MonoEffect and
	 * XrayEffect.
	 */
	public static final ColorMatrixColorFilter desaturateFilter;
	/**
	 * One Paint reused by mirror and by the Mono, Orton, Zoom, Mirror, Xray, TiltShift and
	 * ColorAccent effects; each calls resetPaint first so the shader, transfer mode or filter from
	 * the last draw does not carry over.
	 */
	public static final Paint paint;
	static {
		ColorMatrix desaturateMatrix = new ColorMatrix();
		desaturateMatrix.setSaturation(0);
		desaturateFilter = new ColorMatrixColorFilter(desaturateMatrix);
		paint = new Paint();
	}

	/**
	 * Serializable, so an effect's fields go with it; BaseEffect's transform is a
	 * SerializableMatrix for this reason, because android.graphics.Matrix alone cannot be
	 * serialized.
	 */
	public static interface Effect extends Serializable {
		String getName();

		/**
		 * BaseEffect stores the value, and only the sharpen, advanced sharpen, gaussian blur and
		 * blur effects multiply by it.
		 */
		void setStrength(float f);

		Bitmap apply(Bitmap b);

		ArrayList<EffectParam<?>> getParameters();
	}

	/**
	 * One shared descriptor instance per effect; registerAll puts these same objects into
	 * effectsByName, and the FILTER_ and EFFECT_ constants below are aliases of them.
	 */
	public static final InfraredDescriptor infraredEffect = new InfraredDescriptor();
	public static final ColorRotateDescriptor colorRotateEffect = new ColorRotateDescriptor();
	public static final HueSaturationDescriptor hueSaturationEffect = new HueSaturationDescriptor();
	public static final ZoomDescriptor zoomEffect = new ZoomDescriptor();
	public static final BlurDescriptor blurEffect = new BlurDescriptor();
	public static final GaussianBlurDescriptor gaussianBlurEffect = new GaussianBlurDescriptor();
	public static final BlurCircleDescriptor blurCircleEffect = new BlurCircleDescriptor();
	public static final OrtonDescriptor ortonEffect = new OrtonDescriptor();
	public static final SharpenDescriptor sharpenEffect = new SharpenDescriptor();
	public static final SharpenAdvancedDescriptor sharpenAdvancedEffect = new SharpenAdvancedDescriptor();
	public static final OldDescriptor oldEffect = new OldDescriptor();
	public static final OldMagazineDescriptor oldMagazineEffect = new OldMagazineDescriptor();
	public static final CrossProcessDescriptor crossProcessEffect = new CrossProcessDescriptor();
	public static final OldMonoDescriptor oldMonoEffect = new OldMonoDescriptor();
	public static final MonoDescriptor monoEffect = new MonoDescriptor();
	public static final NegativeDescriptor negativeEffect = new NegativeDescriptor();
	public static final SolarizeDescriptor solarizeEffect = new SolarizeDescriptor();
	public static final ThermalDescriptor thermalEffect = new ThermalDescriptor();
	/**
	 * Like vignette, landscape, square, border, dropshadow, round corner, water_reflection and
	 * star_burst, this anonymous descriptor keeps the base createEffect, yet registerAll still
	 * adds it to effectsByName.
	 */
	public static final EffectDescriptor kaleidoscopeEffect = new EffectDescriptor("kaleidoscope") {
	};
	public static final XrayDescriptor xrayEffect = new XrayDescriptor();
	public static final SepiaDescriptor sepiaEffect = new SepiaDescriptor();
	public static final EffectDescriptor vignetteEffect = new EffectDescriptor("vignette") {
	};
	public static final EffectDescriptor whiteVignetteEffect = new EffectDescriptor("white vignette") {
	};
	public static final LomoDescriptor lomoEffect = new LomoDescriptor();
	public static final PointillizeDescriptor pointillizeEffect = new PointillizeDescriptor();
	public static final QuantizeDescriptor quantizeEffect = new QuantizeDescriptor();
	public static final EffectDescriptor landscapeEffect = new EffectDescriptor("landscape") {
	};
	public static final EffectDescriptor squareEffect = new EffectDescriptor("square") {
	};
	public static final EffectDescriptor borderEffect = new EffectDescriptor("border") {
	};
	public static final EffectDescriptor dropShadowEffect = new EffectDescriptor("dropshadow") {
	};
	public static final EffectDescriptor roundCornerEffect = new EffectDescriptor("round corner") {
	};
	public static final MirrorHorizontalDescriptor mirrorHorizontalEffect = new MirrorHorizontalDescriptor();
	public static final MirrorVerticalDescriptor mirrorVerticalEffect = new MirrorVerticalDescriptor();
	public static final FlipHorizontalDescriptor flipHorizontalEffect = new FlipHorizontalDescriptor();
	public static final FlipVerticalDescriptor flipVerticalEffect = new FlipVerticalDescriptor();
	public static final AutoContrastDescriptor autoContrastEffect = new AutoContrastDescriptor();
	public static final BoostDarkDescriptor boostDarkEffect = new BoostDarkDescriptor();
	public static final ColorBalanceDescriptor colorBalanceEffect = new ColorBalanceDescriptor();
	public static final ContrastBrightnessDescriptor contrastBrightnessEffect = new ContrastBrightnessDescriptor();
	public static final PinchDescriptor pinchEffect = new PinchDescriptor();
	public static final FisheyeDescriptor fisheyeEffect = new FisheyeDescriptor();
	public static final TiltShiftDescriptor tiltShiftEffect = new TiltShiftDescriptor();
	public static final LightTunnelDescriptor lightTunnelEffect = new LightTunnelDescriptor();
	public static final EffectDescriptor waterReflectionEffect = new EffectDescriptor("water_reflection") {
	};
	public static final EffectDescriptor starBurstEffect = new EffectDescriptor("star_burst") {
	};
	public static final ColorAccentDescriptor colorAccentEffect = new ColorAccentDescriptor();
	/**
	 * The effects the editor's filter and effect tabs offer, in gallery order.
	 */
	public static final AutoContrastDescriptor FILTER_01 = autoContrastEffect;
	public static final BoostDarkDescriptor FILTER_02 = boostDarkEffect;
	public static final LomoDescriptor FILTER_03 = lomoEffect;
	public static final SepiaDescriptor FILTER_04 = sepiaEffect;
	public static final MonoDescriptor FILTER_05 = monoEffect;
	public static final NegativeDescriptor FILTER_06 = negativeEffect;
	public static final SolarizeDescriptor FILTER_07 = solarizeEffect;
	public static final ThermalDescriptor FILTER_08 = thermalEffect;
	public static final OldMonoDescriptor FILTER_09 = oldMonoEffect;
	public static final OldDescriptor FILTER_10 = oldEffect;
	public static final OldMagazineDescriptor FILTER_11 = oldMagazineEffect;
	public static final InfraredDescriptor FILTER_12 = infraredEffect;
	public static final ColorRotateDescriptor FILTER_13 = colorRotateEffect;
	public static final CrossProcessDescriptor FILTER_14 = crossProcessEffect;
	public static final ColorBalanceDescriptor FILTER_15 = colorBalanceEffect;
	public static final ContrastBrightnessDescriptor FILTER_16 = contrastBrightnessEffect;
	public static final XrayDescriptor FILTER_17 = xrayEffect;
	public static final HueSaturationDescriptor FILTER_18 = hueSaturationEffect;
	public static final BlurDescriptor EFFECT_01 = blurEffect;
	public static final GaussianBlurDescriptor EFFECT_02 = gaussianBlurEffect;
	public static final BlurCircleDescriptor EFFECT_03 = blurCircleEffect;
	public static final OrtonDescriptor EFFECT_04 = ortonEffect;
	public static final ZoomDescriptor EFFECT_05 = zoomEffect;
	public static final PinchDescriptor EFFECT_06 = pinchEffect;
	public static final FisheyeDescriptor EFFECT_07 = fisheyeEffect;
	public static final FlipHorizontalDescriptor EFFECT_08 = flipHorizontalEffect;
	public static final FlipVerticalDescriptor EFFECT_09 = flipVerticalEffect;
	public static final MirrorHorizontalDescriptor EFFECT_10 = mirrorHorizontalEffect;
	public static final MirrorVerticalDescriptor EFFECT_11 = mirrorVerticalEffect;
	public static final PointillizeDescriptor EFFECT_12 = pointillizeEffect;
	public static final QuantizeDescriptor EFFECT_13 = quantizeEffect;
	public static final TiltShiftDescriptor EFFECT_14 = tiltShiftEffect;
	public static final LightTunnelDescriptor EFFECT_15 = lightTunnelEffect;
	public static final ColorAccentDescriptor EFFECT_16 = colorAccentEffect;
	public static final SharpenDescriptor EFFECT_17 = sharpenEffect;
	public static final SharpenAdvancedDescriptor EFFECT_18 = sharpenAdvancedEffect;

	/**
	 * Keyed by descriptor name, so registering a second descriptor with an existing name replaces
	 * the first; as a HashMap it keeps no registration order.
	 */
	public static final HashMap<String, EffectDescriptor> effectsByName = new HashMap<String, EffectDescriptor>();

	public static void registerEffect(EffectDescriptor descriptor) {
		// Not synchronized by itself; only registerAll holds the map's lock around its calls.
		effectsByName.put(descriptor.name, descriptor);
	}

	/**
	 * Shared by OrtonEffect, which sets scaleX, scaleY and angle on it before each pass, so
	 * settings left by an earlier run do not matter.
	 */
	public static final MotionBlur motionBlur = new MotionBlur(6, 0, 0);

	/**
	 * Lifts shadows and midtones while black and white stay fixed. With amount 0.7 the curve maps
	 * 0.13 to 0.389 and 0.5 to 0.71; with amount 0 it is the identity. The same table goes to red,
	 * green and blue, and alpha is kept.
	 */
	public static Bitmap boostDark(Bitmap source, float amount) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);
		ToneCurve curve = new ToneCurve();
		curve.points = new ToneCurve.CurvePoint[4];
		curve.points[0] = new ToneCurve.CurvePoint(0.0f, 0.0f);
		curve.points[1] = new ToneCurve.CurvePoint(0.13f, 0.13f + 0.37f * amount);
		curve.points[2] = new ToneCurve.CurvePoint(0.5f, 0.5f + 0.3f * amount);
		curve.points[3] = new ToneCurve.CurvePoint(1.0f, 1.0f);
		int[] table = curve.buildLookupTable();
		applyIndexTables(result, table, table, table);

		return result;
	}

	/**
	 * Red and green share the curve set up by initPoints(amount), the same setup lomo uses. Blue
	 * gets a flatter curve: with amount 0.5, black rises to 0.1 and white drops to 0.9, while 0.5
	 * stays at 0.5.
	 */
	public static Bitmap crossProcess(Bitmap source, float amount) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);

		ToneCurve toneCurve = new ToneCurve();
		toneCurve.initPoints(amount);
		int[] table = toneCurve.buildLookupTable();

		// Reuse the curve for the blue channel
		toneCurve.points = new ToneCurve.CurvePoint[3];
		// The table for red and green is built before the points array is replaced, so reusing
		// this ToneCurve does not change that table.
		toneCurve.points[0] = new ToneCurve.CurvePoint(0.0f, 0.0f + 0.2f * amount);
		toneCurve.points[1] = new ToneCurve.CurvePoint(0.5f, 0.5f);
		toneCurve.points[2] = new ToneCurve.CurvePoint(1.0f, 1.0f - 0.2f * amount);
		int[] colorLookupTable = toneCurve.buildLookupTable();

		applyIndexTables(result, table, table, colorLookupTable);

		return result;
	}

	/**
	 * The order matters: the desaturated source is drawn onto the result first, and the curve then
	 * rewrites those gray pixels in place. The curve maps 0.36 to 0.25 and sends everything from
	 * 0.65 up to white, which gives a hard, high-contrast gray.
	 */
	public static Bitmap oldMono(Bitmap source) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);

		// Desaturate
		Canvas canvas = createCanvas(result);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		drawWithColorMatrix(source, canvas, matrix);

		// Contrast curve
		ToneCurve curve = new ToneCurve();
		curve.points = new ToneCurve.CurvePoint[4];
		curve.points[0] = new ToneCurve.CurvePoint(0.0f, 0.0f);
		curve.points[1] = new ToneCurve.CurvePoint(0.36f, 0.25f);
		curve.points[2] = new ToneCurve.CurvePoint(0.65f, 1.0f);
		curve.points[3] = new ToneCurve.CurvePoint(1.0f, 1.0f);

		// Apply curve
		int[] table = curve.buildLookupTable();
		applyIndexTables(result, table, table, table);

		return result;
	}

	/**
	 * The curve rises to 0.5 at mid-gray and falls back to 0 at white, so both black and pure
	 * white come out black.
	 */
	public static Bitmap solarize(Bitmap source) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);
		ToneCurve solarizeCurve = new ToneCurve();
		solarizeCurve.points = new ToneCurve.CurvePoint[3];
		solarizeCurve.points[0] = new ToneCurve.CurvePoint(0.0f, 0.0f);
		solarizeCurve.points[1] = new ToneCurve.CurvePoint(0.5f, 0.5f);
		solarizeCurve.points[2] = new ToneCurve.CurvePoint(1.0f, 0.0f);
		int[] table = solarizeCurve.buildLookupTable();
		applyIndexTables(result, table, table, table);
		return result;
	}

	/**
	 * A BitmapShader with REPEAT tiling and a -1 scale on one axis samples source coordinate -x,
	 * which tiling wraps to width - x. For example, on a 100-wide image, destination column 10
	 * reads source column 90. SRC mode replaces the result's pixels instead of blending over them.
	 */
	public static Bitmap mirror(Bitmap source, boolean vertical) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);
		Canvas canvas = createCanvas(result);

		Shader shader = new BitmapShader(source, TileMode.REPEAT, TileMode.REPEAT);
		Paint paint = ImageEffects.paint;
		ImageEffects.resetPaint(paint);
		paint.setShader(shader);
		paint.setStyle(Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC));
		Matrix matrix = new Matrix();
		if (vertical) {
			matrix.setScale(1, -1);
		} else {
			matrix.setScale(-1, 1);
		}
		shader.setLocalMatrix(matrix);
		canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
		return result;
	}

	/**
	 * A single initPoints(intensity) curve is applied to all three channels; alpha is unchanged.
	 */
	public static Bitmap lomo(Bitmap source, float intensity) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);
		ToneCurve curve = new ToneCurve();
		curve.initPoints(intensity);
		int[] table = curve.buildLookupTable();
		applyIndexTables(result, table, table, table);
		return result;
	}

	/**
	 * name is both the effectsByName key and the base of the string resource that getEffectName
	 * looks up.
	 */
	public static abstract class EffectDescriptor {
		public final String name;

		public EffectDescriptor(String name) {
			this.name = name;
		}

		/**
		 * A new effect on each call. A descriptor that carries only a name has none.
		 */
		public Effect createEffect() {
			return null;
		}

		/**
		 * Final, so subclasses can change only createEffect, and every caller goes through this
		 * one entry point.
		 */
		public final Effect create() {
			return createEffect();
		}

	}

	/**
	 * The default apply just calls process; OrtonEffect, PinchEffect and FisheyeEffect override
	 * apply and do their work there.
	 */
	public static abstract class BaseEffect implements Effect {
		/**
		 * Filled by each subclass constructor through addParameter, in the order a user interface
		 * would list the parameters.
		 */
		public final ArrayList<EffectParam<?>> parameters = new ArrayList<EffectParam<?>>();
		/**
		 * Identity unless changed elsewhere; Pinch, Mirror and LightTunnel read the mapped origin
		 * or radius from it to place the effect.
		 */
		public final SerializableMatrix transform = new SerializableMatrix();
		public float strength = 1;
		public final String name;

		public BaseEffect(String name) {
			// The check message names the order required: init must have set appContext before any
			// effect is constructed.
			Preconditions.check("Call ImageEffects.init() in Application.onCreate()", appContext != null);
			this.name = name;
		}

		public final void addParameter(EffectParam<?> parameter) {
			parameters.add(parameter);
		}

		public abstract Bitmap process(Bitmap b);

		@Override
		public final void setStrength(float newStrength) {
			strength = newStrength;
		}

		@Override
		public Bitmap apply(Bitmap source) {
			return process(source);
		}

		@Override
		public final String getName() {
			return name;
		}

		@Override
		public final ArrayList<EffectParam<?>> getParameters() {
			return parameters;
		}

	}

	/**
	 * A matrix that serializes its nine values.
	 */
	public static final class SerializableMatrix extends Matrix implements Serializable {
		/**
		 * Reads back the nine floats that writeObject stored and loads them with setValues.
		 */
		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			setValues((float[]) stream.readObject());
		}

		private void writeObject(ObjectOutputStream stream) throws IOException {
			float[] values = new float[9];
			getValues(values);
			stream.writeObject(values);
		}
	}

	public static final class InfraredEffect extends BaseEffect {

		public InfraredEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			// The result comes from the pool's copyBitmap and is then fully redrawn through the
			// matrix.
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			Canvas canvas = createCanvas(result);
			// Monochrome weighted towards the red channel
			ColorMatrix matrix = new ColorMatrix();
			// All three output rows are the same, so the result is gray. Pure red 255 gives
			// 1.3*255 = 331.5, clamped to 255, while pure green gives -82.9, clamped to 0.
			matrix.set(new float[] { 1.3f, -0.325f, -0.325f, 0, 0, 1.3f, -0.325f, -0.325f, 0, 0, 1.3f, -0.325f,
					-0.325f, 0, 0, 0, 0, 0, 1, 0, });
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class ColorRotateEffect extends BaseEffect {
		/**
		 * In degrees, range 0 to 360, default 120.
		 */
		public final EffectParam.FloatParam degrees = new EffectParam.FloatParam("rotation", 120, 0, 360);

		public ColorRotateEffect(String name) {
			super(name);
			addParameter(degrees);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			BitmapPool bitmapPool = BitmapPool.getInstance();
			// With value and saturation both 1, the matrix only rotates hue.
			ColorMatrix matrix = hueSaturationMatrix(1, 1, degrees.getValue());
			Bitmap result = bitmapPool.obtainBitmapLike(b);
			// drawWithColorMatrix fills the whole canvas, so whatever the pooled bitmap held
			// before is covered.
			Canvas canvas = bitmapPool.getCanvas(result);
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class HueSaturationEffect extends BaseEffect {
		/**
		 * Hue ranges from -180 to 180 degrees; saturation and value range from 0 to 2, where 1
		 * leaves the image unchanged.
		 */
		public final EffectParam.FloatParam hue = new EffectParam.FloatParam("hue", 0f, -180f, 180f);
		public final EffectParam.FloatParam saturation = new EffectParam.FloatParam("saturation", 1f, 0f, 2f);
		public final EffectParam.FloatParam value = new EffectParam.FloatParam("value", 1f, 0f, 2f);

		public HueSaturationEffect(String name) {
			super(name);
			addParameter(hue);
			addParameter(saturation);
			addParameter(value);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			ColorMatrix matrix = hueSaturationMatrix(value.getValue(), saturation.getValue(), hue.getValue());
			BitmapPool bitmapPool = BitmapPool.getInstance();
			Bitmap result = bitmapPool.obtainBitmapLike(b);
			Canvas canvas = bitmapPool.getCanvas(result);
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class LomoEffect extends BaseEffect {
		/**
		 * Range 0.2 to 1.6, passed straight to lomo as the curve's intensity.
		 */
		public final EffectParam.FloatParam intensity = new EffectParam.FloatParam("intensity", 1f, 0.2f, 1.6f);

		public LomoEffect(String name) {
			super(name);
			addParameter(intensity);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return lomo(b, intensity.getValue());
		}

	}

	public static final class SepiaEffect extends BaseEffect {

		public SepiaEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			Canvas canvas = createCanvas(result);
			ColorMatrix matrix = new ColorMatrix();
			// Each row sums above or near 1, so white becomes red 1.351*255 and green 1.203*255,
			// both clamped to 255, and blue 0.937*255, about 239, a warm tint.
			matrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1,
					0, });
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class NegativeEffect extends BaseEffect {

		public NegativeEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			Canvas canvas = createCanvas(result);
			ColorMatrix matrix = new ColorMatrix();
			// Each color channel becomes 255 minus its value, so 200 becomes 55; the last row
			// keeps alpha.
			matrix.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0, });
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class MonoEffect extends BaseEffect {

		public MonoEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			Canvas canvas = createCanvas(result);
			ColorMatrixColorFilter filter = desaturateFilter;

			// Takes the pooled shader for b and draws it through desaturateFilter over the copy,
			// so the copy's pixels are replaced by gray.
			Shader shader = BitmapPool.getInstance().getShader(b);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			paint.setShader(shader);
			paint.setStyle(Style.FILL);
			paint.setColorFilter(filter);

			// Draw desaturated copy
			canvas.drawPaint(paint);

			return result;
		}

	}

	public static final class OldMonoEffect extends BaseEffect {

		public OldMonoEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return ImageEffects.oldMono(b);
		}

	}

	public static final class CrossProcessEffect extends BaseEffect {
		/**
		 * Range 0 to 1, default 0.5, passed to crossProcess.
		 */
		public final EffectParam.FloatParam amount = new EffectParam.FloatParam("amount", 0.5f, 0, 1);

		public CrossProcessEffect(String name) {
			super(name);
			addParameter(amount);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return crossProcess(b, amount.getValue());
		}

	}

	public static final class OldMagazineEffect extends BaseEffect {

		public OldMagazineEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			Canvas canvas = createCanvas(result);

			ColorMatrix matrix = new ColorMatrix();
			// The negative last column lowers each channel by a fixed amount before clamping, so
			// near-black pixels go to 0 and the image gets a faded, warm mix.
			matrix.set(new float[] { 0.7f, 0.55f, 0.24f, 0, -24, 0.16f, 0.87f, 0.29f, 0, -28, 0.12f, 0.21f, 0.84f, 0, -33, 0, 0, 0, 1, 0,
					});
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class OldEffect extends BaseEffect {

		public OldEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			Canvas canvas = createCanvas(result);

			ColorMatrix matrix = new ColorMatrix();
			// Only red changes: it gains a tenth of green, so r 100 and g 200 give red 120.
			matrix.set(new float[] { 1, 0.1f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, });
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class AdvancedSharpenEffect extends BaseEffect {
		public final EffectParam.FloatParam radiusParam = new EffectParam.FloatParam("radius", 5f, 0f, 10f);
		public final EffectParam.FloatParam factorParam = new EffectParam.FloatParam("factor", 1.0f, 0f, 5f);
		public final EffectParam.FloatParam thresholdParam = new EffectParam.FloatParam("thresh", 10.0f, 0f, 20f);
		/**
		 * Created on the first process call and reused by later calls on this effect.
		 */
		public Sharpener sharpener;

		public AdvancedSharpenEffect(String name) {
			super(name);
			addParameter(radiusParam);
			addParameter(factorParam);
			addParameter(thresholdParam);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			if (sharpener == null) {
				sharpener = new Sharpener();
			}
			// With radius 0, the input bitmap object itself is returned rather than a new one.
			if (radiusParam.getValue() == 0) {
				return b;
			} else {
				// Only the radius is scaled by strength; factor and threshold are passed
				// unchanged.
				return sharpener.sharpen(b, radiusParam.getValue() * strength, factorParam.getValue(), thresholdParam.getValue());
			}
		}

	}

	public static final class SharpenEffect extends BaseEffect {
		public final EffectParam.FloatParam sharpenAmount = new EffectParam.FloatParam("amount", 5f, 0f, 10f);
		public Sharpener sharpener;

		public SharpenEffect(String name) {
			super(name);
			addParameter(sharpenAmount);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			if (sharpener == null) {
				sharpener = new Sharpener();
			}
			if (sharpenAmount.getValue() == 0) {
				return b;
			} else {
				// Fixed factor 2.5 and threshold 0; only the amount, scaled by strength, is
				// configurable.
				return sharpener.sharpen(b, sharpenAmount.getValue() * strength, 2.5f, 0);
			}
		}

	}

	public static final class OrtonEffect extends BaseEffect {

		public OrtonEffect(String name) {
			super(name);
		}

		/**
		 * Does the work in apply, and process calls this method. First it screens the copy onto
		 * itself to brighten it, then blurs it at half scale in two perpendicular passes, and
		 * finally multiplies the blur back over the brightened copy.
		 */
		@Override
		public final Bitmap apply(Bitmap b) {
			BitmapPool bitmapPool = BitmapPool.getInstance();

			Bitmap result = bitmapPool.copyBitmap(b);
			Canvas canvas = createCanvas(result);

			// Screen the image onto itself
			BitmapShader originalImageShader = bitmapPool.getShader(result);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			paint.setShader(originalImageShader);
			paint.setStyle(Style.FILL);
			paint.setXfermode(screenMode);
			canvas.drawPaint(paint);

			// Motion-blur result horizontally, then vertically
			MotionBlur mb = motionBlur;
			// The shared motionBlur keeps its fields between uses, so scale and the first angle
			// are set here every time.
			mb.scaleX = 0.5f;
			mb.scaleY = 0.5f;
			mb.angle = 0;
			Bitmap firstPass = mb.motionBlur(result, false);
			// A quarter turn, so the second pass blurs across the first.
			mb.angle = (float) (Math.PI / 2);
			Bitmap blurMap = mb.motionBlur(firstPass, true);

			// Multiply the blurred image onto the result
			BitmapShader multiplyShader = bitmapPool.getShader(blurMap);
			paint.setShader(multiplyShader);
			paint.setStyle(Style.FILL);
			paint.setXfermode(multiplyMode);
			canvas.drawPaint(paint);
			// blurMap goes back to the pool after its last draw; result is the only bitmap handed
			// to the caller.
			bitmapPool.freeBitmap(blurMap);

			return result;
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return apply(b);
		}

	}

	public static final class BlurCircleEffect extends BaseEffect {
		public final EffectParam.FloatParam rotation = new EffectParam.FloatParam("rotation", 10, 0, 30);
		public MotionBlur mb;

		public BlurCircleEffect(String name) {
			super(name);
			addParameter(rotation);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			// The MotionBlur is built with constructor arguments 0, 10, 0 on the first call, then
			// kept; only spin is refreshed from the parameter each time.
			if (mb == null) {
				mb = new MotionBlur(0, 10, 0);
				mb.scaleX = 0.5f;
				mb.scaleY = 0.5f;
			}
			// The rotation is passed through without the strength factor.
			mb.spin = rotation.getValue();
			return mb.motionBlur(b, false);
		}

	}

	public static final class GaussianBlurEffect extends BaseEffect {
		public final EffectParam.FloatParam distance = new EffectParam.FloatParam("amount", 5, 0, 10);
		public MotionBlur mb;

		public GaussianBlurEffect(String name) {
			super(name);
			addParameter(distance);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			if (mb == null) {
				mb = new MotionBlur(0, 0, 0);
			}
			// An amount of 0 returns the input bitmap itself.
			if (distance.getValue() == 0) {
				return b;
			}
			// The radius grows with width above 500 pixels. At width 2000 the factor is 4, so
			// amount 5 at strength 1 gives radius 20; any width of 500 or less uses factor 1.
			final float scaleX = Math.max(1, (float) b.getWidth() / 500);
			return mb.gaussianBlur(b, distance.getValue() * strength * scaleX);
		}

	}

	public static final class BlurEffect extends BaseEffect {
		public final EffectParam.FloatParam distance = new EffectParam.FloatParam("amount", 10, 0, 30);
		public final EffectParam.FloatParam angle = new EffectParam.FloatParam("angle", 0, 0, 180);
		public MotionBlur mb;

		public BlurEffect(String name) {
			super(name);
			addParameter(distance);
			addParameter(angle);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			if (mb == null) {
				// Built once at half scale; distance and angle are set again on every call from
				// the parameters.
				mb = new MotionBlur(10, 0, 0);
				mb.scaleX = 0.5f;
				mb.scaleY = 0.5f;
			}
			mb.distance = distance.getValue() * strength;
			// Degrees to radians: an angle of 90 gives about 1.571.
			mb.angle = angle.getValue() * (float) Math.PI / 180;
			return mb.motionBlur(b, false);
		}

	}

	public static final class ZoomEffect extends BaseEffect {

		public ZoomEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			// Create duplicate and apply motion blur to it
			MotionBlur mb = new MotionBlur(0, 0, 0.12f);
			mb.scaleX = 0.5f;
			mb.scaleY = 0.5f;
			Bitmap result = mb.motionBlur(b, false);
			Canvas canvas = new Canvas(result);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			int w = result.getWidth();
			int h = result.getHeight();
			// The radius is half the smaller side, so an 800 by 600 image gives 300, and the
			// gradient is fully transparent from 210 pixels out.
			final float radius = Math.min(w, h) / 2f * 1;
			final int[] COLORS = { 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF };
			final float[] STOPS = { 0f, 0.7f, 1.0f };
			RadialGradient gradient = new RadialGradient(w / 2, h / 2, radius, COLORS, STOPS, TileMode.CLAMP);
			Shader bitmapShader = new BitmapShader(b, TileMode.REPEAT, TileMode.REPEAT);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_ATOP));
			// MULTIPLY gives white times the bitmap at the centre and zero alpha where the
			// gradient is transparent. Drawn with SRC_ATOP over the blur, this shows the sharp
			// source in the middle and leaves the blurred edges.
			paint.setShader(new ComposeShader(gradient, bitmapShader, PorterDuff.Mode.MULTIPLY));
			paint.setStyle(Style.FILL);
			canvas.drawPaint(paint);

			return result;
		}

	}

	public static final class QuantizeEffect extends BaseEffect {

		public QuantizeEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);
			// Reads and writes pixel by pixel with getPixel and setPixel, column by column.
			for (int x = 0; x < b.getWidth(); x++) {
				for (int y = 0; y < b.getHeight(); y++) {
					int value = b.getPixel(x, y);
					int r = (value & 0xFF0000) >> 16;
					int g = (value & 0x00FF00) >> 8;
					int b2 = value & 0x0000FF;
					int q = 32;
					// Each channel snaps to the middle of its 32-wide bin: 0 to 31 become 16, 200
					// becomes 208, and 255 becomes 240.
					r = r / q * q + 16;
					g = g / q * q + 16;
					b2 = b2 / q * q + 16;
					r = (r << 16);
					g = (g << 8);
					// Alpha is forced to 255 whatever the source alpha was.
					int color = 255 << 24;
					result.setPixel(x, y, r + g + b2 + color);
				}
			}
			return result;
		}

	}

	public static final class PointillizeEffect extends BaseEffect {
		public final EffectParam.FloatParam size = new EffectParam.FloatParam("size", 0.02f, 0.01f, 0.1f);

		public PointillizeEffect(String name) {
			super(name);
			addParameter(size);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			// Find average color for each blob and draw circles
			int blobCount = ((Double) (1 / (double) size.getValue())).intValue();
			int blobSize = b.getWidth() / blobCount;
			int blobHeight = b.getHeight() / blobCount;
			// blobSize ends up as the blob edge in pixels: the smaller of width and height divided
			// by blobCount. A 1000x600 image with size 0.02 gives 12.
			blobSize = Math.min(blobSize, blobHeight);
			if (blobSize < 1)
				blobSize = 1;
			Bitmap result = BitmapPool.getInstance().copyBitmap(b);

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);

			for (int xIndex = 0; xIndex < result.getWidth() / blobSize; xIndex++) {
				int yOffset;
				// Odd columns shift down by half a blob, which staggers the dots.
				if (xIndex % 2 == 0) {
					yOffset = 0;
				} else {
					yOffset = blobSize / 2;
				}
				// yIndex stays below height / blobSize, so the first sampled row, yIndex*blobSize
				// + yOffset, is always inside the image and pixels is never zero at the division
				// below.
				for (int yIndex = 0; yIndex < result.getHeight() / blobSize; yIndex++) {
					int rTotal = 0, gTotal = 0, bTotal = 0;
					int xPos = xIndex * blobSize;
					int pixels = 0;
					while (xPos < (xIndex + 1) * blobSize && xPos < result.getWidth()) {
						int yPos = yIndex * blobSize + yOffset;
						while (yPos < (yIndex + 1) * blobSize + yOffset && yPos < result.getHeight()) {
							int color = b.getPixel(xPos, yPos);
							rTotal += (color & 0xFF0000) >> 16;
							gTotal += (color & 0x00FF00) >> 8;
							bTotal += (color & 0x0000FF);
							pixels++;
							yPos++;
						}
						xPos++;
					}
					int r = rTotal / pixels;
					int g = gTotal / pixels;
					int b2 = bTotal / pixels;
					// The average plus 0.5 plus a random value in [-3, 4) is truncated and clamped
					// to 0..255, which jitters each channel by a few levels.
					r = Math.max(0, (int) Math.min(255, r + 0.5 + Math.random() * 7 - 3));
					g = Math.max(0, (int) Math.min(255, g + 0.5 + Math.random() * 7 - 3));
					b2 = Math.max(0, (int) Math.min(255, b2 + 0.5 + Math.random() * 7 - 3));
					paint.setColor((0xFF << 24) + (r << 16) + (g << 8) + b2);

					// Draw circle with a randomly jittered center
					float left = xIndex * blobSize + blobSize / 2f + (float) (Math.random() * blobSize / 2 - blobSize / 4f);
					float top = yIndex * blobSize + yOffset + blobSize / 2f + (int) (Math.random() * blobSize / 2 - blobSize / 4f);
					// The radius blobSize / 1.5 is wider than half a cell, so neighbouring dots
					// overlap and hide the copied image underneath.
					canvas.drawCircle(left, top, blobSize / 1.5f, paint);
				}
			}
			return result;
		}

	}

	public static final class PinchEffect extends BaseEffect {
		public EffectParam.FloatParam angle = new EffectParam.FloatParam("angle", 20, -180, 180);
		public EffectParam.FloatParam pinch = new EffectParam.FloatParam("pinch", 0, -1, 1);
		public WhirlAndPinch whirl = new WhirlAndPinch();

		public PinchEffect(String name) {
			super(name);
			addParameter(angle);
			addParameter(pinch);
		}

		/**
		 * apply is overridden below and does not call process.
		 */
		@Override
		public final Bitmap process(Bitmap b) {
			return null;
		}

		@Override
		public final Bitmap apply(Bitmap b) {
			// Degrees to radians for WhirlAndPinch.
			whirl.angle = angle.getValue() * (float) Math.PI / 180;
			whirl.pinch = -pinch.getValue();
			// The whirl radius is what the transform makes of a unit length, so with the identity
			// transform it is 1.
			whirl.radius = transform.mapRadius(1);
			float[] center = new float[] { 0, 0 };
			transform.mapPoints(center);
			// Replaces the pinch set above with the negated parameter plus 5 times the mapped
			// origin's x over the width: an origin moved 50 pixels right on a 500-wide image adds
			// 0.5.
			whirl.pinch = -pinch.getValue() + 5 * center[0] / b.getWidth();
			return whirl.apply(b, false);
		}

	}

	public static final class FisheyeEffect extends BaseEffect {
		/**
		 * Has no parameters; apply passes true to WhirlAndPinch and process is not used by apply.
		 */
		public WhirlAndPinch whirl = new WhirlAndPinch();

		public FisheyeEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return null;
		}

		@Override
		public final Bitmap apply(Bitmap b) {
			return whirl.apply(b, true);
		}

	}

	public static final class ContrastBrightnessEffect extends BaseEffect {
		public final EffectParam.FloatParam contrastParam = new EffectParam.FloatParam("contrast", 1, 0, 3);
		public final EffectParam.FloatParam brightnessParam = new EffectParam.FloatParam("brightness", 0, -1, 1);

		public ContrastBrightnessEffect(String name) {
			super(name);
			addParameter(contrastParam);
			addParameter(brightnessParam);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().obtainBitmapLike(b);
			Canvas canvas = createCanvas(result);
			// BrightnessContrast writes its setting into the color matrix, and the source is then
			// drawn through that matrix onto the pooled bitmap.
			BrightnessContrast bc = new BrightnessContrast();
			bc.brightness = brightnessParam.getValue();
			bc.contrast = contrastParam.getValue();
			ColorMatrix matrix = new ColorMatrix();
			bc.applyTo(matrix);
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class BoostDarkEffect extends BaseEffect {
		/**
		 * Range 0 to 1, default 0.7; see boostDark for how it moves the curve points.
		 */
		public final EffectParam.FloatParam amountParam = new EffectParam.FloatParam("amount", 0.7f, 0, 1f);

		public BoostDarkEffect(String name) {
			super(name);
			addParameter(amountParam);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return boostDark(b, amountParam.getValue());
		}

	}

	public static final class ColorBalanceEffect extends BaseEffect {
		public final EffectParam.FloatParam redParam = new EffectParam.FloatParam("red", 1f, 0, 2);
		public final EffectParam.FloatParam greenParam = new EffectParam.FloatParam("green", 1f, 0, 2);
		public final EffectParam.FloatParam blueParam = new EffectParam.FloatParam("blue", 1f, 0, 2);

		public ColorBalanceEffect(String name) {
			super(name);
			addParameter(redParam);
			addParameter(greenParam);
			addParameter(blueParam);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().obtainBitmapLike(b);
			Canvas canvas = createCanvas(result);
			ColorMatrix matrix = new ColorMatrix();
			// Each channel is multiplied by its factor from 0 to 2: red 1.5 turns 200 into 300,
			// which clamps to 255. Alpha is kept.
			matrix.setScale(redParam.getValue(), greenParam.getValue(), blueParam.getValue(), 1);
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class AutoContrastEffect extends BaseEffect {

		public AutoContrastEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().obtainBitmapLike(b);
			Canvas canvas = createCanvas(result);
			AutoLevels al = new AutoLevels();
			// analyze must run before adjustment is read, because the levels come from this
			// image's own pixels.
			al.analyze(b);
			ColorMatrix matrix = new ColorMatrix();
			al.adjustment.applyTo(matrix);
			drawWithColorMatrix(b, canvas, matrix);
			return result;
		}

	}

	public static final class FlipEffect extends BaseEffect {
		public final boolean vertical;

		public FlipEffect(String name, boolean vertical) {
			super(name);
			this.vertical = vertical;
		}

		@Override
		public final Bitmap process(Bitmap b) {
			// Flips the whole image through the shared mirror routine.
			return mirror(b, vertical);
		}

	}

	public static final class MirrorEffect extends BaseEffect {
		/**
		 * A percentage of the mirrored dimension, 0 to 50, plus the mapped origin's x from
		 * transform, which is added even in vertical mode.
		 */
		public final EffectParam.FloatParam shift = new EffectParam.FloatParam("shift", 0, 0, 50);
		public final boolean vertical;

		public MirrorEffect(String name, boolean vertical) {
			super(name);
			addParameter(shift);
			this.vertical = vertical;
		}

		@Override
		public final Bitmap process(Bitmap b) {
			float[] center = new float[] { 0, 0 };
			transform.mapPoints(center);
			float shift = this.shift.getValue() + center[0];
			boolean vertical = this.vertical;
			BitmapPool bitmapPool = BitmapPool.getInstance();

			Bitmap result = bitmapPool.copyBitmap(b);
			Canvas canvas = createCanvas(result);
			Shader shader = new BitmapShader(b, TileMode.REPEAT, TileMode.REPEAT);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			paint.setShader(shader);
			paint.setStyle(Style.FILL);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
			Matrix matrix = new Matrix();
			float xTrans, yTrans, xOffset, yOffset;
			if (vertical) {
				xTrans = 0;
				yTrans = -shift * result.getHeight() / 100;
				xOffset = 0;
				yOffset = result.getHeight() / 2;
			} else {
				xTrans = -shift * result.getWidth() / 100;
				yTrans = 0;
				xOffset = result.getWidth() / 2;
				yOffset = 0;
			}
			matrix.setTranslate(xTrans, yTrans);
			shader.setLocalMatrix(matrix);
			// First half as is, second half mirrored
			canvas.drawRect(0, 0, vertical ? result.getWidth() : result.getWidth() / 2,
					vertical ? result.getHeight() / 2 : result.getHeight(), paint);
			// postScale applies after the translation, so the flip happens about the shifted
			// origin rather than the image edge.
			matrix.postScale(vertical ? 1 : -1, vertical ? -1 : 1);
			shader.setLocalMatrix(matrix);
			canvas.drawRect(xOffset, yOffset, result.getWidth(), result.getHeight(), paint);
			return result;
		}
	}

	public static final class SolarizeEffect extends BaseEffect {

		public SolarizeEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return solarize(b);
		}

	}

	public static final class ThermalEffect extends BaseEffect {

		public ThermalEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			return thermal(b);
		}

	}

	public static final class XrayEffect extends BaseEffect {
		// Falling ramp for green and blue
		public int[] invertTable;
		// Steeper falling ramp for red
		public int[] redTable;

		public XrayEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().obtainBitmapLike(b);
			Canvas canvas = createCanvas(result);
			ColorMatrixColorFilter filter = desaturateFilter;
			BitmapShader shader = BitmapPool.getInstance().getShader(b);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			paint.setShader(shader);
			paint.setStyle(Style.FILL);
			paint.setColorFilter(filter);

			// Draw desaturated copy
			canvas.drawPaint(paint);

			if (invertTable == null) {
				// Red falls from 1 at black to 0 at mid-gray, so every gray above the middle gets
				// red 0, while green and blue use a plain inversion.
				ToneCurve redCurve = new ToneCurve();
				redCurve.points = new ToneCurve.CurvePoint[] { new ToneCurve.CurvePoint(0.0f, 1.0f),
						new ToneCurve.CurvePoint(0.25f, 0.5f), new ToneCurve.CurvePoint(0.5f, 0.0f) };
				ToneCurve invertCurve = new ToneCurve();
				invertCurve.points = new ToneCurve.CurvePoint[3];
				invertCurve.points[0] = new ToneCurve.CurvePoint(0.0f, 1.0f);
				invertCurve.points[1] = new ToneCurve.CurvePoint(0.5f, 0.5f);
				invertCurve.points[2] = new ToneCurve.CurvePoint(1.0f, 0.0f);
				invertTable = invertCurve.buildLookupTable();
				redTable = redCurve.buildLookupTable();
			}
			int[] red = redTable;
			int[] invert = invertTable;
			// Runs after the desaturating draw, so the tables read gray values in place.
			applyIndexTables(result, red, invert, invert);
			return result;
		}

	}

	public static final class TiltShiftEffect extends BaseEffect {
		/**
		 * The opaque band covers 45% to 55% of the height and fades to transparent at 20% and 80%.
		 */
		public final int GRADIENT_COLORS[] = { 0x00ffffff, 0x00ffffff, 0xffffffff, 0xffffffff, 0x00ffffff, 0x00ffffff };
		public final float GRADIENT_STOPS[] = { 0.0f, 0.2f, 0.45f, 0.55f, 0.8f, 1.0f };

		public final MotionBlur blur = new MotionBlur(0, 0, 0);

		public TiltShiftEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Shader gradient = new LinearGradient(0, 0, 0, 1, GRADIENT_COLORS, GRADIENT_STOPS, TileMode.CLAMP);
			Matrix matrix = new Matrix();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(2);
			BitmapPool bitmapPool = BitmapPool.getInstance();
			// Clamped to 5 to 15 pixels from the longer side divided by 64: 640 gives 10, 3000
			// gives 15, 200 gives 5.
			int blurDistance = Math.max(5, Math.min(15, Math.max(b.getWidth(), b.getHeight()) / 64));
			Bitmap result = blur.gaussianBlur(b, blurDistance);
			Canvas canvas = bitmapPool.getCanvas(result);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			// The gradient is defined from y 0 to 1 and scaled here to the image height.
			matrix.setScale(1, b.getHeight());
			gradient.setLocalMatrix(matrix);
			BitmapShader bitmapShader = bitmapPool.getShader(b);
			paint.setXfermode(srcAtopMode);
			paint.setShader(new ComposeShader(gradient, bitmapShader, Mode.MULTIPLY));
			paint.setStyle(Style.FILL);
			// The saturation-2 filter applies only to the sharp band drawn over the blur.
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			canvas.drawPaint(paint);
			return result;
		}

	}

	public static final class LightTunnelEffect extends BaseEffect {

		public LightTunnelEffect(String name) {
			super(name);
		}

		@Override
		public final Bitmap process(Bitmap b) {
			Bitmap result = BitmapPool.getInstance().obtainBitmapLike(b);

			// A third of the smaller side, with integer division, scaled by the transform: a 900
			// by 600 image with the identity transform gives 200.
			int radius = (int) transform.mapRadius(Math.min(b.getWidth() / 3, b.getHeight() / 3));
			float[] center = new float[] { 0, 0 };
			transform.mapPoints(center);
			// The centre is the image centre plus the mapped origin, so with the identity
			// transform a 900 by 600 image is centred at 450, 300.
			applyLightTunnel(b, result, radius, (int) (b.getWidth() / 2 + center[0]), (int) (b.getHeight() / 2 + center[1]));
			return result;
		}

	}

	public static final class ColorAccentEffect extends BaseEffect {
		public EffectParam.FloatParam hueParam;
		/**
		 * Used as knee positions on the hue-distance curve: at 0.1, full alpha holds up to 0.09 of
		 * the table's input range and drops to 0.15 by 0.12.
		 */
		public float saturationThreshold = 0.1f;

		public ColorAccentEffect(String name) {
			super(name);
			addParameter(hueParam = new EffectParam.FloatParam("hue", 0f, -180f, 180f));
		}

		@Override
		public final Bitmap process(Bitmap b) {
			// The accent hue in the pixels' unit, 256 to a full turn.
			int hue = (Math.round(hueParam.getValue()) + 180) * 256 / 360;
			float saturationThreshold = this.saturationThreshold;
			// One row buffer, reused for every row.
			int[] destPixels = new int[b.getWidth()];
			Bitmap result = BitmapPool.getInstance().obtainBitmapLike(b);
			Canvas canvas = createCanvas(result);
			ToneCurve toneCurve = new ToneCurve();
			toneCurve.points = new ToneCurve.CurvePoint[4];
			toneCurve.points[0] = new ToneCurve.CurvePoint(0.0f, 1.0f);
			toneCurve.points[1] = new ToneCurve.CurvePoint(saturationThreshold * 0.9f, 1.0f);
			toneCurve.points[2] = new ToneCurve.CurvePoint(saturationThreshold * 1.2f, 0.15f);
			toneCurve.points[3] = new ToneCurve.CurvePoint(1.0f, 0.0f);
			int[] lookupTable = toneCurve.buildLookupTable();
			for (int y = 0; y < b.getHeight(); y++) {
				b.getPixels(destPixels, 0, b.getWidth(), 0, y, b.getWidth(), 1);
				for (int x = 0; x < destPixels.length; x++) {
					int color = destPixels[x];
					int r = (color >> 16) & 0xFF;
					int g = (color >> 8) & 0xFF;
					int b2 = color & 0xFF;
					int max = Math.max(b2, Math.max(r, g));
					int min = Math.min(b2, Math.min(r, g));
					int hc = 0;
					int s = max - min;
					// Grays have max equal to min and keep hc 0, so they count as the same hue as
					// pure red. Pure green gives hc = 131072 / 6 = 21845, which becomes hd 85.
					if (max != min) {
						int rc = (max - r) * 65536 / s;
						int gc = (max - g) * 65536 / s;
						int bc = (max - b2) * 65536 / s;
						if (r == max) {
							hc = bc - gc;
						} else if (g == max) {
							hc = 2 * 65536 + rc - bc;
						} else {
							hc = 4 * 65536 + gc - rc;
						}
						hc = hc / 6;
						if (hc < 0) {
							hc += 65536;
						}
					}
					// Distance to the accent hue, wrapping around
					int hd = hc / 256;
					// The shorter way round a 256-step circle: hue 128, the value for parameter 0,
					// and hd 85 give a distance of 43.
					if (hd < hue) {
						hd = Math.min(hue - hd, hd + 256 - hue);
					} else {
						hd = Math.min(hd - hue, hue + 256 - hd);
					}
					int m;
					m = lookupTable[Math.min(255, Math.max(0, hd))];
					// Keeps the RGB bits and replaces alpha with the looked-up weight, so pixels
					// near the accent hue end up opaque.
					color = (color & 0xffffff) | (m << 24);
					destPixels[x] = color;
				}
				result.setPixels(destPixels, 0, b.getWidth(), 0, y, b.getWidth(), 1);
			}
			BitmapShader bitmapShader = new BitmapShader(b, TileMode.REPEAT, TileMode.REPEAT);
			Paint paint = ImageEffects.paint;
			resetPaint(paint);
			// DST_ATOP keeps the colored pixels where their alpha is high and lets the gray source
			// show through where it is low, so only the accent hue stays in color.
			paint.setXfermode(new PorterDuffXfermode(Mode.DST_ATOP));
			paint.setShader(bitmapShader);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			paint.setStyle(Style.FILL);
			canvas.drawPaint(paint);
			return result;
		}

	}

	/**
	 * Returns a localized name for the given effect.
	 */
	public static String getEffectName(Context context, String name) {
		// Strips the 12-character effect_list_ prefix or the 8-character overlay_ prefix before
		// the lookup.
		if (name.startsWith("effect_list_")) {
			name = name.substring(12);
		} else if (name.startsWith("overlay_")) {
			name = name.substring(8);
		}
		// Spaces become underscores, so color rotate looks up image_effect_color_rotate.
		String id = StringUtils.concat("image_effect_", name.replace(' ', '_'));
		int resId = context.getResources().getIdentifier(id, "string", context.getPackageName());
		// getIdentifier returns 0 when no such string resource exists, which sends the name to the
		// fallback below.
		if (resId != 0)
			return context.getString(resId);
		char[] cb = name.replace('_', ' ').toCharArray();
		StringBuilder sb = new StringBuilder();
		boolean upper = true;
		char last = 0;
		for (char c : cb) {
			// Fallback title case: the first character and any character after a space are
			// upper-cased and the rest lower-cased, so water_reflection becomes Water Reflection.
			if (!upper && last != ' ') {
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(Character.toUpperCase(c));
				upper = false;
			}
			last = c;
		}
		return sb.toString();
	}

	@Deprecated
	public static void drawWithColorMatrix(Bitmap source, Canvas canvas, ColorMatrix colorMatrix) {
		// A new Paint per call instead of the shared one; REPEAT tiling and drawPaint fill the
		// canvas's whole clip, so a canvas larger than the source shows repeated tiles.
		Shader shader = new BitmapShader(source, TileMode.REPEAT, TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setDither(false);
		paint.setAntiAlias(true);
		paint.setShader(shader);
		paint.setStyle(Style.FILL);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawPaint(paint);
	}

	/**
	 * Builds a color matrix that rotates the hue by the given degrees and scales
	 * saturation and value.
	 */
	public static ColorMatrix hueSaturationMatrix(float value, float saturation, float hue) {
		// Only the hue-rotating cos and sin terms scale with saturation times value; the other
		// terms scale with value alone. With saturation 0, each row reduces to value times 0.299,
		// 0.587 and 0.114, which gives gray.
		double chroma = saturation * value;
		double hueRadians = hue * (float) Math.PI / 180f;
		float hueCos = (float) (Math.cos(hueRadians) * chroma);
		float hueSin = (float) (Math.sin(hueRadians) * chroma);
		float[] m = new float[20];
		float lumR = value * 0.299f;
		// At value 1, saturation 1 and hue 0 the diagonal works out to 1 and the other entries to
		// 0 or near 0, so the matrix is close to the identity.
		m[0] = 0.168f * hueSin + (0.701f * hueCos + lumR);
		float lumG = value * 0.587f;
		m[1] = 0.33f * hueSin + (lumG - 0.587f * hueCos);
		float lumB = value * 0.114f;
		float blueBase = lumB - 0.114f * hueCos;
		m[2] = blueBase - 0.497f * hueSin;
		m[5] = lumR - 0.299f * hueCos - 0.328f * hueSin;
		m[6] = 0.035f * hueSin + (0.413f * hueCos + lumG);
		m[7] = 0.292f * hueSin + blueBase;
		m[10] = 1.25f * hueSin + (lumR - 0.3f * hueCos);
		m[11] = lumG - 0.588f * hueCos - 1.05f * hueSin;
		m[12] = hueCos * 0.886f + lumB - hueSin * 0.203f;
		// The offset columns stay 0, and alpha is carried through unchanged.
		m[18] = 1.0f;
		return new ColorMatrix(m);
	}

	public static Canvas createCanvas(Bitmap bitmap) {
		return BitmapPool.getInstance().getCanvas(bitmap);
	}

	/**
	 * end is exclusive. Filling 64 to 128 from 0 to 255 gives 0 at index 64 and 63*255/64 = 251 at
	 * index 127, with integer division. When start equals end the loop never runs, so length 0 is
	 * never divided by.
	 */
	public static void fillLinearRamp(int start, int end, int fromValue, int toValue, int[] coeffs) {
		int length = end - start;
		int delta = toValue - fromValue;
		for (int i = start; i < end; i++) {
			coeffs[i] = (i - start) * delta / length + fromValue;
		}
	}

	/**
	 * Static and built once by the first thermal call, then shared by every later call.
	 */
	public static int[] thermalHighlightTable;
	public static int[] thermalMidtoneTable;
	public static int[] thermalShadowTable;

	public static Bitmap thermal(Bitmap source) {
		Bitmap result = BitmapPool.getInstance().copyBitmap(source);
		if (thermalHighlightTable == null) {
			int metalTemperatureRange = 4; // 5 colors
			// Create lookup tables for the red, green and blue channel
			thermalHighlightTable = new int[256];
			thermalMidtoneTable = new int[256];
			thermalShadowTable = new int[256];
			// 64, so each band covers 64 of the 256 levels.
			int lowBoundary = 256 / metalTemperatureRange;
			// Highlight area
			int t1 = lowBoundary * 3;
			int t2 = lowBoundary * 4;
			Arrays.fill(thermalHighlightTable, t1, t2, 0xFF);
			// Median area
			t1 = lowBoundary;
			t2 = lowBoundary * 3;
			Arrays.fill(thermalMidtoneTable, t1, t2, 0xFF);
			// Shadow area
			t1 = 0;
			t2 = lowBoundary * 2;
			Arrays.fill(thermalShadowTable, t1, t2, 0xFF);

			// Red is increasing
			t1 = lowBoundary * 2;
			t2 = lowBoundary * 3;
			fillLinearRamp(t1, t2, 0, 0xFF, thermalHighlightTable);
			// Green is decreasing
			t1 = lowBoundary * 3;
			t2 = lowBoundary * 4;
			fillLinearRamp(t1, t2, 0xFF, 0, thermalMidtoneTable);
			// Green is increasing
			t1 = lowBoundary * 0;
			t2 = lowBoundary * 1;
			fillLinearRamp(t1, t2, 0, 0xFF, thermalMidtoneTable);
			// Blue is decreasing
			t1 = lowBoundary * 1;
			t2 = lowBoundary * 2;
			fillLinearRamp(t1, t2, 0xFF, 0, thermalShadowTable);
		}
		// For example, level 0 becomes blue (0, 0, 255), level 100 becomes (0, 255, 112), and
		// level 255 becomes (255, 4, 0).
		applyIndexTables(result, thermalHighlightTable, thermalMidtoneTable, thermalShadowTable);
		return result;
	}

	/**
	 * Each pixel's channels are looked up in their table. A null alpha table keeps alpha.
	 */
	private static void processIndexTables(Bitmap b, int[] r, int[] g, int[] b2, int[] a) {
		BitmapPool pool = BitmapPool.getInstance();
		int w = b.getWidth(), h = b.getHeight();
		int[] pixels = pool.obtainIntArray(w * h);
		b.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// The unsigned shift gives alpha as 0 to 255 with no sign extension.
			int alpha = a == null ? c >>> 24 : a[c >>> 24];
			// Every table needs 256 entries, each from 0 to 255; larger values would spill into
			// the neighbouring channel's bits when the parts are OR-ed together.
			pixels[i] = alpha << 24 | r[(c >> 16) & 0xFF] << 16 | g[(c >> 8) & 0xFF] << 8 | b2[c & 0xFF];
		}
		// Writes back into b itself, so b must be mutable; Bitmap.setPixels throws on an immutable
		// bitmap.
		b.setPixels(pixels, 0, w, 0, 0, w, h);
		pool.freeIntArray(pixels);
	}

	public static void applyIndexTables(Bitmap b, int[] r, int[] g, int[] b2) {
		// Passes no alpha table, so alpha stays as it is.
		processIndexTables(b, r, g, b2, null);
	}

	/**
	 * Inside the circle of radius around (x, y) dst gets src, and outside it each pixel repeats
	 * the circle's edge pixel on the ray from the centre.
	 */
	private static void lightTunnel(Bitmap src, Bitmap dst, int radius, int x, int y) {
		BitmapPool pool = BitmapPool.getInstance();
		int w = src.getWidth(), h = src.getHeight();
		int[] in = pool.obtainIntArray(w * h);
		// A separate output buffer is needed, because outer pixels read other positions of the
		// input and would see already rewritten values if the image were changed in place.
		int[] out = pool.obtainIntArray(w * h);
		src.getPixels(in, 0, w, 0, 0, w, h);
		for (int py = 0; py < h; py++) {
			for (int px = 0; px < w; px++) {
				int dx = px - x, dy = py - y;
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				int sx = px, sy = py;
				if (d > radius) {
					// Outside the circle, a pixel takes the edge pixel on its ray, clamped to the
					// image. With centre 450, 300 and radius 200, pixel 850, 300 has d 400 and
					// reads 650, 300. With radius 0, every pixel except the centre reads the
					// centre pixel.
					sx = Math.max(0, Math.min(w - 1, x + Math.round(dx * radius / d)));
					sy = Math.max(0, Math.min(h - 1, y + Math.round(dy * radius / d)));
				}
				out[py * w + px] = in[sy * w + sx];
			}
		}
		dst.setPixels(out, 0, w, 0, 0, w, h);
		pool.freeIntArray(in);
		pool.freeIntArray(out);
	}

	public static void applyLightTunnel(Bitmap src, Bitmap dst, int radius, int x, int y) {
		lightTunnel(src, dst, radius, x, y);
	}

	/**
	 * Only the first call does anything: it stores the application context and runs
	 * EffectsInstaller, and later calls are ignored even if they pass a different context.
	 */
	public static void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
			EffectsInstaller effectsInstaller = new EffectsInstaller();
			effectsInstaller.install(context);
		}
	}

	public static void registerAll() {
		// The lock and the empty check make a second or concurrent call a no-op, so each
		// descriptor field above is put in once under its own name.
		synchronized (effectsByName) {
			if (effectsByName.size() == 0) {
				registerEffect(autoContrastEffect);
				registerEffect(boostDarkEffect);
				registerEffect(lomoEffect);
				registerEffect(sepiaEffect);
				registerEffect(monoEffect);
				registerEffect(negativeEffect);
				registerEffect(solarizeEffect);
				registerEffect(thermalEffect);
				registerEffect(oldMonoEffect);
				registerEffect(oldEffect);
				registerEffect(oldMagazineEffect);
				registerEffect(blurEffect);
				registerEffect(gaussianBlurEffect);
				registerEffect(blurCircleEffect);
				registerEffect(ortonEffect);
				registerEffect(zoomEffect);
				registerEffect(pinchEffect);
				registerEffect(fisheyeEffect);
				registerEffect(flipHorizontalEffect);
				registerEffect(flipVerticalEffect);
				registerEffect(mirrorHorizontalEffect);
				registerEffect(mirrorVerticalEffect);
				registerEffect(vignetteEffect);
				registerEffect(whiteVignetteEffect);
				registerEffect(landscapeEffect);
				registerEffect(squareEffect);
				registerEffect(borderEffect);
				registerEffect(pointillizeEffect);
				registerEffect(quantizeEffect);
				registerEffect(infraredEffect);
				registerEffect(colorRotateEffect);
				registerEffect(roundCornerEffect);
				registerEffect(crossProcessEffect);
				registerEffect(colorBalanceEffect);
				registerEffect(dropShadowEffect);
				registerEffect(contrastBrightnessEffect);
				registerEffect(xrayEffect);
				registerEffect(tiltShiftEffect);
				registerEffect(lightTunnelEffect);
				registerEffect(waterReflectionEffect);
				registerEffect(starBurstEffect);
				registerEffect(colorAccentEffect);
				registerEffect(kaleidoscopeEffect);
				registerEffect(sharpenEffect);
				registerEffect(sharpenAdvancedEffect);
				registerEffect(hueSaturationEffect);

			}
		}
	}

	/**
	 * reset clears the shader, transfer mode and color filter left by the previous user; the
	 * shared paint then always draws with anti-aliasing and bitmap filtering on and dithering off.
	 */
	public static void resetPaint(Paint paint) {
		paint.reset();
		paint.setDither(false);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

}
