/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.repository;

public class DocumentNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public DocumentNotFoundException(String message) {
        super(message);
    }
}
