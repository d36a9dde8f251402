/*
 * Shares one lazily compiled statement among callers, one caller at a time. The inUse flag marks
 * the cached statement as taken. A caller that finds it taken compiles a private statement
 * instead. release clears the flag only when it is given the cached statement, so callers must
 * pass back exactly what acquire returned.
 */
package db;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * An internal helper that lazily creates and shares a SQLiteStatement that is unlikely to be
 * used by other threads.
 */
public abstract class SharedSqlStatement {
  public final RoomDatabase database;
  public final AtomicBoolean inUse = new AtomicBoolean(false);
  public volatile SupportSQLiteStatement cached;

  public abstract String createSql();

  public SharedSqlStatement(RoomDatabase database) {
    this.database = database;
  }

  public final SupportSQLiteStatement acquire() {
    database.assertNotMainThread();
    // compareAndSet lets only one caller claim the cached statement until it is released.
    if (inUse.compareAndSet(false, true)) {
      if (cached == null) {
        String sql = createSql();
        database.assertNotMainThread();
        database.assertNotSuspendingTransaction();
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        cached = db.compileStatement(sql);
      }
      return cached;
    } else {
      // Statements compiled on this path are not cached, and release ignores them.
      String sql = createSql();
      database.assertNotMainThread();
      database.assertNotSuspendingTransaction();
      SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
      return db.compileStatement(sql);
    }
  }

  public final void release(SupportSQLiteStatement statement) {
    if (statement == cached) {
      inUse.set(false);
    }
  }
}
