/*
 * Stores a format index on the owner's request fields, replacing values outside 0 to 13 with 0;
 * e.g. 14 or -1 becomes 0, while 7 stays 7.
 */
package ads.core;

import app.interstitial.AdRequestInfo;

public final class SetAdFormatTask implements Runnable {
	public final AdController owner;
	public final int value;

	public SetAdFormatTask(final AdController owner, final int value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		final AdRequestInfo.RequestFields requestFields = this.owner.requestFields;
		requestFields.formatIndex = this.value < 0 || this.value >= 14 ? 0 : this.value;
	}
}
