package font;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.ValueConsumer;

import cmn.Downloader;

import app.util.IoUtils;

/**
 * Callback that writes data to a file and calls another callback with the file
 * when successful, or with null when writing failed.
 *
 */
public final class FileWriteCallback implements ValueConsumer<Downloader.Result> {
  public final File file;
  public final ValueConsumer<File> callback;

  public FileWriteCallback(File file, ValueConsumer<File> callback) {
    this.file = file;
    this.callback = callback;
  }

  @Override
  public void accept(Downloader.Result result) {
    byte[] data = result.data;
    // The callback gets the file only after the bytes are flushed and the stream closed. An
    // IOException while writing gives it null instead.
    if (data != null) {
      boolean saved = false;
      BufferedOutputStream os = null;
      try {
        os = new BufferedOutputStream(new FileOutputStream(file));
        os.write(data);
        os.flush();
        saved = true;
      } catch (IOException e) {
        // saved is false.
      } finally {
        IoUtils.closeQuietly(os);
      }
      if (saved) {
        callback.accept(file);
      } else {
        // A partly written file would pass as a cached font later.
        file.delete();
        callback.accept(null);
      }
    } else {
      // A download that brought no data fails the same way.
      callback.accept(null);
    }
  }
}
