package app.format;

import java.util.Locale;

/**
 * Builds a string from constant pieces with values inserted between them.
 *
 * <p>Each slot's kind selects the value: 1 inserts the string argument,
 * 2 the first long, 3 the int and 4 the second long, the numeric ones
 * through their format pattern.
 */
public final class TemplateFormatter {

  public final String[] literals;
  public final int[] kinds;
  public final String[] formats;
  public final int partCount;

  public TemplateFormatter(String[] literals, int[] kinds, String[] formats, int partCount) {
    this.literals = literals;
    this.kinds = kinds;
    this.formats = formats;
    this.partCount = partCount;
  }

  /**
   * Literals must hold partCount + 1 entries and kinds and formats at least partCount, since the
   * last literal follows the final slot. With partCount 2, literals {"a","b","c"} give a, slot 0,
   * b, slot 1, c.
   */
  public String format(String stringArg, long longArg, int intArg, long otherLongArg) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < this.partCount; i++) {
      builder.append(this.literals[i]);
      // A kind outside 1 to 4 inserts nothing, so the slot only contributes its literal.
      switch (this.kinds[i]) {
        case 1:
          builder.append(stringArg);
          break;
        case 2:
          // Locale.US keeps number formatting fixed regardless of the device's locale settings.
          builder.append(String.format(Locale.US, this.formats[i], longArg));
          break;
        case 3:
          builder.append(String.format(Locale.US, this.formats[i], intArg));
          break;
        case 4:
          builder.append(String.format(Locale.US, this.formats[i], otherLongArg));
          break;
      }
    }
    return builder.append(this.literals[this.partCount]).toString();
  }
}
