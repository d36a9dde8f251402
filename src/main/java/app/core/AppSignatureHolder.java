/*
 * The hash is computed once, when the nested class is first used. The first signature of this
 * app's package is digested and Base64-encoded, and any failure leaves the hash null.
 */
package app.core;

import android.content.pm.PackageManager;
import android.util.Base64;

import crypto.Digests;

/** The digest of the app's own signing certificate, sent as the "sig" parameter. */
public final class AppSignatureHolder {
  public static int state;

  public static final class SignatureHash {
    public static final String hash = compute();

    private static String compute() {
      try {
        byte[] cert = PackageUtil.getPackageManager().getPackageInfo(AppContext.get().getPackageName(),
            PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        // The URL-safe alphabet with no padding or line breaks lets the value go into a request
        // parameter unchanged.
        return Base64.encodeToString(Digests.digest(cert), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
      } catch (Exception e) {
        return null;
      }
    }
  }
}
