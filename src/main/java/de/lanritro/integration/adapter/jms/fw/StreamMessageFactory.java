package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.StreamMessage;
import javax.naming.NamingException;

/**
 * <p>
 * Der StreamMessageFactory erzeugt aus dem Content des &Uuml;bergabeparameter
 * eine Stream-Message.
 * </p>
 *
 */

@Copyright("Copyright by Example Vendor GmbH. All rights reserved.")
public class StreamMessageFactory {

    /**
	 * Erzeugt eine Stream-Message.
	 *
	 * @param jctx Kontext-Factory
	 * @param headers Header-Werte mit denen die Nachricht gesetzt werden soll
	 *
	 * @return StreamMessage
	 *
     * @throws JMSException
     * @throws NamingException
	 */
    public static StreamMessage createMessage(final Context jctx, final Map<String, String> headers) throws JMSException, NamingException {

        StreamMessage msg = jctx.getSession().createStreamMessage();
        HeaderSetter.setHeader(jctx, headers, msg);
        return msg;
    }

    /**
	 * Erzeugt eine Stream-Message.
	 *
	 * @param jctx JMS-Context (Encoding / Providerinformationen)
	 * @param ht Properties der Message
	 * @param is Eingangsstream dessen Inhalt in die Message aufgenommen wird
	 *
	 * @return StreamMessage
	 *
	 * @throws IOException
	 * @throws JMSException
	 * @throws NamingException
	 */
    public static StreamMessage createMessage(final Context jctx,
    										final Map<String, String> ht,
    										final InputStream is)
    	throws IOException, JMSException, NamingException {

        StreamMessage msg = createMessage(jctx, ht);
        msg.writeObject(StreamUtil.readToArray(is));
        return msg;
    }
    
    /**
	 * Erzeugt eine Stream-Message
	 * 
	 * @param jctx JMS-Context (Encoding / Providerinformationen)
	 * @param ht Properties der Message
	 * @param content Inhalt der Message
	 * 
	 * @return StreamMessage
	 * 
	 * @throws JMSException
	 * @throws NamingException
	 */
    public static StreamMessage createMessage(final Context jctx,
	                                    final Map<String, String> ht,
	                                    final byte[] content)
		throws JMSException, NamingException {

        StreamMessage msg = createMessage(jctx, ht);
        msg.writeObject(content);
        return msg;
    }
}
