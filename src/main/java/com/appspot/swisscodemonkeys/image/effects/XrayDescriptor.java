/*
 * Names the xray effect and builds a fresh XrayEffect with that name per call.
 */
package com.appspot.swisscodemonkeys.image.effects;

public final class XrayDescriptor extends ImageEffects.EffectDescriptor {

	public XrayDescriptor() {
		super("xray");
	}

	public final ImageEffects.Effect createEffect() {
		return new ImageEffects.XrayEffect(name);
	}

}
