/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server.api;

import de.lanritro.integration.server.management.IFTableProxy;

import java.util.List;
import java.util.UUID;

public interface i_iXjava {
    void setAllInService(boolean inService);

    void stopWorkflow(UUID instance);

    void resetCache();

    List<ProcessStatus> listAllProcesses();

    IFTableProxy getIFTable();
}
