/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.logging;

public final class MDC {
    private MDC() {
    }

    /** The label of the process action that runs the adapter; the runner has none. */
    public static String getActionLabel() {
        return "runner";
    }
}
