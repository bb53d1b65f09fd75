package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.util.sax.deserializationfw.DeserializatorFacade;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import org.xml.sax.InputSource;

/**
 * <p>
 * Der ObjectMessageFactory erzeugt aus dem Inhalt eines String-&Uuml;bergabeparameter
 * eine Object-Message.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class ObjectMessageFactory {

    private ObjectMessageFactory() {
    	super();
    }

    /**
	 * Erzeugt ein eine Object-Message.
	 *
	 * @param jctx Kontext-Factory
	 * @param headers Header-Werte mit denen die Nachricht gesetzt werden soll
	 *
	 * @return ObjectMessage
	 *
     * @throws JMSException
     * @throws NamingException
	 */
    public static ObjectMessage createMessage(final Context jctx, final Map<String, String> headers) throws JMSException, NamingException {

        ObjectMessage msg = jctx.getSession().createObjectMessage();
        HeaderSetter.setHeader(jctx, headers, msg);
        return msg;
    }

    /**
	 * Erzeugt ein eine Object-Message
	 *
	 * @param jctx JMS-Context (Encoding / Providerinformationen)
	 * @param ht Properties der Message
	 * @param xml Das serialisierte Objekt als XML
	 *
	 * @return ObjectMessage
	 *
	 * @throws JMSException
	 * @throws NamingException
	 */
    public static ObjectMessage createMessage(final Context jctx,
    										final Map<String, String> ht,
    										final String xml)
    	throws JMSException, NamingException {

        ObjectMessage msg = createMessage(jctx, ht);
        
        if(null != xml && xml.trim().length() > 0) {
            //convert xml to object
            try {
                msg.setObject((Serializable) DeserializatorFacade.deserialize (new InputSource (new StringReader(xml))));
            } catch (Exception sxex) {
            	throw new RuntimeException(sxex);
            }
        }
        
        return msg;
    }
}
