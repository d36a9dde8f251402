/*
 * Receives a thumbnail loaded for a history row and applies it only if the row's holder still
 * shows the position that the load was started for.
 */
package com.zalnonex.photofx;

import android.graphics.Bitmap;

import app.core.ValueConsumer;

public final class ThumbnailCallback implements ValueConsumer<Bitmap> {
  public final HistoryActivity.FileAdapter.ViewHolder holder;
  public final int position;

  public ThumbnailCallback(HistoryActivity.FileAdapter.ViewHolder holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  // Ignores results for rows that were recycled meanwhile.
  @Override
  public final void accept(Bitmap bitmap) {
    if (holder.position == position) {
      holder.imageView.setImageBitmap(bitmap);
    }
  }
}
