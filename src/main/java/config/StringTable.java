/*
 * Gives the shared identity reference, request keys built from an index, and an API base URL read
 * from a system property.
 */
package config;

import java.util.concurrent.atomic.AtomicReference;

public final class StringTable {

    public static final AtomicReference<String> current = new AtomicReference<>();

    public static String get(int index) {
        return "e" + index;
    }

    public static String baseUrl() {
        // Falls back to a local address when the api.baseUrl property is unset.
        return System.getProperty("api.baseUrl", "http://127.0.0.1:8080/");
    }

    public static String defaultHeader() {
        return get(0);
    }
}
