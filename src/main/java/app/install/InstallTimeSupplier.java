/*
 * Converts the package's firstInstallTime from milliseconds to seconds; a non-positive time or any
 * exception yields the current time instead.
 */
package app.install;

import app.core.AppContext;
import app.core.PackageUtil;
import app.core.ValueProvider;

/** The app's first install time in seconds since 1970 (now if unknown). */
public final class InstallTimeSupplier implements ValueProvider<Integer> {
  @Override
  public Integer get() {
    try {
      long installed = PackageUtil.getPackageManager()
          .getPackageInfo(AppContext.get().getPackageName(), 0).firstInstallTime;
      // The division comes before the int cast, because the milliseconds themselves would not fit
      // in an int.
      return (int) ((installed > 0 ? installed : System.currentTimeMillis()) / 1000L);
    } catch (Exception e) {
      return (int) (System.currentTimeMillis() / 1000L);
    }
  }
}
