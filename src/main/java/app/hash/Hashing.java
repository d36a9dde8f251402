/*
 * A stable string hash, independent of String.hashCode and the platform charset.
 */
package app.hash;

import java.nio.charset.StandardCharsets;

public final class Hashing {
  /** 64-bit FNV-1a of the string's UTF-8 bytes. */
  public static long longHash(String s) {
    long h = 0xcbf29ce484222325L;
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      // Masking keeps each byte unsigned, so -1 mixes in as 255.
      h = (h ^ (b & 0xff)) * 0x100000001b3L;
    }
    return h;
  }
}
