package com.appspot.swisscodemonkeys.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import app.core.Preconditions;
import app.core.UiUtils;

import app.core.BaseActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import com.appspot.swisscodemonkeys.effectsfree.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of the current user's Facebook photo albums.
 * For this an internet connection and a valid Facebook session is required.
 * Also includes a "Photos of you" album, which is the list of photos in which
 * this user is tagged.
 */
public class FacebookAlbumsActivity extends BaseActivity {
    /**
     * Shared with AlbumClickListener, which starts the photo list with it, and matched in
     * onActivityResult. Taking it from a sequence keeps it apart from other request codes handed
     * out the same way.
     */
    public static final int requestCode = UiUtils.nextSequence();

    /**
     * Album list item.
     */
    public static final class AlbumInfo {
        /**
         * Zero for the "Photos of You" entry and for albums without a "count" field.
         */
        public int count;
        public String title;
        /** Photo request path. */
        public String path;
        /** Album cover image URL. */
        public String coverUrl;
    }

    /**
     * Requests the album list and displays it once it arrives.
     */
    @Override
    public final void onReady() {
        // Show the loading screen while the album list is requested.
        setContentView(R.layout.scm_fb_loading);

        // Create and submit the request, once that returns, assemble the view.
        final Bundle params = new Bundle();
        // The nested cover_photo{...} selection returns the cover's own fields inline, so the
        // cover picture URL arrives with the album list in one response.
        params.putString("fields", "id,name,count,cover_photo{id,link,picture},type");
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/albums", new GraphRequest.Callback() {
            @Override
            public final void onCompleted(GraphResponse response) {
                // A null response and a non-null response error both take the error path. A toast is
                // shown and the activity finishes, so the user is not left on the loading layout.
                if (response == null || response.getError() != null) {
                    FacebookRequestError error = response == null ? null : response.getError();

                    String message = "There was an error loading your photos.";
                    // The error text is appended only when present; otherwise the generic message is
                    // shown alone.
                    if (error != null && error.getErrorMessage() != null) {
                        message += " " + error.getErrorMessage();
                    }
                    Toast.makeText(FacebookAlbumsActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                FacebookAlbumsActivity.this.showAlbums(response.getRawResponse());
            }
        });

        request.setParameters(params);
        request.setVersion("v2.4");
        request.executeAsync();
    }

    /**
     * Displays the list of available albums.
     */
    private void showAlbums(String rawResponse) {
        // Build the album view list, start with an initial item for tagged photos.
        AlbumAdapter adapter = new AlbumAdapter(this, this);
        {
            // Added first, so it is always at position 0, even when the JSON cannot be parsed at
            // all. PhotoListAdapter checks the "/me/photos" path to add type=tagged. The count
            // stays 0, so no count text is shown.
            AlbumInfo info = new AlbumInfo();
            info.title = "Photos of You";
            info.path = "/me/photos";
            adapter.add(info);
        }

        // Populate the adapter with the obtained data. Albums that cannot be
        // parsed are skipped; only the last parse error is logged.
        JSONException error = null;
        try {
            JSONObject json = new JSONObject(rawResponse);
            JSONArray array = json.getJSONArray("data");

            for(int i = 0; i < array.length(); i++) {
                try {
                    JSONObject album = array.getJSONObject(i);
                    AlbumInfo info = new AlbumInfo();
                    info.title = album.getString("name");
                    // For example, id "123" gives "/123/photos", which is passed to
                    // FacebookPhotosActivity as the "id" extra.
                    info.path = "/" + album.getString("id") + "/photos";
                    info.count = album.has("count") ? album.getInt("count") : 0;
                    if (album.has("cover_photo")) {
                        final JSONObject cover = album.getJSONObject("cover_photo");
                        if (cover.has("picture")) {
                            info.coverUrl = cover.getString("picture");
                        }
                    }
                    // Albums whose count is 0 or missing are left out of the list.
                    if (info.count > 0) {
                        adapter.add(info);
                    }
                } catch(JSONException thrown) {
                    // A bad entry skips only that album. A failure on the outer object or on
                    // "data" leaves just the tagged-photos entry.
                    error = thrown;
                }
            }
        } catch(JSONException thrown) {
            error = thrown;
        }
        if (error != null) {
            Preconditions.logWarning("showAlbums", error);
        }

        // Replace the loading screen with the album list.
        ListView view = new ListView(this);
        view.setDivider(null);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AlbumClickListener(this, adapter));
        setContentView(view);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // RESULT_OK passes the photo intent (its data is the cache file Uri) on to this activity's
        // caller and finishes. RESULT_FIRST_USER finishes without a result. Any other code, such
        // as RESULT_CANCELED, keeps the album list open.
        if (requestCode == FacebookAlbumsActivity.requestCode) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                    // Pass on the result to the caller on success.
                    setResult(Activity.RESULT_OK, intent);
                    // fall through

                case Activity.RESULT_FIRST_USER:
                    finish();
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(R.string.facebook_albums);
    }
}
