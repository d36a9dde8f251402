/*
 * Hands its lifecycle to a ScreenHolder. onCreate builds the screen from the intent extras and the
 * saved state, resume, pause and destroy are forwarded, and back goes to the holder first. As the
 * ScreenHost it returns itself as the activity and its extras as the arguments, and reports
 * isFinishing as closed. close finishes the activity.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.interstitial.Screen;

/** The ad SDK's full-screen host of its screens (interstitial, offer wall, app popup, redirect). */
public final class AppBrainActivity extends Activity implements Screen.ScreenHost {
  public final Screen.ScreenHolder holder = new Screen.ScreenHolder();

  /** Opens the screen that the arguments name. */
  public static void start(Activity activity, Bundle args) {
    // The args become the intent extras, which getArguments later returns to the screen.
    activity.startActivity(new Intent(activity, AppBrainActivity.class).putExtras(args));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // holder.create receives the saved Bundle, which holds what onSaveInstanceState wrote.
    setContentView(Screen.wrapView(holder.create(this, savedInstanceState)));
  }

  @Override
  protected void onResume() {
    super.onResume();
    holder.resume();
  }

  @Override
  protected void onPause() {
    // The holder pauses before the framework call, the reverse of onResume, where it resumes
    // after.
    holder.pause();
    super.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The holder's start time is saved under "StartTime" next to the screen's own state.
    outState.putLong("StartTime", holder.startTime);
    if (holder.screen != null) {
      // With no screen, only the start time is saved.
      holder.screen.saveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    holder.destroy();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The holder consumes back when it returns true; otherwise the activity closes as usual.
    if (!holder.handleBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean isClosing() {
    // Never reports closing; isClosed reports whether the activity is finishing.
    return false;
  }

  @Override
  public Bundle getArguments() {
    return getIntent().getExtras();
  }

  @Override
  public boolean isClosed() {
    return isFinishing();
  }

  @Override
  public boolean isHostActive() {
    // The activity always counts as active, even while paused.
    return true;
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public void close() {
    finish();
  }
}
