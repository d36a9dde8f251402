package com.zalnonex.image.layer;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base implementation of a {@link LayeredImage.Layer} that comes with
 * sensible defaults.
 */
@SuppressWarnings("deprecation")
public abstract class BaseLayer implements LayeredImage.Layer {

	public final int layerId;
	public final String name;
	public static final AtomicInteger nextId = new AtomicInteger(1);
	/**
	 * Whether this layer can be deleted by the user.
	 */
	public boolean deletable;
	public float positionX;
	public float positionY;
	public float scale = 1f;
	public float rotation;
	public float opacity = 1f;
	public boolean visible = true;
	public boolean selectable;
	
	/** Copies the state of another layer; the copy gets a new id. */
	public BaseLayer(BaseLayer other) {
		// Delegating to the name constructor gives the copy a fresh id rather than the source's
		// id.
		this(other.name);
		positionX = other.positionX;
		positionY = other.positionY;
		selectable = other.selectable;
		scale = other.scale;
		rotation = other.rotation;
		deletable = other.deletable;
		opacity = other.opacity;
		visible = other.visible;
	}
	
	/** Creates a layer with a new, non-zero id. */
	public BaseLayer(String name) {
		// A null name becomes "unnamed", so getName never returns null.
		if (name == null) {
			name = "unnamed";
		}
		this.name = name;
		int id;
		do {
			id = nextId.getAndIncrement();
		} while (id == 0);
		layerId = id;
	}
	
	/**
	 * Keeps the layer position within the image bounds, then
	 * draws the content if the layer is visible.
	 */
	@SuppressLint("WrongCall")
	@Override
	public final void drawLayer(Canvas canvas, int screenWidth, int screenHeight, boolean capture) {
		float w = getWidth();
		float h = getHeight();
		// For a screen width of 800 and a layer width of 100, positionX is kept in [-100, 700].
		// This runs on every draw, even for invisible layers, and changes the stored position.
		if (positionX < -w) {
			positionX = -w;
		} else if (positionX > screenWidth-w) {
			positionX = screenWidth-w;
		}
		if (positionY < -h) {
			positionY = -h;
		} else if (positionY > screenHeight-h) {
			positionY = screenHeight-h;
		}
		if (visible) {
			drawContent(canvas, screenWidth, screenHeight, capture);
		}
	}

	public abstract void drawContent(Canvas canvas, int screenWidth, int screenHeight, boolean capture);
	
	@Override
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public final int getId() {
		return layerId;
	}

	@Override
	public final boolean isDeletable() {
		return deletable;
	}
	
	@Override
	public final boolean isSelectable() {
		return selectable;
	}

	@Override
	public final float getScale() {
		return scale;
	}
	
	@Override
	public final void setRotation(float angle) {
		// The Java remainder keeps the sign, so the result lies in (-360, 360). For example, 450
		// becomes 90 and -450 becomes -90.
		rotation = angle % 360f;
	}

	@Override
	public final float getRotation() {
		return rotation;
	}
	
	@Override
	public final float getX() {
		return positionX;
	}

	@Override
	public final float getY() {
		return positionY;
	}

	@Override
	public final void setPosition(float x, float y) {
		positionX = x;
		positionY = y;
	}
	
	@Override
	public final boolean isVisible() {
		return visible;
	}
	
}
