/*
 * Converts a one-based value to a zero-based ordinal, so 1 gives 0.
 */
package enums;

public final class EnumValues {

    public static int ordinal(int value) {
        return value - 1;
    }
}
