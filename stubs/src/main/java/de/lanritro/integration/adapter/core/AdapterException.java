/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.core;

public class AdapterException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdapterException(String message) {
        super(message);
    }
}
