package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * <p>
 * Diese Klasse liesst den Inhalt einer JMS Message aus.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class MessageReader2 {

	/**
	 * Konvertiert ein empfangenes Objekt in den ContentHolder
	 *
	 * @param obj Das empfangenes Objekt
	 *
	 * @return Content Holder
	 */
    public static ContentHolder toContentHolder(Object obj) {
    	
    	if (obj == null) {
    		return new ContentHolder("");
    	}
    	if (obj instanceof String) {
    		return new ContentHolder((String)obj);
    	}
    	if (obj instanceof byte[]) {
    		return new ContentHolder((byte[])obj);
    	}
    	return new ContentHolder(obj.toString());
    }

	/**
	 * Gibt den eigentlichen Inhalt der JMS-Message zurueck.
	 *
	 * @param msg Die JMS-Nachricht
	 *
	 * @return Body (String oder byte[])
	 *
	 * @throws JMSException
	 * @throws UnknownMessageTypeException
	 * @throws IOException
	 */
    public static Object getContent(final Message msg) throws JMSException, UnknownMessageTypeException, IOException {
        
        if (msg instanceof TextMessage) {
            return ((TextMessage) msg).getText();
        }
        else if (msg instanceof StreamMessage) {
            return MessageReader.getContent(msg);
        }
        else if (msg instanceof BytesMessage) {
            return MessageReader.getContent(msg);
        }
        
        throw new UnknownMessageTypeException("Unsupported JMS message type. (" + msg.getClass().toString() + ")");
    }

    /**
	 * Liest die Header der JMS-Message in eine Map.
	 *
	 * @param msg Die JMS nachricht
	 *
	 * @return Map mit den Header und Werten der JMS-Message
	 *
	 * @throws JMSException
	 */
    public static Map<String, String> getHeaders(Message msg) throws JMSException {

    	@SuppressWarnings("rawtypes")
		Enumeration en = msg.getPropertyNames();
        String s;
        Object obj;
        Map<String, String> store = new Hashtable<>();
        while (en.hasMoreElements()) {
            s = (String)en.nextElement();
            obj = msg.getObjectProperty(s);
            store.put(s, String.valueOf(obj));
        }
        
        if (msg.getJMSMessageID() != null) {
        	store.put("JMSMessageID", msg.getJMSMessageID());
        }
        if (msg.getJMSCorrelationID() != null) {
        	store.put("JMSCorrelationID", msg.getJMSCorrelationID());
        }
        if (msg.getJMSReplyTo() != null) {
        	if (msg.getJMSReplyTo() instanceof Queue) {
        		String queueName = ((Queue)msg.getJMSReplyTo()).getQueueName();
        		if (queueName != null) {
        			store.put("JMSReplyTo", ((Queue)msg.getJMSReplyTo()).getQueueName());
        		}
        	}
        }

        return store;
    }
}
