/*
 * Message of thirteen fields, numbered 1 to 13 in FIELDS order, with presence bits 0 to 12 in
 * bitField0.
 */
package proto;

/**
 * An alert the ad server sends to be shown in the app: its message and buttons, and what the
 * positive button opens (actionType, target).
 */
public final class AlertData extends GeneratedMessageBuilder {
  static final String FIELDS = "id message positiveText negativeText negativeButton actionType target flags allowReshow colorScheme clickable text type";
  public static final AlertData DEFAULT_INSTANCE = new AlertData();
  /**
   * Declared after DEFAULT_INSTANCE, so the parser wraps an already built instance; each parse
   * fills a copy of it.
   */
  public static final Parser<AlertData> PARSER = DEFAULT_INSTANCE.getParserForType();

  public int bitField0;
  public int id;
  public String message;
  public String positiveText;
  public String negativeText;
  public boolean negativeButton;
  public int actionType;
  public String target;
  public int flags;
  public boolean allowReshow;
  public int colorScheme;
  public boolean clickable;
  /** A notification alert's link and its kind (as actionType). */
  public String text;
  public int type;

  /**
   * Both accessors return the decoded value, not whether the field was present.
   */
  public boolean hasNegativeButton() {
    return negativeButton;
  }

  public boolean isClickable() {
    return clickable;
  }
}
