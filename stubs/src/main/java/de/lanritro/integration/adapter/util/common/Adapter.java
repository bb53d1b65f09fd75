/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.util.common;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

/** A connection-style adapter that AdapterConnector drives. */
public interface Adapter {
    void connect(Action action, Map<String, Object> params, StatusHolder status) throws AdapterException;

    X4Document send(X4Document doc, StatusHolder status);

    X4Document receive(StatusHolder status);

    X4Document browse(StatusHolder status);

    void disconnect();

    void commit() throws AdapterException;

    void rollback();
}
