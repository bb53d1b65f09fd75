/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.core;

/** The status an operation leaves: 1 ok, 0 timeout exceeded (nothing done), -1 error. */
public class Status {
    private int status = 1;

    public void setOk() {
        status = 1;
    }

    public void setTimeoutExceed() {
        status = 0;
    }

    public void setError() {
        status = -1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
