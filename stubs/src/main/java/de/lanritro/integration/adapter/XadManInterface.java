/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter;

import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.util.Hashtable;

public interface XadManInterface {
    X4Document execute(Hashtable parameters);

    int getStatus();

    boolean Activate();

    boolean Passivate();

    void init(ProjectExplorer projectExplorer);
}
