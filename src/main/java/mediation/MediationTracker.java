/*
 * Keeps one mutable Record per placement key in a single process-wide tracker: a config call
 * replaces the key's record, and the failure, click, close and completion calls mark whatever
 * record is current for that key. Every method synchronizes on the tracker, and findRecord returns
 * the stored Record object itself.
 */
package mediation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tracking of mediated loads, one record per placement (the loader's cache key), from its config
 * until the ad is closed; the next config starts a new one. Callers lock the tracker to read and
 * write a record.
 */
public final class MediationTracker {
  private static final MediationTracker INSTANCE = new MediationTracker();

  public final HashMap<String, Record> records = new HashMap<>();

  public static MediationTracker getInstance() {
    return INSTANCE;
  }

  public synchronized Record findRecord(String key) {
    return records.get(key);
  }

  public synchronized void update(Record record) {
    records.put(record.key, record);
  }

  /** A new config starts a new record. */
  public synchronized void recordConfig(String key, String token) {
    // Replacing the record drops the events and flags of the previous load for the same key.
    update(new Record(key, token));
  }

  public synchronized void recordFailure(String key, String adToken, FailureReason reason) {
    Record record = records.get(key);
    // A key with no recorded config is ignored here and in the other marking methods.
    if (record != null) {
      record.addEvent(adToken, reason.code);
    }
  }

  public synchronized void recordClick(String key) {
    Record record = records.get(key);
    if (record != null) {
      record.clicked = true;
    }
  }

  public synchronized void recordClose(String key) {
    Record record = records.get(key);
    if (record != null) {
      record.closed = true;
    }
  }

  /** The mediated ad was shown. */
  public synchronized void complete(String key) {
    Record record = records.get(key);
    if (record != null) {
      record.shown = true;
    }
  }

  public static final class Record {
    public final String key;
    public final String token;
    /** 2 loaded, 4 no fill. */
    public int status;
    public boolean clicked;
    public boolean shown;
    public boolean closed;
    /** Pairs of an ad's tracking token and an event code (1 shown, 3-5 failures, 6 loaded). */
    public final ArrayList<String> events = new ArrayList<>();

    public Record(String key, String token) {
      this.key = key;
      this.token = token;
    }

    public void addEvent(String adToken, int code) {
      // An event is stored as token, colon and code; token abc with code 3 gives abc:3.
      events.add(adToken + ":" + code);
    }
  }
}
