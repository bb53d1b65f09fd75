package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

/**
 * <p>
 * Der ProducerFactory erzeugt je nach Konfiguration (Topic/Queue) den jeweiligen Producer.
 * </p>
 * 
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class ProducerFactory {

    private ProducerFactory() {
    	super();
    }
    
    /**
     * Erzeugt einen MessageProducer (Topic oder Queue orientiert).
     * 
     * @param jctx Kontext-Factory
     * 
     * @exception javax.jms.JMSException
     * @exception ContextException
     */
    public static void createProducer(final Context jctx) throws JMSException, ContextException {
        MessageProducer o = null;
        
        if (jctx.getApproach() == Approach.QUEUE) {
            o = ((QueueSession) jctx.getSession()).createSender(jctx.getQueue());
        }
        if (jctx.getApproach() == Approach.TOPIC) {
            o = ((TopicSession) jctx.getSession()).createPublisher(jctx.getTopic());
        }
        jctx.setMessageProducer(o);
    }
}
