/*
 * Renders trimmed lines of text as a layer. drawContent sizes the text from the viewport and layer
 * scale and turns each line into a path rotated and moved to the layer position. It paints
 * shadows, stroke and fill in that order and gathers the union of the path rectangles, widened by
 * the stroke width, into bounds. When the result must be rescaled or the canvas is hardware
 * accelerated, lines go to a pooled offscreen bitmap in buffer, which is then drawn scaled onto
 * the target. The three constructors set up identical paints and take text and style from
 * defaults, from another layer, or from a stored proto plus FontLoader.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;

import app.bitmap.BitmapPool;
import app.core.PlatformCompat;
import app.core.Preconditions;
import fontproto.FontSpec;
import proto.LayerConfig;
import proto.LayerProto;
import proto.ShadowSpec;
import com.zalnonex.image.layer.BaseLayer;

public final class TextLayer extends BaseLayer {

   public final RectF bounds = new RectF();

   public final Rect textBounds = new Rect();

   public final RectF pathBounds = new RectF();

   public final Path textPath = new Path();

   public final Matrix matrix = new Matrix();

   public final TextPaint textPaint = new TextPaint();

   public final Paint strokePaint = new Paint();

   public final Paint shadowPaint = new Paint();

   public final Paint bitmapPaint = new Paint();

   /**
    * Offscreen target reused across draws while its size matches the scaled viewport; it is freed
    * when drawing goes direct or there is nothing to draw.
    */
   public final BitmapHolder buffer = new BitmapHolder();

   public String text;

   /**
    * Trimmed lines of text, at most six; null exactly when text is null.
    */
   public String lines[];

   public FontSpec fontData;

   public ArrayList<ShadowSpec> shadows;

   /**
    * Stroke width as a fraction of text size; the default 0.08 gives an 8 px stroke at 100 px
    * text.
    */
   public float strokeRatio = 80f / 1000f;

   public int mirrored;

   /**
    * transient keeps it out of Java serialization; when true, left- and right-aligned text is
    * shifted by half the widest line.
    */
   public transient boolean autoAlign = true;

   public TextLayer() {
      this((String) null);
   }

   public TextLayer(String layerId) {
      super(layerId);

      textPaint.setAntiAlias(true);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(0xFFFFFFFF);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setFilterBitmap(true);

      strokePaint.setAntiAlias(true);
      strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
      strokePaint.setColor(0xFF000000);

      shadowPaint.setAntiAlias(true);
      shadowPaint.setColor(0x0);

      bitmapPaint.setFilterBitmap(true);

      updatePaints();
      // The starting scale 1.25 passes through the clamp in setScale.
      setScale(1.25f);
   }

   /**
    * Both the super call and the constructor body call this, because super must be the first
    * statement and no local can hold the config before it.
    */
   private static LayerConfig configOrDefault(LayerProto layerProto) {
      LayerConfig layerConfig = layerProto.config;
      if (layerConfig == null) {
         // in case layerProto.config is specifically set to null
         layerConfig = LayerConfig.DEFAULT;
      }
      return layerConfig;
   }

   public TextLayer(TextLayer other) {
      super(other);

      textPaint.setAntiAlias(true);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(0xFFFFFFFF);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setFilterBitmap(true);

      strokePaint.setAntiAlias(true);
      strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
      strokePaint.setColor(0xFF000000);

      shadowPaint.setAntiAlias(true);
      shadowPaint.setColor(0x0);

      bitmapPaint.setFilterBitmap(true);

      updatePaints();

      setText(other.text);
      FontSpec fontData = other.fontData;
      Typeface typeface = other.textPaint.getTypeface();
      this.fontData = fontData;
      textPaint.setTypeface(typeface);
      textPaint.setColor(other.textPaint.getColor());
      // setColor replaces the paint alpha too, so updatePaints runs after each colour change to
      // restore the alpha derived from opacity.
      updatePaints();
      strokePaint.setColor(other.strokePaint.getColor());
      updatePaints();
      strokeRatio = other.strokeRatio;
      textPaint.setTextAlign(other.textPaint.getTextAlign());
      if (other.shadows != null) {
         this.shadows = new ArrayList<ShadowSpec>(other.shadows);
      }
      mirrored = other.mirrored;
      textPaint.setTextSkewX(other.textPaint.getTextSkewX());
   }

   /**
    * Each layer built here advances both FontLoader cursors by one, so layers must be built in the
    * same order their font specs and typefaces were loaded.
    */
   public TextLayer(LayerProto layerProto, FontLoader fontLoader) {
      super(configOrDefault(layerProto).layerId);
      LayerConfig layerConfig = configOrDefault(layerProto);
      positionX = layerConfig.positionX;
      positionY = layerConfig.positionY;
      scale = layerConfig.scale;
      rotation = layerConfig.rotation;
      deletable = layerConfig.deletable;
      selectable = layerConfig.selectable;
      opacity = layerConfig.opacity;
      visible = layerConfig.visible;

      textPaint.setAntiAlias(true);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(0xFFFFFFFF);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setFilterBitmap(true);

      strokePaint.setAntiAlias(true);
      strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
      strokePaint.setColor(0xFF000000);

      shadowPaint.setAntiAlias(true);
      shadowPaint.setColor(0x0);

      bitmapPaint.setFilterBitmap(true);

      updatePaints();

      // When the low bit of bits is clear, setText is not called, text and lines stay null, and
      // drawContent draws nothing.
      if ((layerProto.getText().bits & 1) == 1) {
         setText(layerProto.getText().text);
      }

      int layerIndex = fontLoader.layerIndex++;
      int typefaceIndex = fontLoader.typefaceIndex++;

      fontData = fontLoader.layerDataList.get(layerIndex);
      Typeface typeface = fontLoader.typefaces.get(typefaceIndex);
      textPaint.setTypeface(typeface);
      textPaint.setColor(layerProto.getText().color);
      updatePaints();
      strokePaint.setColor(layerProto.getText().borderColor);
      updatePaints();
      strokeRatio = layerProto.getText().borderWidth;
      // align indexes Paint.Align in declared order (LEFT, CENTER, RIGHT); a value outside 0..2
      // throws.
      textPaint.setTextAlign(Paint.Align.values()[layerProto.getText().align]);
      if (layerProto.getText().shadows.size() > 0) {
         this.shadows = new ArrayList<ShadowSpec>(layerProto.getText().shadows);
      }
      // mirrored changes only when bit 0x20 is set, and then becomes 1 only for style 1.
      if ((layerProto.getText().bits & 0x20) == 0x20) {
         mirrored = layerProto.getText().style == 1 ? 1 : 0;
      }
      textPaint.setTextSkewX(layerProto.getText().skewX);
   }

   @Override
   public final void setScale(float scale) {
      // Clamps to 0.5..6, e.g. 8 becomes 6 and 0.2 becomes 0.5.
      if (scale < 0.5f)
         scale = 0.5f;
      else if (scale > 6)
         scale = 6;
      this.scale = scale;
   }

   @Override
   public final float getWidth() {
      return 0;
   }

   @Override
   public final float getHeight() {
      return 0;
   }

   @Override
   public final RectF getBounds() {
      return bounds;
   }

   @Override
   public final void drawContent(Canvas targetCanvas, int viewportWidth, int viewportHeight, boolean normalizeScale) {
      // Cleared first so a skipped draw leaves empty bounds.
      bounds.setEmpty();
      if (text != null && !text.isEmpty() && viewportWidth != 0 && viewportHeight != 0) {

         float screenScale;
         // Without normalizeScale, a viewport of 1280 by 1920 gives screenScale min(1280,1920)/640
         // = 2, so text is laid out in a 640 by 960 space and scaled up afterwards.
         if (normalizeScale) {
            screenScale = 1;
         } else {
            screenScale =
                  Math.max(1, Math.min(viewportWidth, viewportHeight) / 640f);
         }

         int scaledWidth = Math.round(viewportWidth / screenScale);
         int scaledHeight = Math.round(viewportHeight / screenScale);

         // A tenth of the short scaled side times scale: 640 by 960 at scale 1.25 gives 80.
         float textSize = Math.min(scaledWidth, scaledHeight) * 0.1f * scale;
         // larger text is drawn at the limit and scaled up afterwards
         float maxTextSize = normalizeScale ? 240 : 128;
         // E.g. scale 6 on 640 by 960 gives 384; textSize becomes 128 and screenScale 2 becomes 6,
         // while the buffer keeps the 640 by 960 size computed above.
         if (textSize > maxTextSize) {
            float correctionScale = textSize / maxTextSize;
            screenScale *= correctionScale;
            textSize = maxTextSize;
         }

         // Position is divided by the final screenScale because the buffer is scaled back up by it
         // when drawn.
         float textX = positionX / screenScale;
         float textY = positionY / screenScale;

         boolean buffered =
               (screenScale != 1 || PlatformCompat.getInstance().isHardwareAccelerated(targetCanvas));
         if (buffered) {
            if (buffer.bitmap == null || buffer.bitmap.getWidth() != scaledWidth
                  || buffer.bitmap.getHeight() != scaledHeight) {
               BitmapPool pool = BitmapPool.getInstance();

               pool.freeBitmap(buffer.bitmap);
               buffer.bitmap = pool.obtainArgbBitmap(scaledWidth, scaledHeight);
               buffer.canvas = pool.getCanvas(buffer.bitmap);
            }
            // Clears the reused buffer so glyphs from the previous draw do not remain.
            buffer.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
         } else {
            buffer.recycle();
         }

         // Rotation is applied before translation, so lines rotate about the layer position.
         matrix.setRotate(rotation);
         matrix.postTranslate(textX, textY);

         textPaint.setTextSize(textSize);

         // With the default ratio, 128 px text gets a 10.24 px stroke.
         strokePaint.setStrokeWidth(strokeRatio * textSize);

         final float rowHeightByFont = textPaint.getFontSpacing();
         final float rowHeightByText = textSize * 1.1f;
         // The smaller of font spacing and 1.1 times the size, but never below 90% of font
         // spacing: spacing 150 at size 128 gives min(140.8, 150) = 140.8, which is above 135.
         final float rowHeight = Math.max(Math.min(rowHeightByText, rowHeightByFont), rowHeightByFont * 0.9f);

         // shift left or right aligned lines by half of the widest line
         float xCorrection = 0;
         if (autoAlign) {
            float alignment = 0;
            switch (textPaint.getTextAlign()) {
               case LEFT:
                  alignment = -1;
                  break;
               case RIGHT:
                  alignment = 1;
                  break;
               default:
                  break;
            }
            if (alignment != 0) {
               float filledWidth = 0;
               for (String line : lines) {
                  textPaint.getTextBounds(line, 0, line.length(), textBounds);
                  if (textBounds.width() > filledWidth)
                     filledWidth = textBounds.width();
               }
               xCorrection = alignment * filledWidth / 2f;
            }
         }

         // First baseline puts the block's vertical centre on the layer position: three rows of
         // 140 give y = 140 - descent - 210.
         float y = rowHeight - textPaint.descent() - (rowHeight * lines.length / 2f);
         for (String line : lines) {
            Canvas canvas = buffered ? buffer.canvas : targetCanvas;
            if (line.length() != 0) {
               textPaint.getTextPath(line, 0, line.length(), xCorrection, y, textPath);
               textPath.transform(matrix);
               textPath.computeBounds(pathBounds, false);

               bounds.union(pathBounds);

               if (shadows != null) {
                  // Shadow alpha follows the text colour alpha, capped at 254.
                  int alphaFactor = textPaint.getColor() >>> 24;
                  if (alphaFactor > 254)
                     alphaFactor = 254;

                  // Shadows are drawn last to first, so the first in the list ends up on top.
                  for (int j = shadows.size() - 1; j >= 0; j--) {
                     ShadowSpec shadow = shadows.get(j);
                     int color = (shadow.color & 0xFFFFFF) | (alphaFactor << 24);
                     // Radius and offsets are fractions of the text size; the radius stays above
                     // zero because setShadowLayer with radius 0 removes the shadow layer.
                     float shadowRadius = Math.max(0.01f, textPaint.getTextSize() * shadow.radius);

                     float dx = shadow.dx * textPaint.getTextSize();
                     float dy = shadow.dy * textPaint.getTextSize();
                     shadowPaint.setShadowLayer(shadowRadius, dx, dy, color);
                     canvas.drawPath(textPath, shadowPaint);
                  }
               }

               if (strokeRatio > 0) {
                  canvas.drawPath(textPath, strokePaint);
               }
               if (mirrored != 0) {
                  Preconditions.check("Call FontMasks.init() in Application.onCreate()", false);
                  throw null;
               }
               // Shader and colour filter are cleared so the fill uses textPaint's plain colour.
               textPaint.setShader(null);
               textPaint.setColorFilter(null);
               canvas.drawPath(textPath, textPaint);
            }
            // y advances even for empty lines, so blank lines keep their row.
            y += rowHeight;
         }

         // Bounds grow by the full stroke width on each side.
         bounds.left -= strokePaint.getStrokeWidth();
         bounds.right += strokePaint.getStrokeWidth();
         bounds.top -= strokePaint.getStrokeWidth();
         bounds.bottom += strokePaint.getStrokeWidth();

         if (buffered) {
            // Bounds were measured in buffer space; the same pure scale that draws the buffer maps
            // them into target space.
            matrix.setScale(screenScale, screenScale);
            matrix.mapRect(bounds);
            targetCanvas.drawBitmap(buffer.bitmap, matrix, bitmapPaint);
         }

      } else {
         // With nothing to draw, the matrix is reset and the buffer is returned to the pool.
         matrix.reset();
         buffer.recycle();
      }
   }

   /**
    * Trims, splits on newlines and keeps at most the first six parts, each trimmed: "a\n b \nc"
    * gives a, b, c. An empty string yields one empty line, which drawContent never reaches because
    * it checks text.isEmpty().
    */
   public final void setText(String text) {
      if (text != null) {
         text = text.trim();
         this.text = text;

         String[] parts = text.split("\n");
         this.lines = new String[Math.min(parts.length, 6)];
         for (int i = 0; i < lines.length; i++) {
            lines[i] = parts[i].trim();
         }
      } else {
         this.text = null;
         this.lines = null;
      }
   }

   /**
    * Opacity 0.5 gives alpha 127, and values outside 0..1 are clamped to 0..255; shadow and bitmap
    * paints are left unchanged.
    */
   public final void updatePaints() {
      int alpha = Math.min(Math.max(0, (int) (opacity * 255)), 255);
      textPaint.setAlpha(alpha);
      strokePaint.setAlpha(alpha);
   }

}
