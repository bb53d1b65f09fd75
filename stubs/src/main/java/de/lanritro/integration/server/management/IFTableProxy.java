/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server.management;

import java.util.Map;

/** The inflow table: per inflow key the PIDs of its running instances. */
public interface IFTableProxy {
    Map<String, Map<String, String>> getPIDtable();

    /** The process name of an inflow key; for an unknown key a text containing "No such row". */
    String getProcessName(String key);
}
