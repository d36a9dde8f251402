package com.appspot.swisscodemonkeys.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.PagingAdapter;

/**
 * Handler for loading the next page of the photo list.
 */
public final class PhotoPageCallback implements GraphRequest.Callback {
    public final PhotoListAdapter owner;
    public final PagingAdapter.Page<FacebookPhotosActivity.PhotoInfo> result;

    public PhotoPageCallback(PhotoListAdapter owner, PagingAdapter.Page<FacebookPhotosActivity.PhotoInfo> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        // An error response aborts this page with an exception that carries the error message when
        // present.
        if (response == null || response.getError() != null) {
            FacebookRequestError error = response == null ? null : response.getError();
            throw new RuntimeException("Error while loading." +
                (error == null ? "" : " " + error.getErrorMessage()));
        }

        try {
            JSONArray data = response.getJSONObject().getJSONArray("data");

            boolean isLast = false;
            for(int i = 0; i < data.length(); i++) {
                JSONObject photo = data.getJSONObject(i);
                FacebookPhotosActivity.PhotoInfo info = new FacebookPhotosActivity.PhotoInfo();
                // A photo missing "picture" or a non-empty "images" array throws and fails the
                // whole page, unlike the album list, which skips bad entries.
                info.thumbnailUrl = photo.getString("picture");
                // The first entry of "images" is used as the full image.
                JSONArray images = photo.getJSONArray("images");
                JSONObject image = images.getJSONObject(0);
                info.imageUrl = image.getString("source");
                result.items.add(info);
            }
            JSONObject paging = response.getJSONObject().optJSONObject("paging");
            // A missing "paging" object or "next" link marks the last page. Otherwise the "after"
            // cursor goes into the owner's shared params, so the next request continues from
            // there.
            isLast = paging == null || !paging.has("next");
            result.isLast = isLast;
            if (!isLast) {
                // Remember the continuation cursor for the next page request.
                owner.params.putString("after", paging.getJSONObject("cursors").getString("after"));
            }
        } catch(JSONException thrown) {
            throw new RuntimeException("Error while parsing ", thrown);
        }
    }
}
