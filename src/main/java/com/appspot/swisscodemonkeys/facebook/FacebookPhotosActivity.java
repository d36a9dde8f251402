/*
 * Shows an album's photos in a three-column grid and downloads the full-size image of a tapped
 * photo into a fixed cache file. Pages of thumbnails come from a PhotoListAdapter built on the
 * "id" extra. The download runs through the static downloadTask, which outlives any single
 * activity instance. A listener is attached to it in onResume and removed in onPause. A TRUE
 * result returns the cache file's URI with RESULT_OK, and the loading overlay is shown while the
 * loader holds a task.
 */
package com.appspot.swisscodemonkeys.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.core.BackgroundTask;
import app.core.Loader;

import app.core.BaseActivity;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import app.util.IoUtils;

/**
 * Shows a list of the Facebook photos in an album.
 */
public class FacebookPhotosActivity extends BaseActivity {
    /** Runs the file download task. */
    public static final Loader<Boolean> downloadTask = new Loader<Boolean>();
    /** Cache file the selected photo is downloaded to. */
    public File cacheFile;
    /** Reference loading screen for display/hiding. */
    public View loadingView;

    // ======================================================================================
    // Basic operations.
    // ======================================================================================

    @Override
    public final void onReady() {
        setContentView(R.layout.scm_photos);

        // Fill the photo list with photos.
        View grid = findViewById(R.id.gridView);
        if (grid == null) {
            // The grid is required, so a missing view fails here with a clear message instead of
            // at the cast.
            throw new NullPointerException("View not found: 2131296454");
        }
        final GridView gridView = (GridView) grid;
        final View emptyView = findViewById(R.id.emptyView);
        loadingView = findViewById(R.id.loadingView);
        {
            // Intentionally ignoring alpha values on window background.
            TypedArray attributes = obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
            // If the theme colour cannot be read, the overlay falls back to translucent black.
            int color = 0x66000000;
            try {
                // Only the RGB part of the window background is kept and alpha is forced to 0x66
                // (102 of 255). A white background 0xFFFFFFFF becomes 0x66FFFFFF.
                color = 0x66000000 | (attributes.getColor(0, 0) & 0x00FFFFFF);
            } catch(Exception e) {
            }
            attributes.recycle();
            loadingView.setBackgroundColor(color);
        }

        // This is a Graph path such as "/me/photos" or "/<album id>/photos", set by
        // AlbumClickListener.
        String photoLocation = getIntent().getStringExtra("id");
        final PhotoListAdapter adapter = new PhotoListAdapter(this, photoLocation);
        gridView.setEmptyView(emptyView);
        // PhotoListAdapter gives each cell a minimum height of a third of the grid width, so three
        // columns make roughly square cells.
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(adapter.scrollListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This is the URL of the photo's first "images" entry, not the thumbnail.
                final String imageUrl = adapter.getItem(position).imageUrl;
                // The result is delivered to whatever listener onResume attached, not to this
                // click handler.
                downloadTask.start(0, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws IOException {
                        // Download the full image into the cache file.
                        FileOutputStream output = null;
                        InputStream input = null;
                        try {
                            input = new URL(imageUrl).openStream();
                            output = new FileOutputStream(cacheFile);
                            byte[] buffer = new byte[8192];
                            while (true) {
                                // Only the bytes actually read are written; -1 marks the end of
                                // the stream.
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                        } finally {
                            // Both streams are closed even when opening or copying throws; the
                            // IOException itself still leaves call().
                            IoUtils.closeQuietly(output);
                            IoUtils.closeQuietly(input);
                        }
                        // TRUE is the only value onResult treats as success.
                        return Boolean.TRUE;
                    }
                });
                FacebookPhotosActivity.this.updateLoadingView();
            }
        });

        // Cancel any running page load and start over with the first page.
        BackgroundTask task = adapter.loadTask;
        // The running load is flagged as cancelled and its future interrupted before the reference
        // is dropped.
        if (task != null && !task.cancelled.get()) {
            task.cancelled.set(true);
            task.future.cancel(true);
            adapter.loadTask = null;
        }
        // Paging restarts from an empty store, so loadNextPage fetches the first page.
        adapter.page = 0;
        adapter.store.items.clear();
        adapter.notifyDataSetChanged();
        adapter.loadNextPage();
        // Because downloadTask is static, a download started before the activity was recreated can
        // still be running here.
        updateLoadingView();
    }

    /**
     * The overlay's visibility follows whether the loader currently holds a task.
     */
    public final void updateLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(downloadTask.task != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(getIntent().getStringExtra("title"));

        // File system access location for the downloaded 'photo'.
        // Note that this persists between requests and might contain a
        // previously downloaded (and unused) file.
        cacheFile = new File(getExternalCacheDir(), "facebook_photo");

        // After recreation, a download started by the earlier instance is kept so its result can
        // still arrive. A fresh launch drops any leftover download.
        if (state == null) {
            // New task without prior state, no need to wait for a result.
            downloadTask.cancel();
        }
    }

    // ======================================================================================
    // Task handling.
    // ======================================================================================

    @Override
    public final void onDestroy() {
        // A destroy caused only by recreation, such as rotation, leaves the download running.
        if (isFinishing()) {
            downloadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // While paused, no listener points at this instance; onResume attaches a new one.
        downloadTask.setListener(null);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        downloadTask.setListener(new Loader.Callback<Boolean>() {
            @Override
            public final void onResult(int id, Boolean result) {
                // The cache file's URI goes back as the result data, and FacebookAlbumsActivity
                // forwards it on RESULT_OK.
                if (Boolean.TRUE.equals(result)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(cacheFile));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                // Any other result, including null, refreshes the overlay and shows an error
                // toast; the user stays on the grid.
                updateLoadingView();
                Toast.makeText(FacebookPhotosActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        });
        // On resume, the overlay matches whether a download is still in progress.
        updateLoadingView();
    }

    // ======================================================================================
    // Nested classes.
    // ======================================================================================

    /**
     * Photo grid item.
     */
    public static final class PhotoInfo {
        /** Thumbnail image URL of the photo. */
        public String thumbnailUrl;
        /** Full image URL of the photo. */
        public String imageUrl;
    }
}
