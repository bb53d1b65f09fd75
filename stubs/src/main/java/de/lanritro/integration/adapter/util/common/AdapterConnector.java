/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.util.common;

import de.lanritro.integration.adapter.XrouteInterface;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.Serializable;
import java.util.Map;

/**
 * Runs one action of the adapter class set with setAdapterClass: connect, send the input document
 * or receive or browse, disconnect, then commit or roll back when the parameter transacted is true;
 * a failed commit leaves the status -1.
 */
public class AdapterConnector implements XrouteInterface, Serializable {
    private static final long serialVersionUID = 1L;
    private Class<? extends Adapter> adapterClass;
    private StatusHolder status = new StatusHolder();

    protected void setAdapterClass(Class<? extends Adapter> adapterClass) {
        this.adapterClass = adapterClass;
    }

    public X4Document execute(Map<String, Object> params) {
        status = new StatusHolder();
        Action action = Action.valueOf(String.valueOf(params.get("action")).trim().toUpperCase());
        Adapter adapter;
        try {
            adapter = adapterClass.getDeclaredConstructor().newInstance();
            adapter.connect(action, params, status);
        } catch (Exception e) {
            status.setStatus(-1);
            return null;
        }
        X4Document result;
        switch (action) {
            case SEND:
                result = adapter.send((X4Document) params.get("input"), status);
                break;
            case RECEIVE:
                result = adapter.receive(status);
                break;
            default:
                result = adapter.browse(status);
        }
        adapter.disconnect();
        if (Boolean.parseBoolean(String.valueOf(params.get("transacted")).trim())) {
            if (status.getStatus() == -1) {
                adapter.rollback();
            } else {
                try {
                    adapter.commit();
                } catch (AdapterException e) {
                    status.setStatus(-1);
                }
            }
        }
        return result;
    }

    public boolean Activate() {
        return true;
    }

    public boolean Passivate() {
        return true;
    }

    public void init() {
    }

    public int getStatus() {
        return status.getStatus();
    }
}
