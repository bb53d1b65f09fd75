/*
 * Static helpers that turn an adapter's string parameter map into JMS settings and messages, move
 * messages through a Context's producer, consumer or queue browser, and write received messages
 * out as bytes or dom4j XML. Parameter readers parse string values from the map, and getMessage
 * picks a message factory by "msg_type" and fills it from an X4Document. The send, publish and
 * receive methods cast the Context's producer or consumer to the queue or topic kind, so the
 * Context must be set up for the matching approach. The save methods dispatch on the message's
 * runtime type: the text, stream and bytes writers close the caller's stream, while the XML
 * builders return a Document, or null after logging a failure.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.jms.fw.Approach;
import de.lanritro.integration.adapter.jms.fw.BytesMessageFactory;
import de.lanritro.integration.adapter.jms.fw.ContentHolder;
import de.lanritro.integration.adapter.jms.fw.Context;
import de.lanritro.integration.adapter.jms.fw.ContextException;
import de.lanritro.integration.adapter.jms.fw.MapMessageFactory;
import de.lanritro.integration.adapter.jms.fw.MessageReader;
import de.lanritro.integration.adapter.jms.fw.ObjectMessageFactory;
import de.lanritro.integration.adapter.jms.fw.StreamMessageFactory;
import de.lanritro.integration.adapter.jms.fw.TextMessageFactory;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.PropertyParser;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.sax.serializationfw.SerializatorFacade;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * MessageUtility contains utility methods for message sending, processing and saving.
 */
@Copyright(value = "Copyright by Example Vendor. All rights reserved.")
public class MessageUtility {

	/**
	 * Only static members exist, so instances are never needed.
	 */
	private MessageUtility() {
	}

	/**
	 * Returns QUEUE only when "approach" equals "queue" ignoring case; any other value, such as
	 * "Topic" or "abc", yields TOPIC. A missing key makes appr null and the call throws
	 * NullPointerException, so the parameter must be present.
	 */
	public static Approach getApproach(Map<String, Object> params) {
		String appr = (String) params.get("approach");
		if (appr.equalsIgnoreCase("queue")) {
			return Approach.QUEUE;
		}
		return Approach.TOPIC;
	}

	public static boolean getDurable(Map<String, Object> params) {
		// Boolean.parseBoolean is true only for "true" in any case; a missing key or other text,
		// e.g. "yes", gives false.
		String durable = (String) params.get("durable_subscription");
		return Boolean.parseBoolean(durable);
	}

	public static boolean getTransacted(Map<String, Object> params) {
		String transacted = (String) params.get("transacted");
		return Boolean.parseBoolean(transacted);
	}

	public static void sendMessage(Context jctx, Map<String, Object> ht, Message msg) throws ContextException, JMSException {

		// The cast throws ClassCastException unless the Context's producer is a QueueSender, which
		// means the queue approach.
		final QueueSender sdr = (QueueSender) jctx.getMessageProducer();

		// Delivery is always persistent; priority and time-to-live come from the parameter map,
		// with fallbacks when they are absent or malformed.
		sdr.send(msg, DeliveryMode.PERSISTENT, getPriority(ht), getTimetoLive(ht));
	}

	public static void publishMessage(Context jctx, Map<String, Object> ht, Message msg) throws ContextException, JMSException {

		final TopicPublisher pub = (TopicPublisher) jctx.getMessageProducer();

		pub.publish(msg, DeliveryMode.PERSISTENT, getPriority(ht), getTimetoLive(ht));
	}

	/**
	 * Falls back to Message.DEFAULT_PRIORITY when "msg_priority" is missing or not an integer,
	 * because the parse exception is swallowed. For example, "7" gives 7 and "high" gives 4. No
	 * range check is done here.
	 */
	private static int getPriority(Map<String, Object> params) {
		int priority = Message.DEFAULT_PRIORITY;
		try {
			priority = Integer.parseInt((String) params.get("msg_priority"));
		} catch (final Exception e) {
		}
		return priority;
	}

	/**
	 * A time-to-live of 0 means the message never expires in JMS, and that is also the result for
	 * a missing or non-numeric value. For example, "5000" lets the message expire 5000 ms after
	 * sending.
	 */
	private static long getTimetoLive(Map<String, Object> params) {
		long exp_time = 0;
		try {
			exp_time = Long.parseLong((String) params.get("msg_expiration_time"));
		} catch (final Exception e) {
		}

		return exp_time;
	}

