package app.interstitial;

/**
 * Defers loader.start() to whatever thread runs this task.
 */
public final class ConfigStartTask implements Runnable {
	public final ConfigLoader2 loader;

	public ConfigStartTask(ConfigLoader2 loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		loader.start();
	}
}
