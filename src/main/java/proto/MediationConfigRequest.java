/*
 * Pairs a FormatRequest with the token of the previous config. Each builder setter calls
 * copyOnWrite() before writing, then sets that field's bit in bitField (1 for adRequest, 2 for
 * token), so the bits record which fields were given.
 */
package proto;

/** Asks the mediation server for the config of one ad request, with the last config's token. */
public final class MediationConfigRequest extends GeneratedMessageBuilder {
  static final String FIELDS = "adRequest token";
  public static final MediationConfigRequest DEFAULT_INSTANCE = new MediationConfigRequest();

  public int bitField;
  public FormatRequest adRequest;
  public String token;

  public static Builder newBuilder() {
    return new Builder(DEFAULT_INSTANCE);
  }

  public static final class Builder extends GeneratedMessageBuilder.Builder<MediationConfigRequest> {
    Builder(MediationConfigRequest message) {
      super(message);
    }

    public void setAdRequest(FormatRequest adRequest) {
      copyOnWrite();
      instance.bitField |= 1;
      instance.adRequest = adRequest;
    }

    public void setToken(String token) {
      copyOnWrite();
      instance.bitField |= 2;
      instance.token = token;
    }
  }
}
