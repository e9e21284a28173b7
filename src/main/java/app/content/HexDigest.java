/*
 * Returns the MD5 digest of a byte array as 32 lowercase hex digits, two per byte; %02x prints a
 * negative byte unsigned, so -1 becomes ff, and the result is null only if MD5 is unavailable.
 */
package app.content;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexDigest {

    public static String hexDigest(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
