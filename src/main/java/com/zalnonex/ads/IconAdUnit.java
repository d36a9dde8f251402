/*
 * A layout that shows one promoted app icon, centered, taken from the shared IconAdLoader for the
 * "iconad" campaign. It hides itself for the flavor "amzn", or when no uninstalled app is left to
 * promote. Otherwise it requests the icon image, posts a wiggle animation to start after five
 * seconds, and sends clicks to an IconClickListener for the item. In the layout editor it shows
 * the default app icon instead of querying the loader.
 */
package com.zalnonex.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appspot.swisscodemonkeys.effectsfree.R;

import ads.core.DispatchTask;

import app.ads.IconAnimationListener;
import app.ads.IconClickListener;
import app.ads.IconImageConsumer;

import app.core.AppProperties;
import app.core.ImageLoader;
import app.core.UiUtils;

import display.DisplayUtils;

import java.util.Iterator;

public class IconAdUnit extends RelativeLayout {

	public IconAdUnit(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!("amzn".equals(AppProperties.getInstance().flavor))) {
			IconAdLoader.AdItem item = null;

			if (isInEditMode()) {
				item = new IconAdLoader.AdItem();

			} else {

				IconAdLoader loader;
				// Locking on the class means concurrent inflations create at most one loader, and
				// with it only one config load and update check.
				synchronized (IconAdLoader.class) {
					if (IconAdLoader.instance == null) {
						IconAdLoader.instance = new IconAdLoader();
					}
					loader = IconAdLoader.instance;
				}

				Context ctx = getContext();
				String campaign = "iconad";
				Iterator iterator = loader.pickAds(ctx, campaign, 1, null).iterator();

				// Only the first returned item is used. An empty list leaves item null, and the
				// view is then hidden with nothing added.
				while (iterator.hasNext()) {
					IconAdLoader.AdItem next = (IconAdLoader.AdItem) iterator.next();
					item = next;
					break;
				}

				if (item == null) {
					setVisibility(View.GONE);
				}
			}

			if (item != null) {

				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle_icon_anim);
				animation.setAnimationListener(new IconAnimationListener(this, animation));

				UiUtils.postToMainDelayed(new DispatchTask(1, this, animation), 5000L);

				TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.IconAdUnit);
				// The iconSize attribute sets both sides of the square icon, and defaults to 48dp
				// converted to pixels.
				int defaultSize = array.getDimensionPixelSize(R.styleable.IconAdUnit_iconSize, DisplayUtils.dpToPx(48.0F));
				array.recycle();

				ImageView imageView = new ImageView(getContext());

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultSize, defaultSize);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				if (isInEditMode()) {
					imageView.setImageResource(android.R.drawable.sym_def_app_icon);
				} else {
					String imageUrl = item.imageUrl;
					ImageLoader imageLoader = ImageLoader.getInstance();
					IconImageConsumer listener = new IconImageConsumer(this, imageUrl);

					synchronized (imageLoader) {
						imageLoader.requestImage(imageView, imageUrl, 0, false, listener);
					}
				}

				setOnClickListener(new IconClickListener(item));
				addView(imageView, params);
			}
		} else {
			setVisibility(View.GONE);
		}
	}
}
