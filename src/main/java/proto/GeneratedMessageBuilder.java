/*
 * Reflection-driven protobuf coding for messages that declare plain public fields: the first use
 * of a class reads its FIELDS string into a cached table of fields by number plus its presence-bit
 * ints, and writeTo, readField and copy all walk that table. Writing goes in number order, lists
 * emit one field per element, maps one nested key/value entry per pair, and other fields go out
 * when has allows. Reading fills the field of the tag's number and sets its bit; parsing starts
 * from a copy of a default instance, and Builder gives copy-on-write access.
 */
package proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the ad-SDK messages, with the builder that the callers write fields through
 * (copyOnWrite(), instance, build()). Each message names its public fields in FIELDS, in field
 * number order ("-" for an unused number); the n-th of them that is neither list nor map has its
 * presence bit n%32 in the n/32-th int field named bitField* (or presenceBits), and only fields whose
 * bit is set are written. Messages without such an int write the fields that are not at their default.
 */
public abstract class GeneratedMessageBuilder extends WireMessage implements Cloneable {
  private static final Map<Class<?>, Field[][]> LAYOUTS = new ConcurrentHashMap<>();

  protected GeneratedMessageBuilder() {
    // Gives every declared field its empty starting value; a subclass field with its own
    // initializer would overwrite this, as those initializers run after the super constructor.
    for (Field f : layout()[0]) {
      if (f != null) set(f, this, initial(f.getType()));
    }
  }

  private static Object initial(Class<?> t) {
    // Other types get null, which set skips, so primitives keep 0 or false and nested messages
    // stay null.
    return t == String.class ? "" : t == ByteString.class ? ByteString.EMPTY
        : t == List.class ? new ArrayList<>() : t == Map.class ? new HashMap<>() : null;
  }

