/*
 * Logs which fonts an image uses when it is saved or shared, overriding the controller's
 * trackFonts hook. For each text layer it sends one font-family event and one font-category event;
 * other layers are skipped, so an image with no text layers logs nothing.
 */
package com.zalnonex.photofx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnonex.image.layer.LayeredImage;

import app.editor.EditorController;

import app.overlay.TextLayer;

import fontproto.FontSpec;

import analytics.Analytics;

public final class FontStatsTracker extends EditorController {
  public FontStatsTracker(AppCompatActivity activity, Bundle savedInstanceState, String appLink, String storageDir) {
    super(activity, savedInstanceState, appLink, storageDir);
  }

  @Override
  public final void trackFonts(LayeredImage image, boolean share) {
    // share true logs "send", false logs "save".
    String action = share ? "send" : "save";
    for (LayeredImage.Layer layer : image.readonlyLayers) {
      if (layer instanceof TextLayer) {
        FontSpec spec = ((TextLayer) layer).fontData;

        // A missing spec or name logs an empty family; a missing spec also logs an empty category.
        String family = spec == null || spec.name_ == null ? "" : spec.name_;
        String category = "";
        if (spec != null) {
          int realCategory = spec.category_;
          // Category 0 is read as 1, so a spec with no category logs CATEGORIES[1]; other values
          // index the table directly.
          if (realCategory == 0) {
            realCategory = 1;
          }
          category = FontSpec.CATEGORIES[realCategory];
        }

        // Schema: [font_family, font_category] [save, send] [name, category]
        Analytics.logEvent("font_family", action, family, 1);
        Analytics.logEvent("font_category", action, category, 1);
      }
    }
  }
}
