/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server.license;

public enum Reaction {
    Log
}
