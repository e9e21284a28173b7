/*
 * Formats a count with a metric prefix and unit, dividing by 1000 up to T: format(1500, "B") gives
 * "1.5 kB" and 999 gives "999 B". Locale.US forces a dot as the decimal separator.
 */
package util;

import java.util.Locale;

public final class UnitFormatter {

    public static String format(long value, String unit) {
        String[] prefixes = {"", "k", "M", "G", "T"};
        double scaled = value;
        int i = 0;
        while (Math.abs(scaled) >= 1000 && i < prefixes.length - 1) {
            scaled /= 1000;
            i++;
        }
        return String.format(Locale.US, i == 0 ? "%.0f %s%s" : "%.1f %s%s", scaled, prefixes[i], unit);
    }
}
