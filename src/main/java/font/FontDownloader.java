package font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import app.core.Preconditions;
import app.core.ValueConsumer;

import cmn.Downloader;

import com.appspot.swisscodemonkeys.effectsfree.R;

import fontproto.FontSpec;
import proto.FontList;
import proto.WireMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import text.Strings;

/**
 * Singleton that provides the list of supported fonts and downloads the font
 * files.
 */
public final class FontDownloader {

  /**
   * Mapping of font names to weak references of typefaces.
   */
  public final HashMap<String, WeakReference<Typeface>> weakTypefaces = new HashMap<>();
  /**
   * Filled only by addSystemFont, so the built-in faces always resolve without a download.
   */
  public final HashMap<String, Typeface> typefaces = new HashMap<>();
  /**
   * Only the fonts from fonts.dat. fontList puts the five system fonts first, so index i here is
   * fontList index i + 5.
   */
  public final List<FontSpec> fonts;
  public final List<FontSpec> fontList;
  public static FontDownloader instance;
  /**
   * Tied to the Looper of the thread that constructs this, which must have one.
   */
  public final Handler handler = new Handler();
  public final Downloader downloader = new Downloader();
  public final File cacheDir;
  /** The font host (setting font_host); fonts.dat names the files relative to it. */
  public final String fontHost;

  public FontDownloader(Context context) {
    ArrayList<FontSpec> fonts = new ArrayList<>();
    addSystemFont("Sans-serif", Typeface.SANS_SERIF, false, 1, fonts);
    addSystemFont("Sans-serif bold", Typeface.SANS_SERIF, true, 1, fonts);
    addSystemFont("Serif", Typeface.SERIF, false, 2, fonts);
    addSystemFont("Serif bold", Typeface.SERIF, true, 2, fonts);
    addSystemFont("Monospace", Typeface.MONOSPACE, false, 5, fonts);

    // Load the generated FontList proto.
    try (InputStream dataStream = context.getResources().getAssets().open("fonts.dat")) {
      this.fonts = FontList.parseFrom(dataStream).fonts;
    } catch (IOException e) {
      // A missing or unreadable asset makes construction, and so init(), fail.
      throw new RuntimeException(e);
    }
    fonts.addAll(this.fonts);
    fontList = Collections.unmodifiableList(fonts);
    fontHost = context.getString(R.string.font_host);

    // Create the font cache directory, on the external storage if available.
    File dir = context.getExternalCacheDir();
    if (dir == null) {
      dir = context.getCacheDir();
    }
    cacheDir = new File(dir, "fonts");
    if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
      Objects.toString(cacheDir);
    }
  }

  /**
   * Loads the font data for a font and notifies the callback with the
   * Typeface.
   * Fonts without a name get the default Typeface. If the font file could not
   * be loaded, the callback is notified with null.
   *
   * @param font
   *          The Font to load
   * @param callback
   *          The callback that is called when the font is loaded.
   */
  public void loadTypeface(final FontSpec font, final ValueConsumer<Typeface> callback) {
    // Bit 1 marks name_ as set (see addSystemFont). Without a name there is nothing to look up, so
    // the default face is used.
    if (font == null || (font.bitField0_ & 1) != 1) {
      callback.accept(Typeface.DEFAULT);
      return;
    }
    Typeface typeface = typefaces.get(font.name_);
    if (typeface != null) {
      callback.accept(typeface);
      return;
    }
    // Downloaded faces are held weakly. Once collected, they are rebuilt from the cached file
    // instead of being downloaded again.
    WeakReference<Typeface> ref = weakTypefaces.get(font.name_);
    if (ref != null) {
      typeface = ref.get();
      if (typeface != null) {
        callback.accept(typeface);
        return;
      }
    }

    downloadFontFile(font, new ValueConsumer<File>() {
      @Override
      public void accept(File f) {
        if (f != null) {
          Typeface tf = null;
          try {
            tf = Typeface.createFromFile(f);
          } catch (RuntimeException e) {
            // Loading file failed.
            Preconditions.logWarning("loadFontFile", e);
            callback.accept(null);
            return;
          }
          weakTypefaces.put(font.name_, new WeakReference<>(tf));
          callback.accept(tf);
        } else {
          callback.accept(null);
        }
      }
    });
  }

  public void addSystemFont(String name, Typeface base, boolean bold, int category,
      ArrayList<FontSpec> out) {
    final Typeface typeface = bold ? Typeface.create(base, Typeface.BOLD) : base;
    typefaces.put(name, typeface);
    WireMessage.Builder<FontSpec> builder = FontSpec.newBuilder();
    builder.copyOnWrite();
    FontSpec fontSpec = builder.instance;
    fontSpec.bitField0_ |= 1;
    fontSpec.name_ = name;
    builder.copyOnWrite();
    fontSpec.bitField0_ |= 2;
    fontSpec.category_ = category;
    out.add(builder.build());
  }

  public void downloadFontFile(final FontSpec font, final ValueConsumer<File> callback) {
    String filename;
    try {
      // For example, "Open Sans" becomes "Open+Sans.ttf".
      filename = URLEncoder.encode(font.name_, "UTF-8") + ".ttf";
    } catch (UnsupportedEncodingException e) {
      filename = "font-" + Strings.hash(font.name_) + ".ttf";
    }
    File outfile = new File(cacheDir, filename);
    // A non-empty cached file is reused without regard to url_, because the file name depends only
    // on the font name.
    if (outfile.isFile() && outfile.length() > 0) {
      // Cache hits call back synchronously on the caller's thread.
      callback.accept(outfile);
    } else {
      downloader.download(URI.create(fontHost).resolve(font.url_).toString(),
          new FileWriteCallback(outfile, callback));
    }
  }

  public static FontDownloader getInstance() {
    Preconditions.check("Call FontDownloader.init() in Application.onCreate()",
        FontDownloader.instance != null);
    return instance;
  }

  public static void init(Context context) {
    // Only the first call has effect; later contexts are ignored.
    if (instance == null) {
      FontDownloader downloader = new FontDownloader(context);
      instance = downloader;

      // Let's get this started - pre-cache the first, top font.
      if (downloader.fonts.size() > 0) {
        downloader.downloadFontFile(downloader.fonts.get(0),
            new FontFileCallback(downloader, 0));
      }
    }
  }
}
