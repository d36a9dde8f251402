/*
 * Shows an ad screen inside a translucent, title-less dialog fragment that acts as the screen's
 * host. A ScreenHolder owns the screen: the fragment builds its view through the holder, forwards
 * pause, resume, destroy and back presses to it, saves its start time and state, and stops it in
 * onStop. On a configuration change the existing screen view is rewrapped into the dialog rather
 * than rebuilt.
 */
package app.interstitial;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.UiUtils;

import com.appbrain.AppBrainActivity;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class AdDialogFragment extends DialogFragment implements Screen.ScreenHost {
  public final Screen.ScreenHolder holder;

  public AdDialogFragment() {
    holder = new Screen.ScreenHolder();
  }

  @Override
  public boolean isHostActive() {
    return false;
  }

  @Override
  public boolean isClosing() {
    // When the hosting activity is gone, the ad is reopened as a standalone activity with the same
    // arguments, and true reports that this host is closing.
    if (UiUtils.isActivityGone(getActivity())) {
      AppBrainActivity.start(getActivity(), getArguments());
      return true;
    }
    return false;
  }

  @Override
  public void close() {
    // Unlike a plain dismiss, this does not throw if the fragment's state has already been saved.
    dismissAllowingStateLoss();
  }

  @Override
  public boolean isClosed() {
    return !isAdded();
  }

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog d = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
      @Override
      public void onBackPressed() {
        // The holder gets the back press first; the dialog only closes when the holder does not
        // consume it.
        if (!holder.handleBackPressed()) {
          super.onBackPressed();
        }
      }
    };
    ViewUtils.styleDialog(d);
    return d;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return Screen.wrapView(
        holder.createScreenView(this, savedInstanceState));
  }

  @Override
  public void onPause() {
    // The screen pauses before the fragment and resumes after it, so it only runs while the
    // fragment is resumed.
    holder.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    holder.resume();
  }

  @Override
  public void onDestroy() {
    holder.destroy();
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Dialog d = getDialog();
    Screen screen = holder.screen;
    View screenView = screen == null ? null : screen.getView();
    if (d != null && screenView != null) {
      d.setContentView(Screen.wrapView(screenView));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putLong("StartTime", holder.startTime);
    Screen screen = holder.screen;
    if (screen != null) {
      screen.saveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    Screen screen = holder.screen;
    if (screen != null) {
      Screen.stop(screen);
    }
    super.onStop();
  }
}