	private static long getTimeOut(Map<String, Object> params) {
		long timeout = 0;
		try {
			// The value is parsed as an int and then widened, so text beyond int range falls back
			// to 0 just like invalid text. A timeout of 0 makes receive block until a message
			// arrives.
			timeout = Integer.parseInt((String) params.get("timeout"));
		} catch (final Exception e) {
		}

		return timeout;
	}

	public static Message receiveMessage(Context jctx, Map<String, Object> params) throws TimeoutExceededException, ContextException, JMSException {

		final QueueReceiver rec = (QueueReceiver) jctx.getMessageConsumer();

		final Message msg = rec.receive(getTimeOut(params));

		// receive returns null when the timeout elapses without a message, and that is turned into
		// an exception, so callers never get null back.
		if (msg == null) {
			throw new TimeoutExceededException("jms timeout exceeded");
		}

		return msg;
	}

	@SuppressWarnings("unchecked")
	public static Enumeration<Message> browseMessages(Context jctx, Map<String, Object> params) throws TimeoutExceededException, ContextException, JMSException {

		// The enumeration is returned unread; countMessages and saveMessagesAsXML consume it.
		final QueueBrowser browser = jctx.getQueueBrowser();

		final Enumeration<Message> msgs = browser.getEnumeration();

		if (msgs == null) {
			throw new TimeoutExceededException("jms timeout exceeded");
		}

		return msgs;
	}

	public static Message getSubMessage(Context jctx, Map<String, Object> params) throws TimeoutExceededException, ContextException, JMSException {

		// Works like receiveMessage but for the topic approach, so the consumer must be a
		// TopicSubscriber.
		final TopicSubscriber sub = (TopicSubscriber) jctx.getMessageConsumer();

		final Message msg = sub.receive(getTimeOut(params));

		if (msg == null) {
			throw new TimeoutExceededException("jms timeout exceeded");
		}

		return msg;
	}

	private static Message getObjectMessage(Context jctx, Map<String, Object> params, Map<String, String> headers, X4Document doc) throws JMSException, NamingException {
		// The object message carries the document's string form.
		return ObjectMessageFactory.createMessage(jctx, headers, doc.getAsString());
	}

	private static Message getBytesMessage(Context jctx, Map<String, Object> params, Map<String, String> headers, X4Document doc) throws JMSException, NamingException {
		return BytesMessageFactory.createMessage(jctx, headers, doc.getAsByteArray());
	}

