package com.appspot.swisscodemonkeys.facebook;

import android.app.Activity;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.ImageLoader;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import com.appspot.swisscodemonkeys.effectsfree.R;

import paging.ItemStore;
import paging.PagingAdapter;

/**
 * Specialized cursor paging adapter to handle one page of Facebook photos
 * and load further pages as needed while scrolling down. This requires the
 * Facebook SDK to do all the heavy/lifting work of the network access.
 */
public final class PhotoListAdapter extends PagingAdapter<FacebookPhotosActivity.PhotoInfo> {
    /**
     * Number of photos requested per page.
     */
    static final int PAGE_SIZE = 27;

    /**
     * A request path such as "/me/photos" or "/123/photos".
     */
    public final String path;
    public final Bundle params;

    public PhotoListAdapter(Activity activity, String path) {
        super(activity, new ItemStore<>());
        this.path = path;
        params = new Bundle();
        params.putString("limit", Integer.toString(PAGE_SIZE));
        // Only the tagged-photos path gets type=tagged; album paths are requested unfiltered.
        if (path.equals("/me/photos")) {
            params.putString("type", "tagged");
        }

        // Uses the same loading layout as the album list screen.
        loadingLayout = R.layout.scm_fb_loading;
    }

    /**
     * Loads the next page of the photo list, waiting for the response.
     */
    @Override
    public final PagingAdapter.Page<FacebookPhotosActivity.PhotoInfo> loadPage() {
        PagingAdapter.Page<FacebookPhotosActivity.PhotoInfo> result = new PagingAdapter.Page<>();
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
            path, new PhotoPageCallback(this, result));

        // Reuses the parameters, including the cursor of the previous page.
        params.putString("fields", "id,picture,images");
        request.setParameters(params);
        request.setVersion("v2.4");
        request.executeAndWait();
        return result;
    }

    /** A square cell with the photo's thumbnail. */
    @Override
    public final View getItemView(int position, View view, ViewGroup parent) {
        if (!(view instanceof ImageView)) {
            view = new ImageView(activity);
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setMinimumHeight(parent.getWidth() / 3);
        }
        ImageView imageView = (ImageView) view;
        imageView.setImageDrawable(null);
        ImageLoader.getInstance().requestImage(imageView, getItem(position).thumbnailUrl, 0, false, null);
        return imageView;
    }
}
