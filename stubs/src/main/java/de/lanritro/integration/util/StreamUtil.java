/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
    private StreamUtil() {
    }

    public static byte[] readToArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
