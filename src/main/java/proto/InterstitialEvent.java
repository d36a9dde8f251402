/*
 * Describes one interstitial event, with its plain fields left to the base class and its one-of
 * trigger handled here. The trigger is kept as triggerCase plus an Object: case 2 holds a Delay
 * and case 7 a CriteriaSelector. writeTo() appends the trigger after the base fields as field 100
 * + triggerCase, and readField() claims fields 102 and 107, so a written trigger reads back with
 * the same case.
 */
package proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * An interstitial event of the "actintevts" setting: its type, ad id, intervals and skip rate, and
 * one trigger (case 2: a Delay, case 7: a CriteriaSelector on the activity's class name).
 */
public final class InterstitialEvent extends GeneratedMessageBuilder {
  static final String FIELDS = "eventType interstitialInterval offerwallInterval skipRate adId - - format";
  public static final InterstitialEvent DEFAULT_INSTANCE = new InterstitialEvent();

  public int bitField0;
  public int eventType;
  public Frequency interstitialInterval;
  public Frequency offerwallInterval;
  public double skipRate;
  public String adId;
  public int format;
  /**
   * Stays 0 until readField() reads a trigger, then holds 2 for a Delay or 7 for a
   * CriteriaSelector.
   */
  public int triggerCase;
  public Object trigger;

  public int getEventType() {
    return eventType;
  }

  public static Builder<InterstitialEvent> newBuilder() {
    return new Builder<>(DEFAULT_INSTANCE);
  }

  @Override
  public void writeTo(CodedOutputStream out) throws IOException {
    super.writeTo(out);
    // The trigger is nested as length-delimited bytes under field 100 + triggerCase; for example,
    // a Delay with case 2 goes to field 102.
    if (trigger != null) out.writeByteArray(100 + triggerCase, ((WireMessage) trigger).toByteArray());
  }

  @Override
  public boolean readField(int tag, CodedInputStream in) throws IOException {
    // A tag packs the field number above three wire-type bits, so tag 818 (102 << 3 | 2) gives
    // number 102.
    int number = tag >>> 3;
    if (number != 102 && number != 107) return super.readField(tag, in);
    triggerCase = number - 100;
    // Parses the nested bytes into a fresh message, replacing any trigger read earlier in the same
    // input.
    trigger = parse(number == 102 ? new Delay() : new CriteriaSelector(), in.readByteArray());
    return true;
  }

  /** Trigger case 2: the time before the event fires, or the least time it needs. */
  public static final class Delay extends GeneratedMessageBuilder {
    static final String FIELDS = "delayMillis";
    public static final Delay DEFAULT_INSTANCE = new Delay();

    public int bitField0;
    public long delayMillis;

    public static Builder<Delay> newBuilder() {
      return new Builder<>(DEFAULT_INSTANCE);
    }
  }

  /** Trigger case 7: matches activities whose class name matches classPattern. */
  public static final class CriteriaSelector extends GeneratedMessageBuilder {
    static final String FIELDS = "matchFlag classPattern";
    public static final CriteriaSelector DEFAULT_INSTANCE = new CriteriaSelector();

    public int bitField0;
    public boolean matchFlag;
    public String classPattern;
  }

  /** How often an ad may show: the least seconds between two, and the share of chances taken. */
  public static final class Frequency extends GeneratedMessageBuilder {
    static final String FIELDS = "interval sample";
    public static final Frequency DEFAULT_INSTANCE = new Frequency();

    public int bitField0;
    public long interval;
    public double sample;

    public static Builder<Frequency> newBuilder() {
      return new Builder<>(DEFAULT_INSTANCE);
    }
  }
}
