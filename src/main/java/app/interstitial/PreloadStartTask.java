/*
 * Wraps an OfferWallPreloader so that its start can be handed on anywhere a Runnable is taken.
 */
package app.interstitial;

/**
 * Defers loader.start() to whatever thread runs this task.
 */
public final class PreloadStartTask implements Runnable {
	public final OfferWallPreloader loader;

	public PreloadStartTask(OfferWallPreloader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		loader.start();
	}
}
