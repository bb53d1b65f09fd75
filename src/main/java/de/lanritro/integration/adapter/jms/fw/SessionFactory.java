package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.TopicConnection;

/**
 * <p>
 * Der SessionFactory verwaltet die Erzeugung der QueueSession bzw. der
 * TopicSession auf einem JMS-Server.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class SessionFactory {

    private SessionFactory() {
    	super();
    }

    /**
	 * Erzeugt die Session als Queue- oder TopicSession.
	 *
     * @param jctx Kontext-Factory
     * 
     * @throws JMSException
	 */
    public static void getSession(final Context jctx) throws JMSException {
        
    	setClientId(jctx);
    	
        if (jctx.getApproach() == Approach.QUEUE) {
            QueueConnection conn = (QueueConnection) jctx.getConnection();
            
            jctx.setSession(conn.createQueueSession(jctx.isTransacted(), jctx.getAckMode()));
        }

        if (jctx.getApproach() == Approach.TOPIC) {
            TopicConnection conn = (TopicConnection) jctx.getConnection();
            jctx.setSession(conn.createTopicSession(jctx.isTransacted(), jctx.getAckMode()));
        }
    }
    
    /**
     * Setzt die JMS-Client-ID an der Connection.
     * 
     * @param jctx Kontext-Factory
     * 
     * @throws JMSException
     */
    public static void setClientId(final Context jctx) throws JMSException {
    	String clientId = jctx.getClientID();
    	if (clientId == null || clientId.length() == 0 || clientId.trim().equalsIgnoreCase("") ) {
    		return;
    	} else {
    		jctx.getConnection().setClientID(jctx.getClientID());
    	}
    }
}
