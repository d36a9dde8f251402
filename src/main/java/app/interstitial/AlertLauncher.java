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
  public final AlertProvider providerInfo;
  public final AlertCallback listener;

  public AlertLauncher(Activity activity, AlertData alertData, AlertProvider providerInfo,
      AlertCallback listener) {
    this.activity = activity;
    this.alertData = alertData;
    this.providerInfo = providerInfo;
    this.listener = listener;
  }

  @Override
  public final void run() {
    Bundle bundle = new Bundle();
    // The alert and provider name go in the fragment arguments, which the platform restores with
    // the fragment; the callback is a plain field.
    bundle.putByteArray("Alert", alertData.toByteArray());
    bundle.putString("AlertProviderName", providerInfo.name);
    AlertFragment fragment = new AlertFragment();
    fragment.setArguments(bundle);
    fragment.callback = listener;
    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
    // Added without a container view, under a fixed tag.
    transaction.add(fragment, "appbrain.internal.AppAlertWebViewManager");
    try {
      // State loss is allowed so the alert can still be added after the activity saved its state.
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      // The alert is not shown if the activity can't take the fragment anymore.
    }
  }
}
