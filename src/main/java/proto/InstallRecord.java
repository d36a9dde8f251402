/*
 * Keeps, for one package, the last ad click and its outcome: a status code (0 clicked, 1
 * installed, 2 removed), the click time, and that click's referrer tag and campaign. newBuilder()
 * starts from the empty default, while toBuilder() starts from this record.
 */
package proto;

/** The last ad click on a package and what became of it (status 0 clicked, 1 installed, 2 removed). */
public final class InstallRecord extends GeneratedMessageBuilder {
  static final String FIELDS = "status clickTime referrerTag campaign";
  public static final InstallRecord DEFAULT_INSTANCE = new InstallRecord();

  public int bitField;
  public int status;
  public long clickTime;
  public String referrerTag;
  public String campaign;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  @Override
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<InstallRecord> {
    Builder(InstallRecord message) {
      super(message);
    }
  }
}
