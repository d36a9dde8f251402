/*
 * Plain state holder for a rotation drag; center is a fixed two-slot array that its users fill in
 * place.
 */
package com.zalnonex.image.layer;

/**
 * The transform handle's gesture: the layer centre, the handle's distance from it and its angle
 * (radians) when the drag started.
 */
public final class RotationHandle {
	public final float[] center = new float[2];
	public float radius;
	public float angle;
}
