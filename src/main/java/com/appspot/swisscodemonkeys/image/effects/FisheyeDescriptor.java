/*
 * Names the fisheye effect and builds a fresh FisheyeEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class FisheyeDescriptor extends ImageEffects.EffectDescriptor {

	public FisheyeDescriptor() {
		super("fisheye");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.FisheyeEffect(name);
	}

}
