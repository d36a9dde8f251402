/*
 * Hashes bytes with MD5; the checked exception becomes unchecked, since every Java platform must
 * provide MD5.
 */
package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
  /** The MD5 digest (16 bytes). */
  public static byte[] digest(byte[] data) {
    try {
      return MessageDigest.getInstance("MD5").digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
