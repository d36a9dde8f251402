/*
 * Loads one banner in the background for a BannerView. doInBackground asks the provider for
 * content at the view's configured size. onPostExecute, back on the main thread, adds the created
 * view to the owner only if this task is still the owner's current loadTask, then schedules the
 * owner's refreshRunnable.
 */
package ads.scm;

import android.view.View;
import android.view.ViewGroup;

import app.core.BackgroundTask;
import app.core.Preconditions;

public final class BannerLoadTask extends BackgroundTask<Void, Void, BannerView.AdContent> {
  public final BannerView owner;
  public final BannerProvider provider;
  public final BannerProvider.AdSize size;

  public BannerLoadTask(BannerView owner, BannerProvider provider, BannerProvider.AdSize size) {
    this.owner = owner;
    this.provider = provider;
    this.size = size;
  }

  @Override
  public final BannerView.AdContent doInBackground(Void... params) {
    return provider.createBanner(owner.getContext(), size, null);
  }

  @Override
  public final void onPostExecute(BannerView.AdContent result) {
    // refresh clears or replaces owner.loadTask when the view is detached or hidden, so a result
    // from a superseded task is dropped here.
    if (this != owner.loadTask) {
      return;
    }
    // Clearing the slot lets the next refresh start a new task.
    owner.loadTask = null;
    View adView = null;
    if (result != null) {
      try {
        adView = result.createView();
      } catch (Exception e) {
        Preconditions.logError("Exception in creating ad.", e);
      }
    }
    if (adView != null) {
      owner.adContent = result;
      owner.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    }
    // Scheduled after settings.refreshMillis whether or not a view was added.
    owner.postDelayed(owner.refreshRunnable, owner.settings.refreshMillis);
  }
}
