package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * <p>
 * Der TextMessageFactory erzeugt aus dem Inhalt eines String-&Uuml;bergabeparameter
 * eine Text-Message.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class TextMessageFactory {

    private TextMessageFactory() {
    	super();
    }

    /**
	 * Erzeugt eine Text-Message.
	 *
	 * @param jctx Kontext-Factory
	 * @param headers Header-Werte mit denen die Nachricht gesetzt werden soll
	 *
	 * @return TextMessage
	 *
     * @throws JMSException
     * @throws NamingException
	 */
    public static TextMessage createMessage(final Context jctx, final Map<String, String> headers) throws JMSException, NamingException {

        TextMessage msg = jctx.getSession().createTextMessage();
        HeaderSetter.setHeader(jctx, headers, msg);
        return msg;
    }

    /**
	 * Erzeugt eine Text-Message.
	 *
	 * @param jctx JMS-Context (Encoding / Providerinformationen)
	 * @param ht Properties der Message
	 * @param body Inhalt der Message
	 *
	 * @return TextMessage
	 *
     * @throws JMSException
     * @throws NamingException
	 */
    public static TextMessage createMessage(final Context jctx,
    										final Map<String, String> ht,
    										final String body)
    	throws JMSException, NamingException {

        TextMessage msg = createMessage(jctx, ht);
        msg.setText(body);
        return msg;
    }
}
