package com.appspot.swisscodemonkeys.facebook;

import android.app.Activity;
import android.os.Bundle;

import b3.z_2;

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
    static final int initialPage = 27;

    /**
     * Holds a request path such as "/me/photos" or "/123/photos", not a user id.
     */
    public final String userId;
    public final Bundle params;

    public PhotoListAdapter(Activity activity, String userId) {
        super(activity, new ItemStore<>());
        this.userId = userId;
        params = new Bundle();
        params.putString("limit", Integer.toString(initialPage));
        // Only the tagged-photos path gets type=tagged; album paths are requested unfiltered.
        if (userId.equals("/me/photos")) {
            params.putString("type", "tagged");
        }

        // Uses the same loading layout as the album list screen.
        loadingLayout = R.layout.scm_fb_loading;
    }

    /**
     * Loads the next page of the photo list, waiting for the response.
     */
    @Override
    public final PagingAdapter.Page loadPage() {
        PagingAdapter.Page result = new PagingAdapter.Page<>();
        z_2 request = z_2.m(b3.a_2.e(),
            userId, new PhotoPageCallback(this, result));

        // Reuses the parameters, including the cursor of the previous page.
        params.putString("fields", "id,picture,images");
        request.e = params;
        request.h = "v2.4";
        request.d();
        return result;
    }
}
