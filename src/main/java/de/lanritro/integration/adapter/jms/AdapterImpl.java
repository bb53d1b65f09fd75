/*
 * Implements the JMS side of the adapter. connect builds a JNDI context and a JMS Context from the
 * parameter map and starts it. It keeps both the map and the context in fields that send, receive,
 * browse, commit, rollback and disconnect read later, so connect must run first. send builds one
 * message from parameter headers, or several from an XML document, and answers with an ids
 * document. receive and browse turn messages into XML or raw bytes. Errors set the status holder
 * to -1 and timeouts set it to 0.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.jms.fw.Approach;
import de.lanritro.integration.adapter.jms.fw.Context;
import de.lanritro.integration.adapter.jms.fw.ContextException;
import de.lanritro.integration.adapter.jms.fw.JMSFacade;
import de.lanritro.integration.adapter.jms.fw.JMSUtilException;
import de.lanritro.integration.adapter.util.common.Action;
import de.lanritro.integration.adapter.util.common.Adapter;
import de.lanritro.integration.adapter.util.common.AdapterException;
import de.lanritro.integration.adapter.util.common.StatusHolder;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class AdapterImpl 
        implements Adapter, Serializable {

    private static final long serialVersionUID = 1735427529719553050L;
    private static final Logger LOGGER = LoggerFactory.getLogger(AdapterImpl.class);
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getInstance("de/lanritro/integration/general_bundle");
	
    /**
     * Transient, so a deserialized instance has no context until connect runs again; commit checks
     * for null for this reason.
     */
    private transient Context jctx;
    /**
     * Set by connect and reused by every later call; they read no parameters of their own.
     */
    private Map<String, Object> params=null;

    public static final String MODULE_NAME = "iXroute[iXrouteJMSqueue]";

    /**
     * Collects connection factory, destination, subscription, client id, filter, credentials and
     * the transaction, durability and acknowledge settings from the map and passes them to
     * JMSFacade in one call.
     */
    private static Context getJMSContext(Approach approach, Action action, Map<String, Object> params,
            javax.naming.Context nctx)
            throws JMSException, ContextException, NamingException, JMSUtilException {
        String conn_fac = (String) params.get("connection_factory");
        String obj = (String) params.get("object_name");

        String sub = (String) params.get("subscription_name");
        String clientId = (String) params.get("ClientID");

        String filter = (String) params.get("filter");

        boolean transacted = MessageUtility.getTransacted(params);
        boolean durable = MessageUtility.getDurable(params);
        return JMSFacade.createContext(approach, action, conn_fac, obj, nctx, sub, clientId, filter, durable, transacted,
                AcknowledgeModeReader.read(params), (String)params.get("login"), (String)params.get("password"));
    }

    /**
     * Any failure, including a failed parameter check, is logged, reported as status -1 and
     * rethrown wrapped in AdapterException. jctx then stays unset or holds the old context.
     */
    public void connect(Action action, Map<String, Object> params, StatusHolder status)
            throws AdapterException {
        this.params = params;
        try {
            ParameterValidator.check(action, params);

            javax.naming.Context nctx = createInitialContext(params);
            jctx = getJMSContext(MessageUtility.getApproach(params), action, params, nctx);

            jctx.start();
            return;
        } catch (Exception e) {
            LogHelper.generalError(e); 
                    
            status.setStatus(-1); 

            throw new AdapterException(e);
        }
    }

    /**
     * A null or blank JNDIProperties value gives a default InitialContext. Otherwise the parsed
     * properties configure it.
     */
    private javax.naming.Context createInitialContext(Map<String, Object> params) throws NamingException {
        String jndiProperties = (String) params.get("JNDIProperties");
        if (jndiProperties == null || jndiProperties.trim().length()==0) {
            return new InitialContext();
        }
        Hashtable<String,String> properties = PropertyParser.parse(jndiProperties);
        return new InitialContext(properties);
    }

    /**
     * Without headers_from_XML the whole document becomes one message, with headers from the
     * parameters. With it, every message element becomes its own message. Either way the answer is
     * <ids> with one <id> per sent message, in send order.
     */
    public X4Document send(X4Document doc, StatusHolder status) {
        try {

            if (!InputFormat.getHeadersFromXMLFlag(params)) {
                Map<String, String> ht = MessageUtility.getHeaders(params);
                Message msg = MessageUtility.getMessage(jctx, params, ht, doc);

                // The message id is read only after sending, because JMS assigns JMSMessageID
                // during the send.
                send(jctx, params, msg);
                Document resultDoc = DOM4jUtils.createDocumentWithRootElement("ids");
                Element idElement = resultDoc.getRootElement().addElement("id");
                String messageId = msg.getJMSMessageID();

                // A null id leaves an empty <id/>, so the number of id elements still equals the
                // number of messages sent.
                if (messageId != null)
                    idElement.addText(XML10Support.filterToValidXmlString(messageId));
                return X4DocumentFactory.createX4Document(resultDoc);
            }            

            // All messages are built before the first one is sent, so a malformed entry stops the
            // batch before anything goes out. A send failure inside the loop leaves earlier
            // messages already sent, and the answer is then an error document without their ids.
            Collection<Message> coll = InputFormatInterpreter.interpretInputXML(jctx, params, doc);

            Document resultDoc = DOM4jUtils.createDocumentWithRootElement("ids");
            Element rootElement = resultDoc.getRootElement();
            for (Message msg : coll) {
                send(jctx, params, msg);
                Element idElement = rootElement.addElement("id");
                String messageId = msg.getJMSMessageID();
                if (messageId != null)
                    idElement.addText(XML10Support.filterToValidXmlString(messageId));
            }
            return X4DocumentFactory.createX4Document(resultDoc);
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setStatus(-1); 
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * A timeout returns null with status 0. Other errors return an error document with status -1.
     * With client acknowledgement, the message is acknowledged only after it has been converted.
     */
    public X4Document receive(StatusHolder status) {
        try {
            Message msg = null;
            X4Document createdDoc;
            // The approach chooses between a queue receive and a topic subscriber read. For any
            // other approach msg stays null.
            if (jctx.getApproach() == Approach.QUEUE)
                msg = MessageUtility.receiveMessage(jctx, params); 
            if (jctx.getApproach() == Approach.TOPIC)
                msg = MessageUtility.getSubMessage(jctx, params);

            // With toXML the message and its properties become an XML document, and base64 is
            // passed on for the body. Otherwise the raw body bytes are returned, tagged with the
            // message's encoding and MIME type.
            if (isToXML((String) params.get("toXML"))) {
                boolean base64 = Boolean.parseBoolean((String) params.get("base64"));
                Document doc = MessageUtility.saveMessageAsXML(msg, base64);
                createdDoc = X4DocumentFactory.createX4Document(doc);
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                MessageUtility.saveMessage(msg, baos);
                createdDoc = X4DocumentFactory.createX4Document(baos.toByteArray(), MessageUtility.getMessageEncoding(msg),
                        MessageUtility.getMessageMimeType(msg));

            }
            if (AcknowledgeModeReader.isClientAck(params) && msg != null)
                msg.acknowledge();
            return createdDoc;
        } catch (TimeoutExceededException toex) {
            LOGGER.warn(BUNDLE.getString("xroute_jms_timeout")); 
            status.setStatus(0); 
            return null;
        } catch (Exception e) {
            LogHelper.generalError(e); 
            status.setStatus(-1);
            return X4DocumentFactory.createX4Document(e);
        }
    }

    /**
     * Looks at messages without consuming them. toXML gives the messages as XML, otherwise only a
     * document with their count.
     */
    public X4Document browse(StatusHolder status) {
        try {
            Enumeration<Message> msgs = MessageUtility.browseMessages(jctx,params);
            X4Document createdDoc;

            if (isToXML((String) params.get("toXML"))) {
                Document doc = MessageUtility.saveMessagesAsXML(msgs);
                createdDoc =  X4DocumentFactory.createX4Document(doc);
            } else {
        	    Document doc = MessageUtility.countMessages(msgs);
                createdDoc = X4DocumentFactory.createX4Document(doc);
            }
            
            return createdDoc;
        } catch (TimeoutExceededException toex) {
            LOGGER.warn(BUNDLE.getString("xroute_jms_timeout"));
            status.setStatus(0);
            return null;
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setStatus(-1);
            return X4DocumentFactory.createX4Document(e);
        } 
    }

    public void disconnect() {
        try {
            // Transacted contexts are cleaned up by commit or rollback, which still need their
            // session. Every error is ignored.
            if (!MessageUtility.getTransacted(params))
                jctx.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * A failed commit cleans up and is passed on, as its messages were not committed. Nothing is
     * done where connect never set jctx.
     */
    public void commit() throws AdapterException {
        if (jctx == null)
            return;
        try {
            jctx.getSession().commit();
        } catch (Exception e) {
            throw new AdapterException(e);
        } finally {
            jctx.cleanup();
        }
    }

    /**
     * If the rollback throws, cleanup is not reached; the error is ignored as well.
     */
    public void rollback() {
        try {
            jctx.getSession().rollback();
            jctx.cleanup();
        } catch (Exception e) {
        }
    }
    
    /**
     * The value is trimmed first, so " TRUE " enables XML and null disables it.
     */
    private static boolean isToXML(String s) {
        return s != null && Boolean.parseBoolean(s.trim());
    }

    /**
     * The message is sent to a queue or published to a topic, depending on the context's approach.
     * Any other approach sends nothing.
     */
    private void send(Context jctx, Map<String,Object> params, Message msg) throws JMSException, ContextException {
        if (jctx.getApproach() == Approach.QUEUE) {
            MessageUtility.sendMessage(jctx, params, msg);
        }
        if (jctx.getApproach() == Approach.TOPIC) {
            MessageUtility.publishMessage(jctx, params, msg);                   
        }                     
    }

            
}
