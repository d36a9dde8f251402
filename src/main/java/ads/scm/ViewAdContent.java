/*
 * Wraps a view made elsewhere. createView returns the same instance every time, and release, pause
 * and resume do nothing, which leaves the view's lifecycle to whoever made it.
 */
package ads.scm;

import android.view.View;

/**
 * A banner whose view is already made (by a custom-event banner).
 */
public final class ViewAdContent implements BannerView.AdContent {
  public final View view;

  public ViewAdContent(View view) {
    this.view = view;
  }

  @Override
  public View createView() {
    return view;
  }

  @Override
  public void releaseView(View view) {
  }

  @Override
  public void pauseView(View view) {
  }

  @Override
  public void resumeView(View view) {
  }
}
