package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import javax.jms.Queue;
import javax.naming.NamingException;

/**
 * <p>
 * Der QueueFactory macht die Queue des JMS-Servers ansprechbar.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class QueueFactory {

    private QueueFactory() {
    	super();
    }
    
    /**
	 * Liefert die Queue vom Anwendungsserver.
	 *
     * @param jctx Kontext-Factory
     * 
     * @throws NamingException
     * @throws ContextException
	 */
    public static void getQueue(final Context jctx) throws NamingException, ContextException {

        try {
            jctx.setQueue((Queue) jctx.getNamingContext().lookup(jctx.getObjectId()));
        } catch (java.lang.ClassCastException ex) {
            throw new ContextException(ex.getClass().toString() + " : " + ex.getMessage());
        }
    }
}
