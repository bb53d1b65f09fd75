/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.util.common;

import java.io.Serializable;

public class StatusHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private int status = 1;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
