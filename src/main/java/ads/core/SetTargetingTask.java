/*
 * Turns targeting on in the owner's request fields and stores a label cut to at most 20
 * characters.
 */
package ads.core;


import app.interstitial.AdRequestInfo;

public final class SetTargetingTask implements Runnable {
	public final AdController owner;
	public final boolean enabled;
	public final String label;

	public SetTargetingTask(final AdController owner, final String label) {
		this.owner = owner;
		this.enabled = true;
		this.label = label;
	}

	@Override
	public final void run() {
		final AdRequestInfo.RequestFields requestFields = owner.requestFields;
		String trimmed;
		// A null label passes through as null; e.g. a 25-character label keeps only its first 20.
		if (label != null && label.length() > 20) {
			trimmed = label.substring(0, 20);
		} else {
			trimmed = label;
		}
		requestFields.enabled = enabled;
		requestFields.label = trimmed;
	}
}
