/*
 * Form-encodes query values with URLEncoder, e.g. "a b&c" becomes "a+b%26c". The checked exception
 * cannot occur, because every Java platform supports UTF-8, so it is rethrown unchecked.
 */
package cmn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder {
  /** Encodes a query value as UTF-8; null gives "". */
  public static String encode(String s) {
    try {
      return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
