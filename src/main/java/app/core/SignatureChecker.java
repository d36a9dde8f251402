package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import crypto.Digests;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SignatureChecker {
  public static final List<String> KNOWN_PACKAGE_PREFIXES =
      Collections.unmodifiableList(Arrays.asList("com.appspot.swisscodemonkeys.", "com.zalnonex.", "com.appbrain.", "com.swiss_codemonkeys."));

  /**
   * Returns the version code of the given package, or -1 if the package isn't installed or can't be read.
   * For the Play Store package the version code is negative if none of its signatures is the expected one.
   */
  public static int getVersionCode(String packageName) {
    PackageInfo packageInfo = null;
    try {
      int getSigFlags = 0;
      // Signing data is requested only for the Play Store package; every other package is read
      // with flags 0.
      if (packageName.equals("com.android.vending")) {
        getSigFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
            PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
      }
      packageInfo = PackageUtil.getPackageManager().getPackageInfo(packageName, getSigFlags);

      // Check signature for android market.
      if (packageName.equals("com.android.vending")) {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          // On API 28+, a single signer is checked against its full rotation history, so a match
          // with any past certificate counts.
          if (packageInfo.signingInfo.hasMultipleSigners()) {
            signatures = packageInfo.signingInfo.getApkContentsSigners();
          } else {
            signatures = packageInfo.signingInfo.getSigningCertificateHistory();
          }
        } else {
          signatures = packageInfo.signatures;
        }
        boolean isWrongSignature = true;
        for (Signature signature : signatures) {
          // Each certificate is digested and encoded without padding or line breaks, then compared
          // with the expected value.
          byte[] signatureBytes = Digests.digest(signature.toByteArray());
          // Base64 encoding is URL-safe and doesn't contain padding.
          String s = Base64.encodeToString(signatureBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
          if ("zen2II1nK1Sx2swLcCn16w".equals(s)) {
            isWrongSignature = false;
            break;
          }
        }
        final int code = packageInfo.versionCode;
        // A mismatch is reported as the negated version code, for example 8 becomes -8. A
        // versionCode of 1 then reads the same as "not installed".
        return isWrongSignature ? -code : code;
      }
    } catch (Throwable t) {
      t.printStackTrace();
      packageInfo = null;
    }

    if (packageInfo == null) {
      return -1;
    }

    return packageInfo.versionCode;
  }

  /**
   * If packageName is a known package name, strips off the common app prefix and returns the rest of the package name.
   * Otherwise returns null.
   */
  public static String stripPackagePrefix(String packageName) {
    // The first matching prefix in list order wins. Each prefix ends in a dot, so "x.y.app" with
    // prefix "x.y." gives "app".
    for (String prefix : KNOWN_PACKAGE_PREFIXES) {
      if (packageName.startsWith(prefix)) {
        return packageName.substring(prefix.length());
      }
    }
    return null;
  }
}
