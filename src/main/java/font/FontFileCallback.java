package font;

import java.io.File;

import app.core.ValueConsumer;

/**
 * When a font file was downloaded, schedule the download of the next font.
 *
 */
public final class FontFileCallback implements ValueConsumer<File> {

  public final FontDownloader fontDownloader;
  public final int index;

  public FontFileCallback(FontDownloader fontDownloader, int index) {
    this.fontDownloader = fontDownloader;
    this.index = index;
  }

  @Override
  public void accept(File obj) {
    // Runs whether or not the file arrived, so one failure doesn't stop the chain. Posting avoids
    // recursion on synchronous cache hits.
    fontDownloader.handler.post(new FontLoadStep(fontDownloader, index));
  }
}
