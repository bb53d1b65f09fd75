/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.util.common;

public enum Action {
    SEND, RECEIVE, BROWSE
}
