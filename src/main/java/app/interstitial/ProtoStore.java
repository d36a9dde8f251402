/*
 * Keeps a list and a map of proto messages in shared preferences as text, one Base64 blob per
 * line. ProtoListStore and ProtoMapStore load lazily on their first List or Map call, keep decoded
 * messages in memory, and rewrite the whole preference string after each change, using decodeProto
 * to read lines back. Every ProtoListStore uses the SendAppEvents key and every ProtoMapStore uses
 * InstallTrackingMap, so instances of one kind share stored data.
 */
package app.interstitial;

import android.util.Base64;

import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.Preconditions;

import proto.GeneratedMessageBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides storage of lists / maps of protos.
 */
public final class ProtoStore {
  /**
   * Tries to deserialize a proto object from a blob.
   *
   * @param parser The parser for the object
   * @param blobBase64 The base-64 encoded blob
   * @return The deserialized object, or null if the blob is empty or can't be
   *         decoded.
   */
  public static <V extends GeneratedMessageBuilder> V decodeProto(GeneratedMessageBuilder.Parser<V> parser, String blobBase64) {
    // Blank input yields null; this covers the single empty piece that splitting an empty
    // preference string produces.
    if (!blobBase64.trim().isEmpty()) {
      try {
        // NO_WRAP matches the encoding used by both save methods, so no line break appears inside
        // a blob and newline can separate entries.
        return parser.parseFrom(Base64.decode(blobBase64, Base64.NO_WRAP));
      } catch (Exception e) {
        // A parse exception is caught here and reported through Preconditions.fail instead of
        // escaping to the caller.
        Preconditions.fail("Couldn't decode proto in preflist " + e.getMessage());
      }
    }
    return null;
  }

  /**
   * A list that is backed by preferences.
   *
   */
  public static final class ProtoListStore<V extends GeneratedMessageBuilder> implements List<V> {
    public final GeneratedMessageBuilder.Parser<V> parser;
    // The list is not loaded from preferences initially, but on the first
    // access instead.
    public ArrayList<V> items;

    public ProtoListStore(GeneratedMessageBuilder.Parser<V> parser) {
      this.parser = parser;
    }

    @Override
    public boolean add(V obj) {
      // Every method loads first, since items stays null until the first access.
      ensureLoaded();
      boolean result = items.add(obj);
      // Trimming runs before save, so the stored string never holds more than the limit after an
      // add.
      trimToLimit("add");
      save();
      return result;
    }

    @Override
    public void add(int index, V obj) {
      ensureLoaded();
      items.add(index, obj);
      trimToLimit("add_index");
      save();
    }

    @Override
    public boolean addAll(Collection<? extends V> collection) {
      ensureLoaded();
      boolean result = items.addAll(collection);
      // Preferences are written only when the list changed; adding an empty collection skips both
      // trim and save.
      if (result) {
        trimToLimit("addAll");
        save();
      }
      return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends V> collection) {
      ensureLoaded();
      boolean result = items.addAll(index, collection);
      if (result) {
        trimToLimit("addAll");
        save();
      }
      return result;
    }

    @Override
    public void clear() {
      ensureLoaded();
      items.clear();
      save();
    }

    @Override
    public boolean contains(Object obj) {
      ensureLoaded();
      return items.contains(obj);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
      ensureLoaded();
      return items.containsAll(collection);
    }

    @Override
    public V get(int index) {
      ensureLoaded();
      return items.get(index);
    }

    @Override
    public int indexOf(Object obj) {
      ensureLoaded();
      return items.indexOf(obj);
    }

    @Override
    public boolean isEmpty() {
      ensureLoaded();
      return items.isEmpty();
    }

    @Override
    public Iterator<V> iterator() {
      ensureLoaded();
      // The iterators and subList work on items directly; changes made through them reach
      // preferences only when a later mutating call runs save.
      return items.iterator();
    }

    @Override
    public int lastIndexOf(Object obj) {
      ensureLoaded();
      return items.lastIndexOf(obj);
    }

    @Override
    public ListIterator<V> listIterator() {
      ensureLoaded();
      return items.listIterator();
    }

    @Override
    public ListIterator<V> listIterator(int index) {
      ensureLoaded();
      return items.listIterator(index);
    }

    @Override
    public V remove(int index) {
      ensureLoaded();
      V result = items.remove(index);
      save();
      return result;
    }

    @Override
    public boolean remove(Object obj) {
      ensureLoaded();
      // Nothing is written when obj was not in the list.
      if (items.remove(obj)) {
        save();
        return true;
      }
      return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
      ensureLoaded();
      if (items.removeAll(collection)) {
        save();
        return true;
      }
      return false;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
      ensureLoaded();
      if (items.retainAll(collection)) {
        save();
        return true;
      }
      return false;
    }

    @Override
    public V set(int index, V obj) {
      ensureLoaded();
      V result = items.set(index, obj);
      save();
      return result;
    }

    @Override
    public int size() {
      ensureLoaded();
      return items.size();
    }

    @Override
    public List<V> subList(int start, int end) {
      ensureLoaded();
      return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
      ensureLoaded();
      return items.toArray();
    }

