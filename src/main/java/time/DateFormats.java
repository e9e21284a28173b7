/*
 * Shared formatters for a long weekday date and for 24-hour time, in the default locale as it was
 * when the class loaded.
 */
package time;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {

    public static final Format dateFormat = new SimpleDateFormat("EEEE, d 'de' MMMM", Locale.getDefault());
    public static final Format timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