	private static Message getTextMessage(Context jctx, Map<String, Object> params, Map<String, String> headers, X4Document doc) throws JMSException, NamingException {
		return TextMessageFactory.createMessage(jctx, headers, doc.getAsString());
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getHeaders(Map<String, Object> params) {
		// The "msg_property" string is parsed only when it holds non-whitespace text; otherwise an
		// empty Hashtable is used. Non-blank JMSCorrelationID and JMSReplyTo parameters are then
		// put in afterwards, so they replace entries of the same name that came from msg_property.
		Map<String, String> ht = null;
		final String headers = (String) params.get("msg_property");

		if ((headers != null) && !headers.trim().equalsIgnoreCase("") && (headers.length() != 0)) {
			ht = PropertyParser.parse(headers);
		} else {
			ht = new Hashtable<String, String>();
		}

		final String corrId = (String) params.get("JMSCorrelationID");
		final String replyTo = (String) params.get("JMSReplyTo");

		if ((corrId != null) && (corrId.trim().length() > 0)) {
			ht.put("JMSCorrelationID", corrId);
		}

		if ((replyTo != null) && (replyTo.trim().length() > 0)) {
			ht.put("JMSReplyTo", replyTo);
		}

		return ht;
	}

	private static Message getStreamMessage(Context jctx, Map<String, Object> params, Map<String, String> headers, X4Document doc) throws JMSException, NamingException {
		return StreamMessageFactory.createMessage(jctx, headers, doc.getAsByteArray());
	}

	private static Message getMapMessage(Context jctx, Map<String, Object> params, Map<String, String> headers, X4Document doc) throws JMSException, NamingException, DocumentException {

		// The document must parse as XML, otherwise DocumentException propagates; only its root
		// element reaches the map factory.
		final Document xml = doc.getAsDocument();
		return MapMessageFactory.createMessage(jctx, headers, xml.getRootElement());
	}

	public static Message getMessage(Context jctx, Map<String, Object> params, Map<String, String> headers, X4Document doc) throws JMSException, NamingException, DocumentException {

		// A missing type returns null and so does an unrecognised one, so callers must check the
		// result. "object" is handled here even though ParameterValidator's SEND list stops at
		// bytes, text, stream and map.
		String type = (String) params.get("msg_type");

		if (type == null) {
			return null;
		}

		// Lower-casing makes the match case-insensitive, so "TEXT" and "Text" both select a text
		// message.
		type = type.toLowerCase();

		if (type.equals("text")) {
			return getTextMessage(jctx, params, headers, doc);
		} else if (type.equals("bytes")) {
			return getBytesMessage(jctx, params, headers, doc);
		} else if (type.equals("stream")) {
			return getStreamMessage(jctx, params, headers, doc);
		} else if (type.equals("map")) {
			return getMapMessage(jctx, params, headers, doc);
		} else if (type.equals("object")) {
			return getObjectMessage(jctx, params, headers, doc);
		}

		return null;
	}

	/**
	 * Returns MIME-type of message text
	 *
	 * @param msg
	 * @return String
	 */
	public static String getMessageMimeType(Message msg) throws UnknownMessageTypeException {

		if (msg == null) {
			return null;
		}

		// Bytes, stream and object bodies report as binary. Map messages report as XML because
		// saveMapMessage renders them as a MapMessage element document.
		if (msg instanceof BytesMessage) {
			return "application/octet-stream";
		} else if (msg instanceof StreamMessage) {
			return "application/octet-stream";
		} else if (msg instanceof TextMessage) {
			return "text/plain";
		} else if (msg instanceof MapMessage) {
			return "text/xml";
		} else if (msg instanceof ObjectMessage) {
			return "application/octet-stream";
		} else {
			throw new UnknownMessageTypeException(msg.getClass().toString());
		}
	}

	/**
	 * Returns encoding of message text
	 *
	 * @param msg
	 * @return String
	 */
	public static String getMessageEncoding(Message msg) throws UnknownMessageTypeException {

		if (msg == null) {
			return null;
		}

		if (msg instanceof BytesMessage) {
			// Byte-based bodies report the JVM's file.encoding under its IANA name. Text and map
			// bodies report UTF-8, which matches the bytes that saveTextMessage writes for text
			// that is not XML.
			return MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
		} else if (msg instanceof StreamMessage) {
			return MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
		} else if (msg instanceof TextMessage) {
			return "UTF-8";
		} else if (msg instanceof MapMessage) {
			return "UTF-8";
		} else if (msg instanceof ObjectMessage) {
			return MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding"));
		} else {
			throw new UnknownMessageTypeException(msg.getClass().toString());
		}
	}

	/**
	 * Writes the message content to the given output stream
	 */
	public static void saveMessage(Message msg, OutputStream os) throws IOException, JMSException, UnknownMessageTypeException {

		// A null message writes nothing and leaves the stream open. Otherwise the first matching
		// JMS interface in this order decides the writer.
		if (msg == null) {
			return;
		}

		if (msg instanceof BytesMessage) {
			saveBytesMessage((BytesMessage) msg, os);
		} else if (msg instanceof StreamMessage) {
			saveStreamMessage((StreamMessage) msg, os);
		} else if (msg instanceof TextMessage) {
			saveTextMessage((TextMessage) msg, os);
		} else if (msg instanceof MapMessage) {
			saveMapMessage((MapMessage) msg, os);
		} else if (msg instanceof ObjectMessage) {
			saveObjectMessage((ObjectMessage) msg, os);
		} else {
			throw new UnknownMessageTypeException(msg.getClass().toString());
		}
	}

	private static void saveObjectMessage(ObjectMessage message, OutputStream os) throws IOException, JMSException {
		// The object is serialised through SAX events into an XMLWriter on os. A SAXException is
		// rethrown unchecked, and this writer does not close os.
		final XMLWriter consumer = new XMLWriter(os);
		try {
			SerializatorFacade.serialize(message.getObject(), consumer);
		} catch (final SAXException sxex) {
			throw new RuntimeException(sxex);
		}
	}

	private static void saveMapMessage(MapMessage message, OutputStream os) throws IOException, JMSException {

		// Every map entry goes under a single MapMessage root before the document is written to
		// os.
		final Document doc = DocumentHelper.createDocument();
		final Element root = doc.addElement("MapMessage");
		renderMapMessageIntoElement(message, root);
		DOM4jUtils.writeDocument(os, doc);
	}

	/**
	 * Renders the message contents into a given parent element.
	 *
	 * <Entry name="key" type="type">value</Entry>
	 *
	 * @param message
	 * @param container
	 * @throws JMSException
	 */
	@SuppressWarnings("unchecked")
	public static void renderMapMessageIntoElement(final MapMessage message, final Element container) throws JMSException {
		// Each map name becomes an Entry element. Names, type labels and text pass through
		// filterToValidXmlString, so characters that XML 1.0 forbids do not break the output.
		final Enumeration<String> names = message.getMapNames();
		while (names.hasMoreElements()) {
			final String name = names.nextElement();
			final Element entryElement = container.addElement("Entry");
			entryElement.addAttribute("name", XML10Support.filterToValidXmlString(name));
			final Object value = message.getObject(name);
			String valueString;
			String valueType;
			// Byte arrays cannot be shown as text directly, so they are Base64-encoded with type
			// ByteArray and encoding="base64". For example, bytes 1, 2, 3 become "AQID".
			if (byte[].class.isInstance(value)) {
				final byte[] bytes = (byte[]) value;
				valueString = Base64.getEncoder().encodeToString(bytes);
				valueType = "ByteArray";
				entryElement.addAttribute("encoding", "base64");
			} else {
				// Other values use String.valueOf and their simple class name, so an Integer 42
				// under "n" renders as <Entry name="n" type="Integer">42</Entry>.
				valueString = String.valueOf(value);
				valueType = value.getClass().getSimpleName();
			}
			entryElement.addAttribute("type", XML10Support.filterToValidXmlString(valueType));
			entryElement.addText(XML10Support.filterToValidXmlString(valueString));
		}
	}

	private static void saveTextMessage(TextMessage msg, OutputStream os) throws IOException, JMSException {
		try {
			final String content = msg.getText();
			try {
				// Well-formed XML text is parsed and rewritten with XMLWriter; text that fails to
				// parse falls to the catch block and is written verbatim as UTF-8.
				final Document doc = DOM4jUtils.parseText(content);
				final XMLWriter wr = new XMLWriter(os);
				wr.write(doc);
				wr.close();
			} catch (final DocumentException ex) {
				os.write(content.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			try {
				// The stream is closed on every path, and errors from close are ignored.
				os.close();
			} catch (final Exception e) {
			}
		}
	}

	private static void saveStreamMessage(StreamMessage msg, OutputStream os) throws IOException, JMSException {
		try {
			// Values are read until the message raises MessageEOFException, which ends the loop
			// normally. Byte arrays are written raw; other values are written as text in the
			// platform charset with no separator, so an int 5 followed by "ab" becomes the bytes
			// "5ab".
			for (;;) {
				final Object obj = msg.readObject();
				if (obj instanceof byte[]) {
					final byte[] buff = (byte[]) obj;
					os.write(buff);
					continue;
				}
				os.write(String.valueOf(obj).getBytes());
			}
		} catch (final MessageEOFException e) {
		} finally {
			try {
				os.close();
			} catch (final Exception e) {
			}
		}
	}

	private static void saveBytesMessage(BytesMessage msg, OutputStream os) throws IOException, JMSException {
		try {
			int l = 0;
			final byte[] buff = new byte[4096];
			// Bytes are copied in 4096-byte chunks until readBytes returns -1, and only the l
			// bytes actually read are written. A 10000-byte body is written as 4096, 4096 and
			// 1808.
			while ((l = msg.readBytes(buff)) != -1) {
				os.write(buff, 0, l);
			}
		} finally {
			try {
				os.close();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Saves message and its parameters  in XML format
	 *
	 * @param msg
	 * @return Document
	 */
	public static org.dom4j.Document saveMessageAsXML(Message msg, boolean base64) {
		try {
			// The content and headers both come from MessageReader. Any exception is logged, and
			// null is returned instead of a partial document.
			final ContentHolder content = MessageReader.toContentHolder(MessageReader.getContent(msg));
			final Map<String, String> headers = MessageReader.getHeaders(msg);

			return flushAsXML(headers, content, base64);
		} catch (final Exception e) {
			LogHelper.generalError(e);
		}
		return null;
	}

	/**
	 * Saves the headers of the messages in XML format
	 *
	 * @param msgs
	 * @return Document
	 */
	@SuppressWarnings("unchecked")
	public static org.dom4j.Document saveMessagesAsXML(Enumeration<Message> msgs) {
		try {
			final Document doc = DocumentFactory.getInstance().createDocument();
			final Element rootEl = doc.addElement("documents");
			// Each message adds a document element holding only its headers under the documents
			// root. This consumes the enumeration.
			while (msgs.hasMoreElements()) {
				final Map<String, String> headers = MessageReader.getHeaders(msgs.nextElement());
				rootEl.add(flushHeadersAsXML(headers).getRootElement());
			}

			return doc;
		} catch (final Exception e) {
			LogHelper.generalError(e);
		}
		return null;
	}

	/**
	 * Returns number of messages in XML format
	 *
	 * @param msgs
	 * @return Document
	 */
	public static org.dom4j.Document countMessages(Enumeration<?> msgs) {

		try {
			final Document doc = DocumentFactory.getInstance().createDocument();
			final Element rootEl = doc.addElement("documents");
			int numMsgs = 0;
			// The enumeration is drained just to count it, so 3 messages give
			// <documents>3</documents> and an empty one gives 0.
			while (msgs.hasMoreElements()) {
				msgs.nextElement();
				numMsgs++;
			}

			rootEl.setText(Integer.toString(numMsgs));

			return doc;
		} catch (final Exception e) {
			LogHelper.generalError(e);
		}
		return null;
	}

	private static org.dom4j.Document flushAsXML(Map<String, String> headers, ContentHolder content, boolean base64) {

		final Document doc = DocumentFactory.getInstance().createDocument();
		// Builds document/headers/header with name and value children for each header, plus a body
		// element.
		final Element rootEl = doc.addElement("document");
		final Element headersEl = rootEl.addElement("headers");
		final Element bodyEl = rootEl.addElement("body");

		for (final Map.Entry<String, String> entry : headers.entrySet()) {
			final Element headerEl = headersEl.addElement("header");
			final Element nameEl = headerEl.addElement("name");
			nameEl.setText(XML10Support.filterToValidXmlString(entry.getKey()));
			final Element valEl = headerEl.addElement("value");
			valEl.setText(XML10Support.filterToValidXmlString(entry.getValue()));
		}

		Document bodyDoc = null;
		// With base64 set, the body is always Base64 text. Otherwise the payload's XML root is
		// attached when getDocument succeeds.
		if (base64) {
			bodyEl.addText(content.getAsBase64EncodedString());
		} else {
			try {
				bodyDoc = content.getDocument();
				bodyEl.add(bodyDoc.getRootElement());
			} catch (final Exception e) {
			}

			// When getDocument throws or yields null, the body falls back to Base64 text, so
			// non-XML payloads still appear.
			if (bodyDoc == null) {
				bodyEl.addText(content.getAsBase64EncodedString());
			}
		}

		return doc;
	}

	private static org.dom4j.Document flushHeadersAsXML(Map<String, String> headers) {

		// Uses the same header layout as flushAsXML without a body; saveMessagesAsXML takes its
		// root element.
		final Document doc = DocumentFactory.getInstance().createDocument();
		final Element rootEl = doc.addElement("document");
		final Element headersEl = rootEl.addElement("headers");

		for (final Map.Entry<String, String> entry : headers.entrySet()) {
			final Element headerEl = headersEl.addElement("header");
			final Element nameEl = headerEl.addElement("name");
			nameEl.setText(XML10Support.filterToValidXmlString(entry.getKey()));
			final Element valEl = headerEl.addElement("value");
			valEl.setText(XML10Support.filterToValidXmlString(entry.getValue()));
		}

		return doc;
	}
}