    @Override
    public <X> X[] toArray(X[] array) {
      ensureLoaded();
      return items.toArray(array);
    }

    public void ensureLoaded() {
      if (items == null) {
        items = new ArrayList<V>();
        String prefItems = RemoteSettings.getPrefs().getString("SendAppEvents", "");
        // Entries are separated by newlines; blank or undecodable lines are skipped rather than
        // kept as null.
        for (String line : prefItems.split("\n")) {
          V item = decodeProto(parser, line);
          if (item != null) {
            items.add(item);
          }
        }
        // An oversized stored list is thinned in memory here but written back only on the next
        // save.
        trimToLimit("init");
      }
    }

    public void save() {
      // Items are joined with newlines and no trailing separator; an empty list stores an empty
      // string, which loads back as an empty list.
      StringBuilder sb = new StringBuilder();
      for (V item : items) {
        if (sb.length() > 0) {
          sb.append("\n");
        }
        sb.append(Base64.encodeToString(item.toByteArray(), Base64.NO_WRAP));
      }
      PrefsEditor editor = new PrefsEditor(RemoteSettings.getPrefs());
      editor.putString("SendAppEvents", sb.toString());
      PrefsManager.commitEditor(editor);
    }

    /**
     * Reports and thins out unreasonably large collections.
     */
    public void trimToLimit(String debugKey) {
      // The limit is 32 items. Past it the failure is reported and the loop removes every other
      // item: with 33 items it removes original indexes 0, 2, ..., 32 and keeps the 16 odd-indexed
      // ones.
      if (items.size() > 32) {
        Preconditions.fail("Collection size was " + items.size()
            + ", > " + 32 + " @" + debugKey);
        // items.size() shrinks as i grows, so the loop stops once i reaches the remaining size,
        // about half the original count.
        for (int i = 0; i < items.size(); i++) {
          items.remove(i);
        }
      }
    }
  }

  /**
   * A map that is backed by preferences.
   *
   */
  public static final class ProtoMapStore<V extends GeneratedMessageBuilder> implements Map<String, V> {
    public final GeneratedMessageBuilder.Parser<V> parser;
    // The map is not loaded from preferences initially, but on the first
    // access instead.
    public HashMap<String, V> entries;

    public ProtoMapStore(GeneratedMessageBuilder.Parser<V> parser) {
      this.parser = parser;
    }

    @Override
    public void clear() {
      load();
      entries.clear();
      save();
    }

    @Override
    public boolean containsKey(Object key) {
      load();
      return entries.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
      load();
      return entries.containsValue(value);
    }

    @Override
    public Set<java.util.Map.Entry<String, V>> entrySet() {
      load();
      return entries.entrySet();
    }

    @Override
    public V get(Object key) {
      load();
      return entries.get(key);
    }

    @Override
    public boolean isEmpty() {
      load();
      return entries.isEmpty();
    }

    @Override
    public Set<String> keySet() {
      load();
      return entries.keySet();
    }

    @Override
    public V put(String key, V value) {
      load();
      V previous = entries.put(key, value);
      save();
      return previous;
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> values) {
      load();
      entries.putAll(values);
      save();
    }

    @Override
    public V remove(Object key) {
      load();
      V removed = entries.remove(key);
      save();
      return removed;
    }

    @Override
    public int size() {
      load();
      return entries.size();
    }

    @Override
    public Collection<V> values() {
      // Views from entrySet, keySet and values are the live HashMap views, so removals through
      // them are written only by a later put, putAll, remove or clear.
      load();
      return entries.values();
    }

    public void load() {
      if (entries == null) {
        entries = new HashMap<String, V>();
        // A missing preference reads as an empty string, which splits into one empty line and
        // gives an empty map.
        String prefLog = RemoteSettings.getPrefs().getString("InstallTrackingMap", "");
        for (String line : prefLog.split("\n")) {
          // Each line holds a key and the encoded value, separated by a space.
          String[] keyAndValue = line.split(" ", 2);
          // The limit of 2 keeps everything after the first space as the value, so a line "k v"
          // gives key k and blob v; a line with no space yields one piece and is skipped.
          if (keyAndValue.length == 2) {
            String key = keyAndValue[0];
            V item = decodeProto(parser, keyAndValue[1]);
            // Entries with an empty key, from a line starting with a space, or with an undecodable
            // value are left out.
            if (key.length() > 0 && item != null) {
              entries.put(keyAndValue[0], item);
            }
          }
        }
      }
    }

    public void save() {
      StringBuilder sb = new StringBuilder();
      // Each entry becomes "key blob" on its own line, the format load splits apart; HashMap
      // iteration order decides the line order.
      for (Map.Entry<String, V> entry : entries.entrySet()) {
        if (sb.length() > 0) {
          sb.append("\n");
        }
        sb.append(entry.getKey());
        sb.append(" ");
        sb.append(Base64.encodeToString(entry.getValue().toByteArray(),
            Base64.NO_WRAP));
      }

      PrefsEditor editor = new PrefsEditor(RemoteSettings.getPrefs());
      editor.putString("InstallTrackingMap", sb.toString());
      PrefsManager.commitEditor(editor);
    }
  }
}
