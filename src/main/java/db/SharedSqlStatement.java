package db;

import java.util.concurrent.atomic.AtomicBoolean;

import sqlite.SqlDatabase;
import sqlite.SqlStatement;

/**
 * An internal helper that lazily creates and shares a SQLiteStatement that is unlikely to be
 * used by other threads.
 */
public abstract class SharedSqlStatement {
  public final OfferWallHost helper;
  public final AtomicBoolean inUse = new AtomicBoolean(false);
  public volatile SqlStatement cached;

  public abstract String createSql();

  public SharedSqlStatement(OfferWallHost helper) {
    this.helper = helper;
  }

  public final SqlStatement acquire() {
    helper.checkAccess();
    // Only the caller that flips the flag gets the shared statement, compiled on first use. A
    // concurrent caller gets a new statement compiled for that call alone.
    if (inUse.compareAndSet(false, true)) {
      if (cached == null) {
        String sql = createSql();
        helper.checkAccess();
        helper.checkReady();
        SqlDatabase db = (SqlDatabase) helper.openHelper.getConfiguration();
        cached = new SqlStatement(db.delegate.compileStatement(sql));
      }
      return cached;
    } else {
      String sql = createSql();
      helper.checkAccess();
      helper.checkReady();
      SqlDatabase db = (SqlDatabase) helper.openHelper.getConfiguration();
      return new SqlStatement(db.delegate.compileStatement(sql));
    }
  }

  public final void release(SqlStatement statement) {
    // Releasing a statement that is not the shared one leaves the flag untouched.
    if (statement == cached) {
      inUse.set(false);
    }
  }
}
