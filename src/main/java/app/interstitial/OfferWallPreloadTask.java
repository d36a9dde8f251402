/*
 * Runnable that builds an "ow" offer request from defaults, encodes it, stores a new
 * OfferWallPreloader on the given InterstitialScreen.Holder and starts it. The holder must exist
 * before run, and each run replaces the holder's previous loader.
 */
package app.interstitial;

import proto.OfferRequest;

public final class OfferWallPreloadTask implements Runnable {
	public final InterstitialScreen.Holder holder;

	public OfferWallPreloadTask(InterstitialScreen.Holder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		// Builds the request params with the "ow" tag from defaults and encodes them for the
		// loader.
		String encoded = OfferwallScreen.encodeParams(
				new BuilderFieldSetter().build(OfferRequest.DEFAULT_INSTANCE, "ow"));
		// Stored on the holder before start() so the holder already refers to the running loader.
		holder.loader = new OfferWallPreloader(encoded);
		holder.loader.start();
	}
}
