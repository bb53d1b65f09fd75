/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.core;

public interface Adapter {
    void init(Status status, long actionId) throws AdapterException;

    Object getConfigurationBean();

    void cleanup() throws AdapterException;
}
