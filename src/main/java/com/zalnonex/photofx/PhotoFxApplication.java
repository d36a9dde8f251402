/*
 * After the base application setup, initializes the upgrade dialog and the font downloader once
 * per process.
 */
package com.zalnonex.photofx;

import app.core.UpgradeDialog;

import app.image.EffectsApplication;

import font.FontDownloader;

public class PhotoFxApplication extends EffectsApplication {

  @Override
  public final void onCreate() {
    super.onCreate();

    UpgradeDialog.init();
    FontDownloader.init(this);
  }
}
