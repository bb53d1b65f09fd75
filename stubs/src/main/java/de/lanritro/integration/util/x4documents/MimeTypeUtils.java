/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;

public final class MimeTypeUtils {
    private MimeTypeUtils() {
    }

    /** The IANA (canonical) name of a Java charset name, e.g. "UTF8" gives "UTF-8". */
    public static String getIANAEncodingName(String encoding) {
        return Charset.forName(encoding).name();
    }
}
