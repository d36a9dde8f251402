/*
 * Adapter that links ad event listener callbacks to the owning ad controller.
 */
package ads.core;

import app.interstitial.AdEvents;

public final class ListenerAdapter implements AdEvents.Listener {
	public final AdController owner;

	public ListenerAdapter(final AdController owner) {
		this.owner = owner;
	}
}
