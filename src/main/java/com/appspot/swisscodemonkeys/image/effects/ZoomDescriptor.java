/*
 * Names the zoom effect and builds a fresh ZoomEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class ZoomDescriptor extends ImageEffects.EffectDescriptor {

	public ZoomDescriptor() {
		super("zoom");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.ZoomEffect(name);
	}

}
