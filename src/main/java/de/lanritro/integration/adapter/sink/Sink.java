/*
 * Discards the incoming process document. Its "Null" operation answers with no document, and its
 * "Empty" operation answers with a zero-length binary document. init stores the Status object that
 * both operations mark as ok, so init must run before either operation is called. The
 * configuration bean has no parameters.
 */
package de.lanritro.integration.adapter.sink;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

/**
 * Sink adapter implementation.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Empty Output Adapter",
        category = "X4 Tools",
        description = "Empties the process data stream and serves as data sink in order to create a well-defined state "
                +"within the process. "
                +"The sink adapter is particularly useful during the production mode of the X4 Server, "
                +"in order to create an empty file without the need of accessing a file system. "
                +"This adapter does not expect any input data and outputs a binary document with a 0 byte length "
                +"or does not output anything (Null).",
        configurationBeanClass = Sink.Configuration.class,
        version="1.0.0")
public class Sink implements Adapter {

    /**
     * Set only by init; doNull and doEmpty dereference it, so calling either one before init
     * throws NullPointerException.
     */
    private Status status;
    private final Configuration configuration = new Configuration();

    /**
     * actionId is not used.
     */
    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
    }

    /**
     * Get configuration bean.
     *
     * @return configuration bean
     */
    @Override
    public Object getConfigurationBean() {
        return configuration;
    }

    /**
     * Nothing is acquired in init, so there is nothing to release here.
     */
    public void cleanup() throws AdapterException {
    }

    /**
     * Discard incoming document and respond with <code>null</code>.
     *
     * @param input incoming document
     * @return <code>null</code>
     */
    @AdapterOperation(name = "Null")
    public X4Document doNull(X4Document input) {
        // The input is never read; the status is marked ok and null goes back to the caller.
        status.setOk();
        return null;
    }

    /**
     * Discard incoming document and respond with an empty document.
     *
     * @param input ignored incoming document
     * @return empty document
     */
    @AdapterOperation(name = "Empty")
    public X4Document doEmpty(X4Document input) {
        status.setOk();
        // A fresh zero-length array; with no bytes, the US-ASCII charset label has no characters
        // to describe.
        byte[] empty = new byte[0];
        return X4DocumentFactory.createX4Document(empty, "US-ASCII", "application/octet-stream");
    }

    /**
     * Adapter configuration.
     */
    public static class Configuration {

    }
}
