/*
 * Holds one SQL string and its bound arguments in parallel 1-indexed arrays, and replays them onto
 * a SupportSQLiteProgram when the query runs. Callers get an instance from obtain, which reuses a
 * pooled instance with enough capacity or creates one. They then bind slots 1 through bindCount
 * before the query is executed, and hand the instance back with release. The pool is keyed by
 * capacity, so it holds at most one instance per capacity. Access to the pool is serialized on the
 * pool itself.
 */
package db;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * A pooled, reusable query together with its bound arguments.
 */
public final class PooledStatement implements SupportSQLiteQuery, Closeable {
  /**
   * Released statements, keyed by their capacity.
   */
  public static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<>();

  public final int capacity;
  /** Type of each binding: 1 null, 2 long, 3 double, 4 string, 5 blob. */
  public final int[] types;
  public final long[] longs;
  public final double[] doubles;
  public final String[] strings;
  public final byte[][] blobs;
  public volatile String sql;
  public int bindCount;

  public static PooledStatement obtain(int numBindings, String sql) {
    PooledStatement pooled;
    synchronized (POOL) {
      // ceilingEntry picks the smallest capacity that is at least the requested count. For
      // example, with pooled capacities 4 and 8, a request for 5 takes the 8. Its bindCount of 5
      // then limits bindTo to slots 1 to 5.
      Map.Entry<Integer, PooledStatement> entry = POOL.ceilingEntry(numBindings);
      if (entry != null) {
        POOL.remove(entry.getKey());
        pooled = entry.getValue();
        pooled.sql = sql;
        pooled.bindCount = numBindings;
        return pooled;
      }
    }
    pooled = new PooledStatement(numBindings);
    pooled.sql = sql;
    pooled.bindCount = numBindings;
    return pooled;
  }

  public PooledStatement(int capacity) {
    // 1-indexed:
    this.capacity = capacity;
    // One extra slot lets SQLite's 1-based parameter indexes be used directly; slot 0 is never
    // bound.
    int len = capacity + 1;
    types = new int[len];
    longs = new long[len];
    doubles = new double[len];
    strings = new String[len];
    blobs = new byte[len][];
  }

  @Override
  public void close() {}

  public void bindNull(int index) {
    types[index] = 1;
  }

  public void bindLong(int index, long value) {
    types[index] = 2;
    longs[index] = value;
  }

  public void bindString(int index, String value) {
    types[index] = 4;
    strings[index] = value;
  }

  @Override
  public void bindTo(SupportSQLiteProgram program) {
    // Slots above bindCount may hold stale values from an earlier use and are skipped. A slot
    // whose type is still 0 matches no case, so nothing is bound for it.
    for (int i = 1; i <= bindCount; i++) {
      switch (types[i]) {
        case 1:
          program.bindNull(i);
          break;
        case 2:
          program.bindLong(i, longs[i]);
          break;
        case 3:
          program.bindDouble(i, doubles[i]);
          break;
        case 4:
          program.bindString(i, strings[i]);
          break;
        case 5:
          program.bindBlob(i, blobs[i]);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public int getArgCount() {
    return bindCount;
  }

  public void release() {
    synchronized (POOL) {
      // Releasing a second instance of the same capacity replaces the one already stored.
      POOL.put(capacity, this);
      // Trimming keeps the smallest capacities. For example, 16 entries gives toRemove = 6, and
      // the six largest keys are dropped, leaving 10.
      if (POOL.size() > 15) {
        int toRemove = POOL.size() - 10;
        Iterator<Integer> iter = POOL.descendingKeySet().iterator();
        while (toRemove-- > 0) {
          iter.next();
          iter.remove();
        }
      }
    }
  }
}
