/*
 * One shared, mutable options object reached through get(); its fields start at the Java defaults
 * (0, false, null) until the app sets them.
 */
package app.interstitial;

/**
 * The app's options for the ad SDK: the frame style and colour of its screens, whether it runs in
 * the background (no location then), and the JobScheduler job id (null: the SDK's own).
 */
public final class SdkOptions {
  private static final SdkOptions instance = new SdkOptions();
  public int style;
  public int color;
  public boolean inBackground;
  public Integer jobId;

  public static SdkOptions get() {
    return instance;
  }
}
