/*
 * Static helpers: an equality test and a decrement that both throw NullPointerException on zero,
 * and string concatenation.
 */
package solver;

public final class Utils {
    public static boolean intEquals(int equals, int with) {
        // zero is rejected
        if (equals == 0) {
            // throw null raises a NullPointerException.
            throw null;
        }
        return equals == with;
    }

    public static int decrement(int value) {
        // zero is rejected
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    public static String concat(String first, String second) {
        // A null argument appears as "null" in the result.
        return first + second;
    }
}
