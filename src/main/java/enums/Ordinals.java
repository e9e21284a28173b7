/*
 * Returns the constant's zero-based declaration position within its enum.
 */
package enums;

public final class Ordinals {
    public static int of(Enum<?> value) {
        return value.ordinal();
    }
}
