package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import javax.jms.Topic;
import javax.naming.NamingException;

/**
 * <p>
 * Der TopicFactory macht das Topic des JMS-Servers ansprechbar.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class TopicFactory {

    private TopicFactory() {
    	super();
    }
    
    /**
	 * Liefert das Topic vom Anwendungsserver.
	 *
     * @param jctx Kontext-Factory
     *
     * @throws NamingException
     * @throws ContextException
	 */
    public static void getTopic(Context jctx) throws NamingException, ContextException {
    	
        try {
            jctx.setTopic((Topic) jctx.getNamingContext().lookup(jctx.getObjectId()));
        } catch (java.lang.ClassCastException ex) {
            throw new ContextException(ex.getClass().toString() + " : " + ex.getMessage());
        }
    }
}
