/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.util.common;

public class AdapterException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdapterException(Exception cause) {
        super(cause);
    }
}
