package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.jms.MessageUtility;
import de.lanritro.integration.util.sax.serializationfw.SerializatorFacade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * <p>
 * Diese Klasse liesst den Inhalt einer JMS Message aus.
 * </p>
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class MessageReader {

	/**
	 * Konvertiert ein empfangenes Objekt in den ContentHolder
	 * </p>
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
	 * </p>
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
            return getContent((StreamMessage) msg);
        }
        else if (msg instanceof BytesMessage) {
            return getContent((BytesMessage) msg);
        }
        else if (msg instanceof MapMessage) {
        	return getContent((MapMessage)msg);
        }
        else if (msg instanceof ObjectMessage) {
        	return getContent((ObjectMessage)msg);
        }
        
        throw new UnknownMessageTypeException("Unsupported JMS message type. (" + msg.getClass().toString() + ")");
    }

	/**
	 * Liefert den Content einer OBjectMessage als XML-String.
	 * </p>
	 *
	 * @param msg Die JMS-Nachricht
	 *
	 * @return Der Inhalt der OBjectMessage als XML
	 *
	 * @throws JMSException
	 */
    private static String getContent(ObjectMessage msg) throws JMSException, IOException {

		try(StringWriter sw = new StringWriter()) {
			
		    //writer to write the serialized properties 
		    XMLWriter consumer = new XMLWriter (sw);
		 
		    try {
		        SerializatorFacade.serialize (msg.getObject(), consumer);
		    } catch (SAXException sxex) {
		    	throw new RuntimeException(sxex);
		    }
		    
		    return sw.toString();
		}
    }
    
	/**
	 * Gibt den Inhalt der {@link MapMessage} als XML-String zurueck.
	 * </p>
	 *
	 * @param msg Die JMS-Nachricht
	 * @return Der Inhalt der MapMessage als XML
	 * @throws JMSException
	 */
    private static String getContent(MapMessage msg)
    	throws JMSException {
    	
    	Element container = DocumentHelper.createElement("MapMessage");
    	
    	MessageUtility.renderMapMessageIntoElement(msg, container);
    	
        return container.asXML();
    }
    
	/**
	 * Gibt den eigentlichen Inhalt der kommenden {@link StreamMessage} zurueck.
	 * </p>
	 *
	 * @param msg Die JMS-Nachricht
	 *
	 * @return gelesene Daten der Stream-Message
	 *
	 * @throws JMSException
	 * @throws IOException
	 */
    private static byte[] getContent(StreamMessage msg) throws JMSException, IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Object obj = null;
        ObjectOutputStream oos = null;

        try {
            while (true) {
                obj = msg.readObject();

                if (obj instanceof byte[]) {
                    byte[] buff = (byte[]) obj;
                    baos.write(buff);
                } else {
                    msg.reset();
                    baos.reset();
                    oos = new ObjectOutputStream(baos);
                    while (true) {
                        obj = msg.readObject();
                        oos.writeObject(obj);
                    }
                }
            }
        } catch (MessageEOFException e) {
            // Message/Stream zuende
        } finally {
            if (oos != null) {
                oos.close();
            }
        }

        return baos.toByteArray();
    }

	/**
	 * Gibt den eigentlichen Inhalt der kommenden {@link BytesMessage} zurueck.
	 * </p>
	 *
	 * @param msg Die JMS-Nachricht
	 *
	 * @return Byte[] der gelesenen Bytes
	 *
	 * @throws JMSException
	 */
    private static byte[] getContent(final BytesMessage msg) throws JMSException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            int l = 0;
            byte[] buff = new byte[4096];
            while ((l = msg.readBytes(buff)) != -1) {
                baos.write(buff, 0, l);
            }
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
                // ignorieren
            }
        }

        return baos.toByteArray();
    }

	/**
	 * Liest die Header der JMS-Message in eine Map.
	 * </p>
	 *
	 * @param msg Die JMS nachricht
	 *
	 * @return Map mit den Header und Werten der JMS-Message
	 *
	 * @throws JMSException
	 */
    public static Map<String, String> getHeaders(Message msg) throws JMSException {

        Enumeration<String> en = msg.getPropertyNames();
        String s;
        Object obj;
        Map<String, String> store = new HashMap<>();
        
        while (en.hasMoreElements()) {
            s = en.nextElement();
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
