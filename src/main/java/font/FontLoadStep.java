/*
 * Runs one step of font pre-caching: it downloads the font after index, whose FontFileCallback
 * posts the next step, until the fonts.dat list runs out.
 */
package font;

public final class FontLoadStep implements Runnable {

  public final FontDownloader fontDownloader;
  public final int index;

  public FontLoadStep(FontDownloader fontDownloader, int index) {
    this.fontDownloader = fontDownloader;
    this.index = index;
  }

  @Override
  public void run() {
    int newIndex = index + 1;
    if (newIndex < fontDownloader.fonts.size()) {
      fontDownloader.downloadFontFile(fontDownloader.fonts.get(newIndex),
          new FontFileCallback(fontDownloader, newIndex));
    }
  }
}
