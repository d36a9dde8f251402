/*
 * Runnable that either redraws a layer view or resets and reloads a banner, depending on the kind
 * given at construction.
 */
package app.overlay;

import android.view.View;

import com.zalnonex.image.layer.LayerImageView;

import ads.scm.BannerView;

public final class DeferredAction implements Runnable {

   public final int kind;

   public final View target;

   public DeferredAction(View target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   // kind 0 redraws the layer view, any other kind reloads the banner
   @Override
   public final void run() {
      switch (kind) {
         case 0:
            ((LayerImageView) target).invalidate();
            break;
         default:
            BannerView banner = (BannerView) target;
            // Drops the pending refresh, the load state and the current ad view before refresh, so
            // the reload starts from an empty banner.
            banner.removeCallbacks(banner.refreshRunnable);
            banner.loadTask = null;
            banner.settings = null;
            if (banner.adContent != null) {
               banner.adContent.releaseView(banner.getChildAt(0));
               banner.adContent = null;
               banner.removeAllViews();
            }

            banner.refresh();
      }
   }

}
