/*
 * Loads bitmaps by URL into ImageViews and callbacks, sharing one soft-reference memory cache and
 * one download per URL. requestImage runs on the UI thread. It serves cache hits at once;
 * otherwise it queues the view and callback under the URL, and only the first request starts a
 * download. deliverResult takes the outcome, fills each waiting view that still maps to that URL,
 * and runs the callbacks. Failures are cached as nullBitmap, so repeated requests fail without
 * downloading. viewUrls keeps each view's latest URL so that reused views do not receive stale
 * images.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cmn.Downloader;
import cmn.ImageDownloadCallback;

import display.DisplayUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public final class ImageLoader {

  public static ImageLoader instance;
  /**
   * Transparent starting layer for fade-ins, created on first use.
   */
  public ColorDrawable placeholder;
  /**
   * 0 means not yet computed; it is set on the first successful delivery.
   */
  public int maxCachedPixels;

  /**
   * A URL present here has a download in flight; the list may be empty when only callbacks wait.
   */
  public final HashMap<String, List<ImageView>> waitingViews = new HashMap<>();
  public final HashMap<String, List<ValueConsumer<Bitmap>>> waitingCallbacks = new HashMap<>();
  /**
   * Weak keys, so the map does not keep detached views alive.
   */
  public final WeakHashMap<View, String> viewUrls = new WeakHashMap<>();

  /**
   * Failure marker, compared by identity, never shown.
   */
  public final Bitmap nullBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
  public LruCacheHolder<String, Bitmap> memoryCache = new LruCacheHolder<>();
  public final Downloader downloader = new Downloader();

  public static void deliverResult(ImageLoader imageLoader, Bitmap bitmap,
      String url, boolean remove, boolean fade) {
    synchronized (imageLoader) {
      if (bitmap == null) {
        // Remember the failure so that the url is not requested again.
        LruCacheHolder<String, Bitmap> cache = imageLoader.memoryCache;
        Bitmap nullBitmap = imageLoader.nullBitmap;
        if (nullBitmap == null) {
          cache.map.put(url, null);
        } else {
          cache.map.put(url, new SoftReference<>(nullBitmap));
        }
        List<ImageView> viewList = imageLoader.waitingViews.get(url);
        if (viewList != null) {
          for (ImageView view : viewList) {
            // Check the url, as the view might be reused.
            if (view != null && url.equals(imageLoader.viewUrls.get(view))) {
              // On failure the view is hidden only when the caller asked for that.
              if (remove) {
                view.setVisibility(View.GONE);
              }
              // Dropping the mapping means no later delivery for this URL touches the view.
              imageLoader.viewUrls.remove(view);
            }
          }
        }
        
        List<ValueConsumer<Bitmap>> callbacks = imageLoader.waitingCallbacks.get(url);
        if (callbacks != null) {
          for (ValueConsumer<Bitmap> callback : callbacks) {
            // Each callback is guarded, so one that throws does not stop the rest.
            try {
              callback.accept(null);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        imageLoader.waitingViews.remove(url);
      } else {
        if (imageLoader.maxCachedPixels == 0) {
          // At density 2 this is 320 × 320 = 102400 pixels; larger bitmaps are still delivered but
          // are not cached.
          imageLoader.maxCachedPixels = DisplayUtils.dpToPx(160) * DisplayUtils.dpToPx(160);
        }
        if (bitmap.getWidth() * bitmap.getHeight() <= imageLoader.maxCachedPixels) {
          imageLoader.memoryCache.map.put(url, new SoftReference<>(bitmap));
        }
        List<ImageView> viewList = imageLoader.waitingViews.get(url);
        if (viewList != null) {
          for (ImageView view : viewList) {
            // Check the url, as the view might be reused.
            if (view != null && url.equals(imageLoader.viewUrls.get(view))) {
              imageLoader.viewUrls.remove(view);
              view.setVisibility(View.VISIBLE);
              if (fade) {
                if (imageLoader.placeholder == null) {
                  imageLoader.placeholder = new ColorDrawable(Color.TRANSPARENT);
                }
                TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                    imageLoader.placeholder, new BitmapDrawable(view.getResources(), bitmap)});
                view.setImageDrawable(drawable);
                // Fades from transparent to the bitmap over 200 ms.
                drawable.startTransition(200);
              } else {
                view.setImageBitmap(bitmap);
              }
            }
          }
        }

        List<ValueConsumer<Bitmap>> callbacks = imageLoader.waitingCallbacks.get(url);
        if (callbacks != null) {
          for (ValueConsumer<Bitmap> callback : callbacks) {
            try {
              callback.accept(bitmap);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        imageLoader.waitingViews.remove(url);
      }
      // Cleared on both paths; removing waitingViews above ends the in-flight state, so a later
      // miss downloads again.
      imageLoader.waitingCallbacks.remove(url);
    }
  }

  public static synchronized ImageLoader getInstance() {
    if (instance == null) {
      instance = new ImageLoader();
    }
    return instance;
  }

  public final synchronized void requestImage(ImageView view, String url,
      int placeholder, final boolean hideOnError,
      ValueConsumer<Bitmap> callback) {
    // Views and the shared maps are touched only from the UI thread.
    if (!UiUtils.isOnMainThread()) {
      throw new IllegalStateException("Call imagedownloader on the UI thread only.");
    }
    if (placeholder != 0 && view != null) {
      // Load placeholder
      view.setImageResource(placeholder);
      view.setVisibility(View.VISIBLE);
    }
    if (view != null) {
      viewUrls.put(view, url);
    }
    // For a null or empty URL the callback gets null at once and the view keeps its placeholder.
    if (TextUtils.isEmpty(url)) {
      if (callback != null) {
        callback.accept(null);
      }
      return;
    }
    LruCacheHolder<String, Bitmap> cache = memoryCache;
    SoftReference<?> reference = cache.map.get(url);
    Object cached;
    if (reference == null) {
      cached = null;
    } else {
      cached = reference.get();
      // A cleared soft reference is removed so the URL is treated as a plain miss.
      if (cached == null) {
        cache.map.remove(url);
      }
    }
    Bitmap cachedBitmap = (Bitmap) cached;
    if (cachedBitmap != null) {
      // Identity check against the failure marker from deliverResult.
      if (cachedBitmap != nullBitmap) {
        if (view != null) {
          view.setVisibility(View.VISIBLE);
          view.setImageBitmap(cachedBitmap);
        }
        if (callback != null) {
          callback.accept(cachedBitmap);
        }
      } else {
        if (hideOnError && view != null) {
          view.setVisibility(View.GONE);
        }
        if (callback != null) {
          callback.accept(null);
        }
      }
      // The request was answered at once, so nothing is pending for this view.
      if (view != null) {
        viewUrls.remove(view);
      }
      return;
    }
    // The callback is queued even when a download is already in flight, so it shares that result.
    if (callback != null) {
      List<ValueConsumer<Bitmap>> callbacks = waitingCallbacks.get(url);
      if (callbacks == null) {
        callbacks = new ArrayList<>();
        waitingCallbacks.put(url, callbacks);
      }
      callbacks.add(callback);
    }
    List<ImageView> existing = waitingViews.get(url);
    // Another request is already downloading this URL; join its waiting list and do not download
    // again.
    if (existing != null) {
      if (view != null) {
        existing.add(view);
      }
      return;
    }
    List<ImageView> result = new ArrayList<>();
    if (view != null) {
      result.add(view);
    }
    waitingViews.put(url, result);

    // Only the first request for a URL reaches this download.
    downloader.download(url, new ImageDownloadCallback(this, url, hideOnError));
  }

  public final synchronized void showImage(ImageView view, String url) {
    // No placeholder and no callback; the view is hidden if the load fails.
    requestImage(view, url, 0, true, null);
  }

}
