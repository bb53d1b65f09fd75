/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server.api;

public interface ProcessStatus {
    String getName();

    boolean isInService();

    long getRunning();
}
