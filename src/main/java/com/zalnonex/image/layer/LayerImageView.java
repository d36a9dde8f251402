package com.zalnonex.image.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.image.layer.LayeredImage.Layer;

import app.bitmap.TouchGestureHandler;

import app.core.ValueConsumer;

import app.image.ZoomImageView;

import app.overlay.DeferredAction;

import app.overlay.LayerChangeNotifier;

import app.overlay.TextLayer;

import display.DisplayUtils;

import java.util.List;

/**
 * An image view that shows a {@link LayeredImage} whose layers
 * can be selected and manipulated by the user.
 */
public class LayerImageView extends ZoomImageView 
							implements ZoomImageView.SingleTouchHandler {
	
	/** 
	 * Callback interface for a listener that will be
	 * notified whenever a new layer is selected.
	 */
	public ValueConsumer<Layer> selectionListener;
	
	/** When set, a selected text layer is outlined even without a recent touch. */
	public interface HighlightChecker {
		boolean isHighlighted(Layer selectedLayer, Layer layer);
	}
	public HighlightChecker highlightChecker;
	
	/** Listener state for a rotation gesture */
	public final class RotateGestureListener 
							extends TouchGestureHandler.DefaultGestureTarget {
		public final LayerImageView layerView = LayerImageView.this;
		public final float[] focus = new float[2];
		public boolean active;
		public float angle;
	}

	/** This gesture detector handles scaling of the currently selected layer */
	public final class ScaleListener 
							extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		public boolean active;
		public final float[] focus = new float[2];
		
		@Override
		public final boolean onScaleBegin(ScaleGestureDetector detector) {
			
			/*
			 * Remember focus field without performing memory allocations.  
			 */
			focus[0] = detector.getFocusX();
			focus[1] = detector.getFocusY();
			// Layer bounds are in image coordinates, so the screen focus is mapped before hit
			// testing. The same array is reused for the result.
			getScreenToImageMatrix().mapPoints(focus);
			
			/*
			 * Select the layer under the focus; scaling only applies if one is hit.
			 */
            active = selectLayerAt(focus[0], focus[1], null);
			return active;
		}

		@Override
		public final void onScaleEnd(ScaleGestureDetector detector) {
			active = false;
		}

		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			if (active && selectedLayer != null) {
				float deltaFactor = detector.getScaleFactor();
				float oldScale = selectedLayer.getScale();
				// The new scale is clamped to [0.1, 25]. For example, an old scale of 20 times a
				// factor of 1.5 gives 30, which is stored as 25.
				selectedLayer.setScale(Math.max(0.1f, Math.min(25f, oldScale * deltaFactor)));
				invalidate();
				return true;
			}
			// A scale that starts without a hit layer, or after the selection was cleared, stays
			// inactive for the rest of the gesture.
			active = false;
			return false;
		}
	}

	public final RectF selectedBounds = new RectF();
	public final PointF point = new PointF();
	public final Paint paint = new Paint();
	public final Bitmap closeBitmap;
	public final Bitmap transformBitmap;
	/** The image edited by this view. May be null. */
	public LayeredImage image;
	/** Currently selected layer. May be null. */
	public Layer selectedLayer;
	public final ScaleGestureDetector scaleDetector;
	public final TouchGestureHandler rotateDetector;
	/**
	 * Outline shape of the selection: 2 draws a circle around the rotation handle,
	 * any other value the bounds rectangle.
	 */
	public int shape;
	public final RotationHandle rotationHandle = new RotationHandle();
	public long lastTouchTime;
	/** The one-finger gesture: 1 drags the selected layer, 2 scales and rotates it, 0 none. */
	public int touchMode;
	public final PathEffect dashEffect;

	public LayerImageView(Context context, AttributeSet attr) {
        super(context, attr, 0);
        
        /* Initialize Paint objects */
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtils.dpToPx(1f));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		float d = 5 * DisplayUtils.density;
		PathEffect pe = new DashPathEffect(new float[] {d, d}, 0f);
		// setPathEffect returns the effect it was given, so dashEffect keeps the 5dp on / 5dp off
		// dash for later re-use.
		dashEffect = paint.setPathEffect(pe);
        
		closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.layer_close);
		transformBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.layer_transform);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		
		/*
		 * Disable quick scale (double tap and drag).
		 */
		scaleDetector.setQuickScaleEnabled(false);
		rotateDetector = new TouchGestureHandler(getContext(),  new RotateGestureListener());
		// Single-touch events are routed back to this view through the SingleTouchHandler
		// interface.
		setSingleTouchHandler(this);
		
		/*
		 * The image itself cannot be moved.
		 */
		setAllowMoving(false);
    }
	
    /**
     * Selects the topmost visible, selectable layer containing the image point (x, y)
     * and stores in offs (if not null) its position relative to that point.
     * Returns whether a layer was found.
     */
    public final boolean selectLayerAt(float x, float y, PointF offs) {
		LayeredImage img = image;
		Layer sel = null;
		if (img != null) {
	        List<Layer> layers = img.readonlyLayers;
	        // Layers are drawn in list order, so the search runs from the end to hit the topmost
	        // layer first.
	        for (int i = layers.size(); --i >= 0;) {
	        	Layer l = layers.get(i);
	        	if (l.isVisible() && l.isSelectable() && l.getBounds().contains(x, y)) {
	        		sel = l;
	        		break;
	        	}
	        }
		}
		if (sel != null && offs != null) {
			// offs is the layer position minus the touch point. For a layer at (100, 50) touched
			// at (120, 70), offs is (-20, -20); adding offs to later touch points keeps the grab
			// point under the finger.
			offs.x = sel.getX() - x;
			offs.y = sel.getY() - y;
		}
		setSelectedLayer(sel);
		return sel != null;
	}
	
	/**
	 * Gets the {@link LayeredImage} drawn by this view.
	 * @return Null or the linked image
	 */
	public LayeredImage getImage() {
		return image;
	}
	
	/**
	 * Gets the currently selected {@link Layer}.
	 */
	public Layer getSelectedLayer() {
		return selectedLayer;
	}
	
	/** Overrides {@link ZoomImageView#onDraw(Canvas)} */
	@Override
	public final void onDraw(Canvas canvas) {
		/*
		 * Let the superclass draw the image.
		 */
		super.onDraw(canvas);
		
		/*
		 * If there's no selected layer, don't draw the outline
		 */
		Layer layer = selectedLayer;
		if (layer == null) {
			return;
		}
		
		/*
		 * If the selected layer doesn't belong to the edited image,
		 * drop the selection.
		 */
		if (!image.readonlyLayers.contains(layer)) {
			setSelectedLayer(null);
			return;
		}
		
		/*
		 * Outline the selection: a solid black line under a dashed white one.
		 */
		selectedBounds.set(selectedLayer.getBounds());
		getImageToScreenMatrix().mapRect(selectedBounds);
		// The handles and outline show for 3000 ms after the last touch. setSelectedLayer resets
		// lastTouchTime to 0, which hides them until the next touch.
		boolean recentTouch = SystemClock.elapsedRealtime() - lastTouchTime < 3000;
		// Text layers stay outlined while a highlight checker is set, even after the 3000 ms
		// window.
		boolean highlighted = highlightChecker != null && selectedLayer instanceof TextLayer;
		if (recentTouch || highlighted) {
			// The black pass shows through the gaps of the white dashes, so the outline stays
			// visible on both light and dark pixels.
			paint.setColor(0xFF000000);
			paint.setPathEffect(null);
			drawOutline(canvas);
			paint.setColor(0xFFFFFFFF);
			paint.setPathEffect(dashEffect);
			drawOutline(canvas);
		}
		
		/*
		 * Only layers that can be deleted can show a delete
		 * button.
		 */
		if (selectedLayer.isDeletable() && recentTouch && shape != 2) {
			
			/*
			 * Draw the close button at the upper left corner
			 * of the selected rectangle.
			 */
			canvas.drawBitmap(closeBitmap, 
					selectedBounds.left-closeBitmap.getWidth()/2f, 
					selectedBounds.top-closeBitmap.getHeight()/2f, paint);
		}
		
		/*
		 * Draw transform button.
		 */
		if (recentTouch) {
			if (shape == 2) {
				// The button is centred on the circle at rotationHandle.angle, which Math.cos and
				// Math.sin take in radians.
				canvas.drawBitmap(transformBitmap,
						rotationHandle.center[0] + rotationHandle.radius * (float) Math.cos(rotationHandle.angle) - transformBitmap.getWidth() / 2f,
						rotationHandle.center[1] + rotationHandle.radius * (float) Math.sin(rotationHandle.angle) - transformBitmap.getHeight() / 2f,
						paint);
			} else {
				// The button is centred on the bottom-right corner of the outline.
				canvas.drawBitmap(transformBitmap, 
						selectedBounds.right - transformBitmap.getWidth() / 2f,
						selectedBounds.bottom - transformBitmap.getHeight() / 2f, paint);
			}
		}
	}
	
	/** Feeds touch events to the scale and rotation gesture detectors */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		try {
			rotateDetector.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// ignore malformed touch events
		}
		// This is set after the detectors run. A selection made during this event resets
		// lastTouchTime to 0, and this line restores it so the new selection is shown at once.
		lastTouchTime = SystemClock.elapsedRealtime();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The 3000 ms delay matches the outline window checked in onDraw.
			postDelayed(new DeferredAction(this, 0), 3000);
		}
		// Returning true keeps every event of the gesture coming to this view, whatever the
		// detectors returned.
		return true;
	}
	
	/**
	 * One-finger touches: the close icon deletes the selected layer, the transform icon scales and
	 * rotates it around its position, a touch anywhere else selects the layer there and drags it.
	 */
	@Override
	public final void onSingleTouch(int action, float x, float y) {
		Layer layer = selectedLayer;
		if (action == MotionEvent.ACTION_DOWN) {
			touchMode = 0;
			// The icons answer only while onDraw shows them.
			boolean handles = layer != null && SystemClock.elapsedRealtime() - lastTouchTime < 3000;
			float margin = DisplayUtils.dpToPx(8f);
			if (handles && layer.isDeletable() && shape != 2
					&& isTouchOnBitmap(closeBitmap, selectedBounds.left, selectedBounds.top, margin)) {
				image.layers.remove(layer);
				setSelectedLayer(null);
				LayerChangeNotifier.instance.handler.post(LayerChangeNotifier.instance.notifier);
			} else if (handles
					&& isTouchOnBitmap(transformBitmap, selectedBounds.right, selectedBounds.bottom, margin)) {
				touchMode = 2;
				startTransform(layer, x, y);
			} else if (selectLayerAt(x, y, point)) {
				touchMode = 1;
			}
		} else if (action == MotionEvent.ACTION_MOVE && layer != null && touchMode != 0) {
			if (touchMode == 1) {
				layer.setPosition(x + point.x, y + point.y);
			} else {
				transform(layer, x, y);
			}
			invalidate();
		} else if (action != MotionEvent.ACTION_MOVE) {
			touchMode = 0;
		}
	}

	/** Keeps the handle's distance per unit of scale and its angle off the layer's rotation. */
	public final void startTransform(Layer layer, float x, float y) {
		rotationHandle.center[0] = layer.getX();
		rotationHandle.center[1] = layer.getY();
		float dx = x - layer.getX();
		float dy = y - layer.getY();
		rotationHandle.radius = (float) Math.hypot(dx, dy) / layer.getScale();
		rotationHandle.angle = (float) Math.atan2(dy, dx) - (float) Math.toRadians(layer.getRotation());
	}

	/** The layer follows the handle at (x, y): its distance gives the scale, its angle the rotation. */
	public final void transform(Layer layer, float x, float y) {
		float dx = x - rotationHandle.center[0];
		float dy = y - rotationHandle.center[1];
		layer.setScale((float) Math.hypot(dx, dy) / rotationHandle.radius);
		layer.setRotation((float) Math.toDegrees(Math.atan2(dy, dx) - rotationHandle.angle));
	}

	/**
	 * Whether the last screen touch lies within the ellipse around a bitmap centered
	 * at (cx, cy), enlarged by margin on each side.
	 */
	public final boolean isTouchOnBitmap(Bitmap b, float cx, float cy, float margin) {
		float dx = getScreenTouchX() - cx;
		float dy = getScreenTouchY() - cy;
		float rx = b.getWidth() / 2f + margin;
		float ry = b.getHeight() / 2f + margin;
		// This is the standard ellipse test. A 40x20 bitmap with a margin of 10 gives radii 30 and
		// 20.
		return dy * dy / (ry * ry) + dx * dx / (rx * rx) <= 1f;
	}
	
	/**
	 * Draw the rectangle or circle outline depending on the selection shape
	 */
	public final void drawOutline(Canvas canvas) {
		if (shape == 2) {
			canvas.drawCircle(
					rotationHandle.center[0],
					rotationHandle.center[1],
					rotationHandle.radius,
					paint);
		} else {
			canvas.drawRect(selectedBounds, paint);
		}
	}
	
	/**
	 * Sets the {@link LayeredImage} drawn by this
	 * view.
	 * @param image An instance, or null to clear.
	 */
	public void setImage(LayeredImage image) {
		if (this.image != image) {
			this.image = image;
			// The selection is cleared only when the image changes, so the listener is told about
			// it once.
			setSelectedLayer(null);
		}
		// This calls the superclass directly, because this class's setDrawable always throws.
		super.setDrawable(image);
	}
	
    /** Not supported; use {@link #setImage(LayeredImage)} */
	@Override
	public void setDrawable(Drawable img) {
		throw new IllegalStateException("don't call this method, use setImage");
	}
	
	/**
	 * Selects a layer that this view should draw
	 * the selection outline around (the outline
	 * is updated automatically) and that can be
	 * moved.
	 * @param l An instance belonging to the
	 * {@link #image} field, or null to clear
	 * the current selection.
	 */
	public void setSelectedLayer(Layer l) {
		// Setting the same layer again does nothing: no listener call and no redraw.
		if (selectedLayer != l) {
			lastTouchTime = 0;
			selectedLayer = l;
			if (selectionListener != null) {
				selectionListener.accept(l);
			}
			invalidate();
		}
	}
	
	/**
	 * Sets a callback object that can be used to
	 * be notified of layer selection changes.
	 * <b>Beware:</b> The callback receives
	 * a null {@link Layer} whenever the selection
	 * is cleared, e.g. when a different image is set.
	 * @param l An implementation of the {@link ValueConsumer}
	 * interface, or null to clear the registered
	 * handler.
	 */
	public void setSelectionListener(ValueConsumer<Layer> l) {
		selectionListener = l;
	}
	
	/**
	 * Sets the checker that makes a selected {@link TextLayer}
	 * outlined even without a recent touch.
	 * @param c Specify null to outline only after touches.
	 */
	public void setHighlightChecker(HighlightChecker c) {
		highlightChecker = c;
	}
	
}
