/*
 * Describes one install-related event: the device payload, the package, a state code, both
 * wall-clock and elapsed-realtime timestamps, the referrer tag and campaign, a skipRedirect flag
 * and the install time. A message starts either empty from newBuilder() or from toBuilder() on an
 * existing event.
 */
package proto;

/** An ad click, install or removal, queued and sent with action "ev". */
public final class InstallEvent extends GeneratedMessageBuilder {
  static final String FIELDS = "payload packageName state wallTime elapsedRealtime referrerTag campaign"
      + " skipRedirect installTime";
  public static final InstallEvent DEFAULT_INSTANCE = new InstallEvent();

  public int bitField;
  public DeviceReport payload;
  public String packageName;
  public int state;
  public long wallTime;
  public long elapsedRealtime;
  public String referrerTag;
  public String campaign;
  public boolean skipRedirect;
  public long installTime;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<InstallEvent> {
    Builder(InstallEvent message) {
      super(message);
    }
  }
}
