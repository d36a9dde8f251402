/*
 * One shared instance whose deviceIds provider makes a new, empty HashSet on every get.
 */
package app.ads;

import java.util.HashSet;
import java.util.Set;

import app.core.ValueProvider;

/**
 * Devices that get test ads; none are listed.
 */
public final class TestDevices {
  public static final TestDevices INSTANCE = new TestDevices();

  public final ValueProvider<Set<String>> deviceIds = HashSet::new;
}
