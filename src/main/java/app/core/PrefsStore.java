/*
 * In-memory key/value store backed by one file, split into a string map and a long map that
 * PrefsEditor fills and the getters read under the store's monitor. open builds a store from its
 * .dat file or, when that is absent, from the platform SharedPreferences XML of the same name.
 * Each edit bumps version, a FlushTask later runs writer on a worker pool, and writeFile encodes a
 * snapshot only when version is newer than savedVersion. The file is a flat protobuf-coded stream
 * of strings and varint longs, with TERMINATOR closing each section.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import app.util.StringUtils;
import app.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PrefsStore {

    /**
     * Marks the end of each section, so a key equal to this string would stop a section during
     * reading.
     */
    private static final String TERMINATOR = "~~%%!!";
    public static final HashMap<String, PrefsStore> instances = new HashMap<>();

    public final File file;
    /**
     * String keys to String values.
     */
    public final HashMap strings = new HashMap();
    /**
     * String keys to Long values; ints, floats and booleans are stored here too, after PrefsEditor
     * converts them.
     */
    public final HashMap longs = new HashMap();
    // True when scheduled to be written
    public final AtomicBoolean scheduled = new AtomicBoolean();
    // Version of Java map
    public final AtomicInteger version = new AtomicInteger(0);
    // Version last written
    public final AtomicInteger savedVersion = new AtomicInteger(-1);
    /**
     * Shared by every FlushTask of this store. A failure is logged instead of thrown, and
     * savedVersion stays behind, so a later flush writes again.
     */
    public Runnable writer = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            try {
                PrefsStore.writeFile(PrefsStore.this, PrefsStore.this.file);
            } catch (Exception e) {
                Preconditions.logWarning("Couldn't write to " + PrefsStore.this.file, e);
            }
        }
    };

    public PrefsStore(File file) {
        this.file = file;
    }

    /**
     * Called before each write so that a read-only temp or target file does not make
     * FileOutputStream fail; missing files are left alone.
     */
    public static void makeWritable(File f) {
        if (f.exists() && !f.canWrite()) {
            Preconditions.warn("making file " + f + " writable.");
            f.setWritable(true);
        }
    }

    // File layout: key/value string pairs, TERMINATOR, key/long pairs, TERMINATOR.
    // Written to a temp file first and renamed over the target.
    public static void writeFile(PrefsStore prefs, File targetFile) throws IOException {
        // Locking savedVersion serializes concurrent writers, so two pool threads cannot
        // interleave temp-file writes or move savedVersion backwards.
        synchronized (prefs.savedVersion) {
            // Read before the snapshot is taken, so a change made after this point leaves version
            // above the value saved below and is written by a later flush.
            int version = prefs.version.get();
            // Nothing is written when no edit happened since the last successful write; for
            // example version 3 with savedVersion 3 skips the whole block.
            if (version > prefs.savedVersion.get()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(32768);
                CodedOutputStream os = CodedOutputStream.newInstance(bytes, 128);
                HashMap strings;
                HashMap longs;
                // Copy under the store's lock so encoding and file I/O run without blocking
                // editors and getters.
                synchronized (prefs) {
                    strings = new HashMap(prefs.strings);
                    longs = new HashMap(prefs.longs);
                }
                Iterator it = strings.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> item = (Map.Entry) it.next();
                    os.writeStringNoTag(item.getKey());
                    os.writeStringNoTag(item.getValue());
                }
                os.writeStringNoTag(TERMINATOR);
                Iterator longEntries = longs.entrySet().iterator();
                while (longEntries.hasNext()) {
                    Map.Entry<String, Long> longEntry = (Map.Entry) longEntries.next();
                    os.writeStringNoTag(longEntry.getKey());
                    os.writeInt64NoTag(longEntry.getValue().longValue());
                }
                os.writeStringNoTag(TERMINATOR);
                // CodedOutputStream buffers up to 128 bytes; flushing pushes them into bytes
                // before toByteArray. The two terminators make the count above zero.
                if (os.getTotalBytesWritten() > 0) {
                    os.flush();
                }
                bytes.close();
                OutputStream out = null;
                byte[] content = bytes.toByteArray();
                // The bytes go to name.dat.tmp first and are renamed over the target, so a write
                // that fails partway leaves the previous file in place.
                File tmp = new File(targetFile.getPath() + ".tmp");
                makeWritable(tmp);
                try {
                    out = new FileOutputStream(tmp);
                    out.write(content);
                } finally {
                    IoUtils.closeQuietly(out);
                }
                makeWritable(targetFile);
                // When the rename fails, the target is deleted and the rename is tried again; if
                // that also fails, the same bytes are written over the target directly.
                if (!tmp.renameTo(targetFile)) {
                    Preconditions.warn("rename " + tmp + " to " + targetFile + " failed.");
                    if (!targetFile.delete()) {
                        Preconditions.warn("unable to delete file " + targetFile);
                    }
                    boolean ok = false;
                    if (!tmp.exists()) {
                        Preconditions.warn("temp file is gone after failed rename " + tmp);
                    } else if (tmp.renameTo(targetFile)) {
                        Preconditions.warn("rename succeeded after deleting target file");
                        ok = true;
                    }
                    if (!ok) {
                        Preconditions.warn("writing file directly");
                        makeWritable(targetFile);
                        OutputStream directOut = null;
                        try {
                            directOut = new FileOutputStream(targetFile);
                            directOut.write(content);
                        } finally {
                            IoUtils.closeQuietly(directOut);
                        }
                    }
                }
                // Set only after the bytes reach disk; an IOException above skips this line,
                // leaving the store marked unsaved.
                prefs.savedVersion.set(version);
            }
        }
    }

    /**
     * Returns a new store on every call. Reads the .dat file if present, else migrates the
     * platform SharedPreferences of the same name. For example, name "main" gives
     * <files>/ab/main.dat.
     */
    public static PrefsStore open(Context context, String name) {
        // Data files live in an "ab" subdirectory of the app's files dir; mkdirs does nothing when
        // it already exists.
        File dir = new File(context.getFilesDir(), "ab");
        dir.mkdirs();
        File f = new File(dir, name + ".dat");
        PrefsStore prefs = new PrefsStore(f);
        if (f.exists()) {
            InputStream rawIn = null;
            try {
                rawIn = new FileInputStream(prefs.file);
                InputStream inputStream = new BufferedInputStream(rawIn, 32768);
                CodedInputStream is = CodedInputStream.newInstance(inputStream);
                synchronized (prefs) {
                    while (true) {
                        // Reads alternating key and value strings until the TERMINATOR key. A
                        // truncated file throws from readString into the catch, and the entries
                        // read so far stay in the maps.
                        String key = is.readString();
                        if (TERMINATOR.equals(key)) {
                            break;
                        }
                        String value = is.readString();
                        prefs.strings.put(key, value);
                    }
                    while (true) {
                        String longKey = is.readString();
                        if (TERMINATOR.equals(longKey)) {
                            break;
                        }
                        long longValue = is.readInt64();
                        prefs.longs.put(longKey, Long.valueOf(longValue));
                    }
                }
                inputStream.close();
            } catch (Exception e) {
                IoUtils.closeQuietly(rawIn);
                Preconditions.logWarning("Error reading from " + prefs.file, e);
                // Only a malformed or truncated stream deletes the file, so the next open falls
                // back to the XML migration path; other read errors keep it.
                if (e instanceof InvalidProtocolBufferException) {
                    try {
                        prefs.file.delete();
                    } catch (Exception e2) {
                    }
                }
            }
        } else {
            // The platform keeps SharedPreferences as XML under <data
            // dir>/shared_prefs/<name>.xml; migration runs only when that file exists.
            File prefsDir = new File(context.getFilesDir().getParent(), "shared_prefs");
            File prefsXml = new File(prefsDir, StringUtils.concat(name, ".xml"));
            if (prefsXml.exists()) {
                SharedPreferences sp = context.getSharedPreferences(name, 0);
                synchronized (prefs) {
                    Iterator it = sp.getAll().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> entry = (Map.Entry) it.next();
                        Object value = entry.getValue();
                        // Ints and booleans are widened the same way PrefsEditor stores them;
                        // floats, string sets and other types are only logged and not migrated.
                        if (value instanceof String) {
                            prefs.strings.put(entry.getKey(), (String) value);
                        } else if (value instanceof Integer) {
                            prefs.longs.put(entry.getKey(), Long.valueOf(((Integer) value).longValue()));
                        } else if (value instanceof Long) {
                            prefs.longs.put(entry.getKey(), (Long) value);
                        } else if (value instanceof Boolean) {
                            prefs.longs.put(entry.getKey(), Long.valueOf(((Boolean) value).booleanValue() ? 1L : 0L));
                        } else {
                            Preconditions.warn("Unhandled value type:  " + entry.getKey() + " " + value + " " + value.getClass());
                        }
                    }
                    // Marks the migrated data unsaved and schedules the first write, so the next
                    // open finds the .dat file and does not migrate again.
                    prefs.version.incrementAndGet();
                    if (prefs.scheduled.compareAndSet(false, true)) {
                        UiUtils.postToMainDelayed(new FlushTask(prefs), 100L);
                    }
                }
            }
        }
        return prefs;
    }

    public final synchronized String getString(String key, String defaultValue) {
        String value;
        value = (String) this.strings.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Booleans also come back through here as 1 or 0, and floats as their int bits, since all of
     * them share the long map.
     */
    public final synchronized long getLong(String key, long defaultValue) {
        Long value;
        value = (Long) this.longs.get(key);
        if (value == null) {
            value = Long.valueOf(defaultValue);
        }
        return value.longValue();
    }

    /**
     * Takes the default first and the key second; the stored long is cast to int, keeping its low
     * 32 bits.
     */
    public final synchronized int getInt(int defaultValue, String key) {
        Long value;
        value = (Long) this.longs.get(key);
        if (value == null) {
            return defaultValue;
        }
        return (int) value.longValue();
    }
}
