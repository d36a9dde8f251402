/*
 * When run, packs an alert and its provider name into the arguments of a new alert fragment, hands
 * the fragment the callback, and adds the fragment to the activity's fragment manager.
 */
package app.interstitial;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.interstitial.AppAlertWebViewManager.AlertCallback;
import app.interstitial.AppAlertWebViewManager.AlertFragment;
import app.interstitial.AppAlertWebViewManager.AlertProvider;
import proto.AlertData;

/**
 * Adds the fragment that shows an app alert to an activity.
 */
public final class AlertLauncher implements Runnable {
  public final Activity activity;
  public final AlertData alertData;
  public final AlertProvider provider;
  public final AlertCallback callback;

  public AlertLauncher(Activity activity, AlertData alertData, AlertProvider provider,
      AlertCallback callback) {
    this.activity = activity;
    this.alertData = alertData;
    this.provider = provider;
    this.callback = callback;
  }

  @Override
  public final void run() {
    Bundle bundle = new Bundle();
    // The alert is stored as its serialized bytes under "Alert", next to the provider's name.
    bundle.putByteArray("Alert", alertData.toByteArray());
    bundle.putString("AlertProviderName", provider.name);
    AlertFragment fragment = new AlertFragment();
    fragment.setArguments(bundle);
    // The callback is set as a field rather than placed in the bundle, so only this fragment
    // instance holds it.
    fragment.callback = callback;
    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
    transaction.add(fragment, "appbrain.internal.AppAlertWebViewManager");
    try {
      // Allowing state loss lets the add go through even after the activity has saved its state.
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      // The alert is not shown if the activity can't take the fragment anymore.
    }
  }
}
