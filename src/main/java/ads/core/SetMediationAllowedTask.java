/*
 * A Runnable that carries a flag captured at construction and writes it onto an AdController's
 * mediationAllowed when run.
 */
package ads.core;

public final class SetMediationAllowedTask implements Runnable {
	public final boolean enabled;
	public final AdController owner;

	public SetMediationAllowedTask(final AdController owner, final boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}

	@Override
	public final void run() {
		// Writes the flag on the owner itself, not on its request fields.
		this.owner.mediationAllowed = this.enabled;
	}
}
