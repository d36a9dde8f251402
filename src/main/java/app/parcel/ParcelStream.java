/*
 * Writes and reads a Parcel as a run of entries. Each entry is headed by two ints, its total
 * length and its key, followed by its values. beginEntry records where a header starts and writes
 * a zero length, which finishEntry later fills in. findKey walks the headers by their lengths to
 * place the parcel at a wanted key's values. copy() opens a nested stream that shares the
 * reflection caches and stops where this stream's current entry ends.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import ads.core.AdUtils;

import java.lang.reflect.Method;

/** Reads and writes keyed entries to a Parcel. */
public final class ParcelStream extends ParcelBase {
  /**
   * Maps each key to the parcel offset of that entry's length int, which finishEntry reads back.
   */
  public final SparseIntArray positions = new SparseIntArray();

  public final Parcel parcel;

  /**
   * Key of the entry being written; -1 until beginEntry is first called.
   */
  public int currentKey = -1;

  /**
   * Key of the last header read by findKey; -1 before any header has been read.
   */
  public int nextKey = -1;

  public final int start;

  /**
   * Absolute end offset for reads, compared against position; it is not a length.
   */
  public final int size;

  /**
   * Offset of the next unread header.
   */
  public int position;

  public final String indent;

  public ParcelStream(Parcel parcel) {
    this(parcel,parcel.dataPosition(),parcel.dataSize(),"",
            new ArrayMap<String, Method>(),new ArrayMap<String, Method>(),new ArrayMap<String, Class>());
  }

  public ParcelStream(Parcel parcel,int start,int size,String indent,
                               ArrayMap<String, Method> writeMethods,
               ArrayMap<String, Method> readMethods,
               ArrayMap<String, Class> classCache) {
    super(writeMethods,readMethods,classCache);
    this.parcel=parcel;
    this.start=start;
    this.size=size;
    this.position=start;
    this.indent=indent;
  }
  @Override
  public final ParcelStream copy() {
    // The copy starts at the parcel's current offset. If no header has been read yet, position
    // still equals start, and the parent's full end is used instead.
    return new ParcelStream(parcel,
            parcel.dataPosition(),
            this.position==this.start?this.size:this.position,
            AdUtils.concatPair(new StringBuilder(),indent,"  "),
            writeMethods,readMethods,classCache);
  }
  @Override
  public final boolean readBoolean() {
    return parcel.readInt()!=0;
  }

  @Override
  public final byte[] readByteArray() {
    int len=parcel.readInt();
    // A length of -1, which writeByteArray writes for null, comes back as null.
    if(len<0){ return null;}
    byte[] arr=new byte[len];
    parcel.readByteArray(arr);
    return arr;
  }

  @Override
  public final CharSequence readCharSequence() {
    return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
  }

  @Override
  public final boolean findKey(int key) {
    // Each pass reads one header at position and moves position past the whole entry, leaving the
    // parcel just after that header, where the entry's values begin. For key 2 and entries [1 len
    // 12][2 len 16], the first pass reads key 1, the second reads key 2, and then true is
    // returned.
    while(position<size){
      if(nextKey==key) return true;
      // Entries are ordered by the string form of their key, so a greater key ends the search.
      final String nextKeyText=String.valueOf(nextKey);
      final String keyText=String.valueOf(key);
      if(nextKeyText.compareTo(keyText)>0) return false;
      parcel.setDataPosition(position);
      final int entrySize=parcel.readInt();
      final int entryKey=parcel.readInt();
      nextKey=entryKey;
      position+=entrySize;
    }
    // Reaching the end still succeeds if the last header read carried the key.
    return nextKey==key;
  }

  @Override
  public final int readInt() {
    return parcel.readInt();
  }

  @Override
  public final <T extends Parcelable> T readParcelable() {
    return parcel.readParcelable(ParcelStream.class.getClassLoader());
  }

  @Override
  public final String readString() {
    return parcel.readString();
  }

  @Override
  public final void beginEntry(int key) {
    // Closing the previous entry first keeps the lengths correct when entries are written back to
    // back.
    finishEntry();
    currentKey=key;
    final int position=parcel.dataPosition();
    positions.put(key,position);
    // Placeholder length, overwritten by finishEntry.
    writeInt(0);
    writeInt(key);
  }
  @Override
  public final void writeBoolean(boolean val) {
    parcel.writeInt(val?1:0);
  }

  @Override
  public final void writeByteArray(byte[] data) {
    if(data==null){
      parcel.writeInt(-1);
    }else{
      parcel.writeInt(data.length);
      parcel.writeByteArray(data);
    }
  }

  @Override
  public final void writeCharSequence(CharSequence sequence) {
    TextUtils.writeToParcel(sequence,parcel,0);
  }

  @Override
  public final void writeInt(int value){
    parcel.writeInt(value);
  }

  @Override
  public final void writeParcelable(Parcelable parcelable) {
    parcel.writeParcelable(parcelable,0);
  }

  @Override
  public final void writeString(String str) {
    parcel.writeString(str);
  }

  /**
   * The length includes the 8-byte header: an entry begun at offset 100 that holds one int ends at
   * 112, so 12 is written at 100. The last entry keeps a zero length unless this method is called
   * after it.
   */
  public final void finishEntry(){
    if(currentKey<0){
      return; // No entry is open
    }
    final int start=positions.get(currentKey);
    final int position=parcel.dataPosition();
    parcel.setDataPosition(start);
    parcel.writeInt(position-start);
    parcel.setDataPosition(position);
  }
}
