/*
 * Deferred action holding a target view and a payload, both cast according to kind only when the
 * task runs.
 */
package ads.core;

import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zalnonex.ads.IconAdUnit;

/**
 * Kind 0 sets the callback of an ad controller; any other kind animates a shown icon ad.
 */
public final class DispatchTask implements Runnable {
	public final int kind;
	public final Object payload;
	public final ViewGroup target;

	public DispatchTask(final int kind, final ViewGroup target, final Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				// The target and payload must match the kind, or these casts throw
				// ClassCastException at run time.
				final AdController owner = (AdController) this.target;
				final AdCallback callback = (AdCallback) this.payload;
				owner.requestFields.callback = callback;
				return;
			default:
				final IconAdUnit iconAdUnit = (IconAdUnit) this.target;
				final Animation animation = (Animation) this.payload;
				// An icon that is not shown when the task runs skips the animation, which is then
				// dropped.
				if (iconAdUnit.isShown()) {
					iconAdUnit.startAnimation(animation);
				}
		}
	}
}
