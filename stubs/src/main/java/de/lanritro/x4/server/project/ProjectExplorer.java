/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.x4.server.project;

public class ProjectExplorer {
}
