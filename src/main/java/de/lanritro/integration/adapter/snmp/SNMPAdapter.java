package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.concurrent.Callable;

import org.dom4j.Document;

/**
 * Reads from and sends traps to SNMP agents. The input is a {@code <root>} with one
 * {@code <pdu oid="..."/>} element per object; the result has the same shape.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "SNMP",
        category = "Network",
        description = "Reads values from an SNMP agent (Get, GetNext, GetBulk, optionally as a walk) and sends traps and informs.",
        configurationBeanClass = ConfigurationBean.class,
        version = "1.0.0")
public class SNMPAdapter implements Adapter {

    private final ConfigurationBean configuration = new ConfigurationBean();
    private Status status;

    @Override
    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
    }

    @Override
    public Object getConfigurationBean() {
        return configuration;
    }

    @Override
    public void cleanup() throws AdapterException {
    }

    @AdapterOperation(name = "Get")
    public X4Document doGet(X4Document input) {
        return run(() -> new GetOperation(configuration).execute(input));
    }

    @AdapterOperation(name = "GetNext")
    public X4Document doGetNext(X4Document input) {
        return run(() -> new GetNextOperation(configuration).execute(input));
    }

    @AdapterOperation(name = "GetBulk")
    public X4Document doGetBulk(X4Document input) {
        return run(() -> new GetBulkOperation(configuration).execute(input));
    }

    @AdapterOperation(name = "Send Trap")
    public X4Document doSendTrap(X4Document input) {
        return run(() -> new SendTrapOperation(configuration).execute(input));
    }

    private X4Document run(Callable<Document> operation) {
        try {
            Document result = operation.call();
            if (result == null) {
                status.setError();
                return null;
            }
            status.setOk();
            return X4DocumentFactory.createX4Document(result);
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }
}