  /** [0]: the fields by number - 1; [1]: the presence-bit ints. */
  private Field[][] layout() {
    return LAYOUTS.computeIfAbsent(getClass(), c -> {
      try {
        // FIELDS is package-private, hence getDeclaredField and setAccessible; it has to be a
        // constant expression so it is already set while a class's DEFAULT_INSTANCE is built.
        Field names = c.getDeclaredField("FIELDS");
        names.setAccessible(true);
        String[] list = ((String) names.get(null)).split(" ");
        Field[] fields = new Field[list.length];
        for (int i = 0; i < list.length; i++) {
          // Slot i holds field number i + 1; a name that is not a public field fails getField and
          // ends as IllegalStateException.
          fields[i] = list[i].isEmpty() || list[i].equals("-") ? null : c.getField(list[i]);
        }
        List<Field> bits = new ArrayList<>();
        for (Field f : c.getFields()) {
          // Only public int fields count as presence words; sorting by name puts bitField0 before
          // bitField1.
          if (f.getType() == int.class && (f.getName().startsWith("bitField") || f.getName().equals("presenceBits"))) bits.add(f);
        }
        bits.sort((a, b) -> a.getName().compareTo(b.getName()));
        return new Field[][] {fields, bits.toArray(new Field[0])};
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  private static Object get(Field f, Object o) {
    try {
      return f.get(o);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void set(Field f, Object o, Object v) {
    try {
      if (v != null) f.set(o, v);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private boolean has(int n, Object v) {
    Field[] bits = layout()[1];
    // Java masks an int shift count to five bits, so index n tests bit n % 32 of word n / 32:
    // number 33, index 32, is bit 0 of the second word; an index past the last word counts as
    // absent.
    if (bits.length > 0) return n / 32 < bits.length && ((int) get(bits[n / 32], this) & 1 << n) != 0;
    // Without presence words a value counts as present only when it differs from its type's zero,
    // so 0, false and empty strings or bytes are skipped.
    return v != null && !v.equals(0) && !v.equals(0L) && !v.equals(false) && !v.equals(0f)
        && !v.equals(0d) && !v.equals("") && !v.equals(ByteString.EMPTY);
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    Field[] fields = layout()[0];
    for (int n = 0; n < fields.length; n++) {
      if (fields[n] == null) continue;
      Object v = get(fields[n], this);
      if (v instanceof List) {
        // List elements are written without any presence check, and an empty list writes nothing.
        for (Object e : (List<?>) v) write(out, n + 1, e);
      } else if (v instanceof Map) {
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
          // Each map pair becomes its own nested message, key as field 1 and value as field 2,
          // written as one length-delimited field of the map's number.
          ByteString.Output entry = ByteString.newOutput();
          CodedOutputStream o = CodedOutputStream.newInstance(entry);
          write(o, 1, e.getKey());
          write(o, 2, e.getValue());
          o.flush();
          out.writeBytes(n + 1, entry.toByteString());
        }
      } else if (v != null && has(n, v)) {
        write(out, n + 1, v);
      }
    }
  }

  private static void write(CodedOutputStream out, int number, Object v) throws IOException {
    // Anything not a boxed primitive, String or ByteString is cast to WireMessage and nested as
    // bytes; any other type fails that cast.
    if (v instanceof Integer) out.writeInt32(number, (Integer) v);
    else if (v instanceof Long) out.writeInt64(number, (Long) v);
    else if (v instanceof Boolean) out.writeBool(number, (Boolean) v);
    else if (v instanceof Float) out.writeFloat(number, (Float) v);
    else if (v instanceof Double) out.writeDouble(number, (Double) v);
    else if (v instanceof String) out.writeString(number, (String) v);
    else if (v instanceof ByteString) out.writeBytes(number, (ByteString) v);
    else out.writeByteArray(number, ((WireMessage) v).toByteArray());
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    Field[][] layout = layout();
    // The low three bits of a tag hold the wire type and the rest the number: tag 18 is number 2,
    // slot 1.
    int n = (tag >>> 3) - 1;
    // Unknown, unused or out-of-range numbers return false, leaving the field to the caller.
    if (n < 0 || n >= layout[0].length || layout[0][n] == null) return false;
    Field f = layout[0][n];
    if (f.getType() == List.class) {
      ((List<Object>) get(f, this)).add(read(in, typeArgument(f, 0)));
    } else if (f.getType() == Map.class) {
      // A map entry is read from its own bytes; a key or value missing from the entry is put as
      // null, and other entry fields are skipped.
      CodedInputStream entry = CodedInputStream.newInstance(in.readByteArray());
      Object key = null;
      Object value = null;
      for (int t; (t = entry.readTag()) != 0; ) {
        if (t >>> 3 == 1) key = read(entry, typeArgument(f, 0));
        else if (t >>> 3 == 2) value = read(entry, typeArgument(f, 1));
        else entry.skipField(t);
      }
      ((Map<Object, Object>) get(f, this)).put(key, value);
    } else {
      set(f, this, read(in, f.getType()));
      // Only scalar and message fields get a presence bit; lists and maps never set one.
      if (n / 32 < layout[1].length) set(layout[1][n / 32], this, (int) get(layout[1][n / 32], this) | 1 << n);
    }
    return true;
  }

  private static Class<?> typeArgument(Field f, int i) {
    Type t = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[i];
    // The element type has to be a plain class such as Integer or a message class; a nested
    // generic type fails this cast.
    return (Class<?>) t;
  }

  private static Object read(CodedInputStream in, Class<?> t) throws IOException {
    if (t == int.class || t == Integer.class) return in.readInt32();
    if (t == long.class || t == Long.class) return in.readInt64();
    if (t == boolean.class || t == Boolean.class) return in.readBool();
    if (t == float.class || t == Float.class) return in.readFloat();
    if (t == double.class || t == Double.class) return in.readDouble();
    if (t == String.class) return in.readString();
    if (t == ByteString.class) return in.readBytes();
    try {
      // Nested messages are created through their no-argument constructor and parsed from their
      // own length-delimited bytes.
      return parse((WireMessage) t.getDeclaredConstructor().newInstance(), in.readByteArray());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A copy whose lists and maps are its own. */
  public GeneratedMessageBuilder copy() {
    try {
      // clone is shallow, so nested messages, strings and elements stay shared and presence ints
      // are copied; only the lists and maps are replaced below.
      GeneratedMessageBuilder m = (GeneratedMessageBuilder) clone();
      for (Field f : layout()[0]) {
        if (f == null) continue;
        Object v = get(f, m);
        if (v instanceof List) set(f, m, new ArrayList<>((List<?>) v));
        if (v instanceof Map) set(f, m, new HashMap<>((Map<?, ?>) v));
      }
      return m;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public Builder toBuilder() {
    return new Builder<>(this);
  }

  public Parser getParserForType() {
    return new Parser<>(this);
  }

  /** Parses data into a copy of the default instance. */
  public static <M extends GeneratedMessageBuilder> M parseFrom(M defaultInstance, byte[] data)
      throws InvalidProtocolBufferException {
    // Parsing into a copy keeps decoded data out of the shared default instance.
    return parse((M) defaultInstance.copy(), data);
  }

  public static <M extends GeneratedMessageBuilder> M parseFrom(M defaultInstance, InputStream in)
      throws IOException {
    return parse((M) defaultInstance.copy(), CodedInputStream.newInstance(in));
  }

  public static <M extends GeneratedMessageBuilder> M parseFrom(Parser<M> parser, byte[] data)
      throws InvalidProtocolBufferException {
    return parser.parseFrom(data);
  }

  /** Writes to a copy of the message it was made from; build() hands the instance out. */
  public static class Builder<M extends GeneratedMessageBuilder> {
    /** The message written to. */
    public M instance;
    /**
     * Starts true so the first copyOnWrite copies the wrapped message instead of writing into it.
     */
    private boolean built = true;

    public Builder(M message) {
      instance = message;
    }

    public void copyOnWrite() {
      if (built) {
        // After build() the next write copies again, so a message already handed out never
        // changes.
        instance = (M) instance.copy();
        built = false;
      }
    }

    public M build() {
      built = true;
      return instance;
    }

    public M buildPartial() {
      return build();
    }
  }

  public static final class Parser<M extends GeneratedMessageBuilder> {
    private final M defaultInstance;

    Parser(M defaultInstance) {
      this.defaultInstance = defaultInstance;
    }

    public M parseFrom(byte[] data) throws InvalidProtocolBufferException {
      // Each call parses into a fresh copy of the message this parser was made from.
      return GeneratedMessageBuilder.parseFrom(defaultInstance, data);
    }
  }
}
