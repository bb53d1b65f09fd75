/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.logging;

import org.slf4j.LoggerFactory;

public final class LogHelper {
    private LogHelper() {
    }

    public static void generalError(Throwable error) {
        LoggerFactory.getLogger("X4").error(String.valueOf(error.getMessage()), error);
    }
}
