/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util;

import java.util.Hashtable;

public final class PropertyParser {
    private PropertyParser() {
    }

    /**
     * Reads "name=value" entries separated by ';' or line breaks, split at the first '='; names and
     * values are trimmed and entries without '=' are skipped.
     */
    public static Hashtable<String, String> parse(String text) {
        Hashtable<String, String> properties = new Hashtable<>();
        for (String entry : text.split("[;\\r\\n]+")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                properties.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
        return properties;
    }
}
