/*
 * Turns a tap on an album row into a launch of FacebookPhotosActivity for that album, so the
 * chosen photo can come back as a result.
 */
package com.appspot.swisscodemonkeys.facebook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemClickListener, which starts the photo list activity for the
 * clicked album.
 */
public final class AlbumClickListener implements AdapterView.OnItemClickListener {
    public final FacebookAlbumsActivity activity;
    public final AlbumAdapter adapter;

    public AlbumClickListener(FacebookAlbumsActivity activity, AlbumAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Invoke the photo list activity for the selected album.
        FacebookAlbumsActivity.AlbumInfo album = adapter.getItem(position);
        Intent photoListIntent = new Intent(activity, FacebookPhotosActivity.class);
        // FacebookPhotosActivity reads "id" as the Graph path for its photo requests and "title"
        // as its window title.
        photoListIntent.putExtra("id", album.path);
        photoListIntent.putExtra("title", album.title);
        // FacebookAlbumsActivity's onActivityResult only handles results that carry this request
        // code.
        activity.startActivityForResult(photoListIntent, FacebookAlbumsActivity.requestCode);
    }
}
