/*
 * One shared holder for the name list; it is null until first set, and the reference swaps
 * atomically between threads.
 */
package app.core;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The installed packages with a known company prefix, as last published by PackageUtil. */
public final class InstalledPackageNames {
  public static final AtomicReference<List<String>> names = new AtomicReference<>();
}
