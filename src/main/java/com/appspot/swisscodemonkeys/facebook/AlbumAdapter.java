/*
 * Fills each album row with its title, its photo count and a cover image loaded through the shared
 * ImageLoader, reusing row views the list passes back. The title and count come straight from each
 * AlbumInfo item, and a null item gives an empty row.
 */
package com.appspot.swisscodemonkeys.facebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ImageLoader;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.util.Locale;

/**
 * Album adapter class, displays a list item with an image.
 */
public final class AlbumAdapter extends ArrayAdapter<FacebookAlbumsActivity.AlbumInfo> {
    public final FacebookAlbumsActivity activity;

    /**
     * The context goes to the ArrayAdapter superclass, and the activity is kept for its layout
     * inflater; FacebookAlbumsActivity passes itself as both.
     */
    public AlbumAdapter(FacebookAlbumsActivity activity, FacebookAlbumsActivity context) {
        super(context, 0);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled row already has the album layout, so it is inflated only when the list passes
        // no view.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.scm_album_item, parent, false);
        }
        TextView titleView = view.findViewById(R.id.album_name);
        TextView countView = view.findViewById(R.id.count);
        ImageView iconView = view.findViewById(R.id.albumIcon);

        FacebookAlbumsActivity.AlbumInfo info = getItem(position);
        String albumName = info == null ? null : info.title;
        // A count of zero shows no number at all, not "0"; a count of 12 shows "12" in the default
        // locale's digits.
        String countText = info == null || info.count == 0 ? null :
            String.format(Locale.getDefault(), "%d", info.count);
        titleView.setText(albumName);
        countView.setText(countText);

        // Cached loading of the album cover image.
        iconView.setImageDrawable(null);
        ImageLoader loader = ImageLoader.getInstance();
        final String icon = info == null ? null : info.coverUrl;
        // The cover image is cleared first, so a recycled row never shows the previous album's
        // cover while the new one loads.
        synchronized(loader) {
            loader.requestImage(iconView, icon, 0, false, null);
        }

        return view;
    }
}
