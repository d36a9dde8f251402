/*
 * Every database operation here ends by throwing: copyFromFile throws IllegalStateException, and
 * each `throw null` raises a NullPointerException. getWritableDatabase calls ensureOpen, which
 * throws before opened can be set, so opened stays false. getReadableDatabase simply delegates to
 * getWritableDatabase.
 */
package db;

import java.io.File;

import androidx.room.DatabaseConfiguration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Stub open helper: every database operation throws.
 */
public final class SqliteOpenHelper implements SupportSQLiteOpenHelper {
  public DatabaseConfiguration config;
  public boolean opened;

  public void copyFromFile(File database) {
    throw new IllegalStateException("copyFromAssetPath and copyFromFile == null!");
  }

  @Override
  public synchronized SupportSQLiteDatabase getWritableDatabase() {
    if (!opened) {
      ensureOpen();
      opened = true;
    }
    throw null;
  }

  @Override
  public SupportSQLiteDatabase getReadableDatabase() {
    return getWritableDatabase();
  }

  public void ensureOpen() {
    getDatabaseName();
    throw null;
  }

  @Override
  public synchronized void close() {
    throw null;
  }

  @Override
  public void setWriteAheadLoggingEnabled(boolean enabled) {
    throw null;
  }

  @Override
  public String getDatabaseName() {
    throw null;
  }
}
