/*
 * Reads device state on demand from the system services through one shared instance; every query
 * copes with a missing service by reporting false or a clear bit.
 */
package common;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import app.core.PlatformCompat;

/** Power, storage and screen state of the device, for the ad SDK's device payload. */
public final class DeviceState {
  /**
   * Created eagerly at class load; get always returns this same object.
   */
  private static final DeviceState instance = new DeviceState();

  public static DeviceState get() {
    return instance;
  }

  public boolean isPowerSaveMode(Context context) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return pm != null && pm.isPowerSaveMode();
  }

  public int freeStorageKb() {
    return PlatformCompat.getInstance().getFreeStorageKb();
  }

  /** Bit 1: the screen is on; bit 2: the keyguard is locked. */
  public int screenFlags(Context context) {
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    // Example: screen on and keyguard locked gives 3; screen off and unlocked gives 0.
    return (pm != null && pm.isInteractive() ? 1 : 0) | (km != null && km.isKeyguardLocked() ? 2 : 0);
  }
}
