/*
 * Subclasses implement every typed read and write method. This class only holds the three method
 * and class caches handed to its constructor.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A stream of keyed entries, as ParcelStream writes them to a Parcel. The three maps cache the
 * write and read methods and the classes found by name, and are shared with copies.
 */
public abstract class ParcelBase {
  public final ArrayMap<String, Method> writeMethods;
  public final ArrayMap<String, Method> readMethods;
  public final ArrayMap<String, Class> classCache;

  /**
   * The maps are stored as given, not copied, so every ParcelBase built from the same maps sees
   * the same cached entries.
   */
  public ParcelBase(ArrayMap<String, Method> writeMethods, ArrayMap<String, Method> readMethods,
      ArrayMap<String, Class> classCache) {
    this.writeMethods = writeMethods;
    this.readMethods = readMethods;
    this.classCache = classCache;
  }

  public abstract ParcelBase copy();

  public abstract boolean findKey(int key);

  public abstract void beginEntry(int key);

  public abstract boolean readBoolean();

  public abstract byte[] readByteArray();

  public abstract CharSequence readCharSequence();

  public abstract int readInt();

  public abstract <T extends Parcelable> T readParcelable();

  public abstract String readString();

  public abstract void writeBoolean(boolean val);

  public abstract void writeByteArray(byte[] data);

  public abstract void writeCharSequence(CharSequence sequence);

  public abstract void writeInt(int value);

  public abstract void writeParcelable(Parcelable parcelable);

  public abstract void writeString(String str);
}
