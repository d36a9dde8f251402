/*
 * Converts between 1-based enum values and 0-based positions: values(3) is {1, 2, 3} and
 * ordinal(3) is 2; toChoices is the same as values.
 */
package db;

/** Int enums numbered from 1: values(n) lists 1..n, ordinal(v) is v - 1. */
public final class ChoiceCodec {
  public static int[] values(int count) {
    int[] values = new int[count];
    for (int i = 0; i < count; i++) {
      values[i] = i + 1;
    }
    return values;
  }

  public static int[] toChoices(int count) {
    return values(count);
  }

  public static int ordinal(int value) {
    return value - 1;
  }
}
