/*
 * Names the light tunnel effect and builds a fresh LightTunnelEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class LightTunnelDescriptor extends ImageEffects.EffectDescriptor {

	public LightTunnelDescriptor() {
		super("light tunnel");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.LightTunnelEffect(name);
	}

}
