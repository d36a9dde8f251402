/*
 * Writes the given pair of state values onto the owner's request fields as first and second state
 * when run; null values are stored as they are.
 */
package ads.core;

import app.interstitial.AdRequestInfo;

public final class SetStatesTask implements Runnable {
	public final AdController.StateValue first;
	public final AdController owner;
	public final AdController.StateValue second;

	public SetStatesTask(final AdController owner, final AdController.StateValue first, final AdController.StateValue second) {
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		final AdRequestInfo.RequestFields requestFields = this.owner.requestFields;
		requestFields.firstState = this.first;
		requestFields.secondState = this.second;
	}
}
