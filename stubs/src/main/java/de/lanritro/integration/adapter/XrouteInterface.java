/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Map;

public interface XrouteInterface {
    X4Document execute(Map<String, Object> params);

    boolean Activate();

    boolean Passivate();

    void init();

    int getStatus();
}
