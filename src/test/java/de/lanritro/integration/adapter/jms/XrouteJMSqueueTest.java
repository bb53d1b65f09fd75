package de.lanritro.integration.adapter.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Host;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.StreamMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XrouteJMSqueueTest {
    private static final String URL = "vm://jmstest?broker.persistent=false&broker.useJmx=false";
    private static final String JNDI = "JNDIProperties=java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory;"
            + "java.naming.provider.url=" + URL + ";trustAllPackages=true;queue.q1=q1;queue.q2=q2;queue.q3=q3;queue.q4=q4;queue.q5=q5;queue.q6=q6;queue.replies=replies;topic.news=news";
    /** Keeps the in-JVM broker up between the adapter's own connections. */
    private static Connection keeper;
    private static Session session;

    @BeforeAll
    static void startBroker() throws Exception {
        keeper = new ActiveMQConnectionFactory(URL).createConnection();
        keeper.start();
        session = keeper.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        keeper.close();
    }

    private static Host queue(String name, String... settings) throws Exception {
        Host host = new Host("XrouteJMSqueue", JNDI, "connection_factory=ConnectionFactory", "approach=queue", "object_name=" + name, "timeout=500");
        host.set(settings);
        return host;
    }

    private static String sendText(Host host, String text) throws Exception {
        X4Document ids = host.run("execute", text);
        assertEquals(1, host.status(), ids.getAsString());
        return ids.getAsDocument().getRootElement().elementText("id");
    }

    private static List<String> headers(Element document) {
        List<String> headers = new ArrayList<>();
        for (Element header : document.element("headers").elements("header")) {
            headers.add(header.elementText("name") + "=" + header.elementText("value"));
        }
        headers.sort(null);
        return headers;
    }

    private static void put(String queue, Message message) throws Exception {
        MessageProducer producer = session.createProducer(session.createQueue(queue));
        producer.send(message);
        producer.close();
    }

    @Test
    void sendsAndReceivesEachMessageType() throws Exception {
        Host send = queue("q1", "action=send", "msg_type=text", "msg_property=color=red;size=2", "JMSCorrelationID=c1", "JMSReplyTo=replies");
        String id = sendText(send, "<order id=\"1\"/>");
        assertTrue(id.startsWith("ID:"));
        send.run("msg_type=bytes");
        sendText(send, "bytes \u00e4");
        send.run("msg_type=stream");
        sendText(send, "stream");
        send.run("msg_type=map");
        sendText(send, "<MapMessage><Entry name=\"n\" type=\"Integer\">5</Entry><Entry name=\"s\">x</Entry>"
                + "<Entry name=\"b\" type=\"ByteArray\">AQI=</Entry><Entry name=\"bad\" type=\"Integer\"> 1</Entry></MapMessage>");
        put("q1", session.createObjectMessage(new ArrayList<>(List.of("a", "b"))));

        Host receive = queue("q1", "action=receive", "toXML=true");
        Element text = receive.run("execute").getAsDocument().getRootElement();
        assertEquals(List.of("JMSCorrelationID=c1", "JMSMessageID=" + id, "JMSReplyTo=replies", "color=red", "size=2"), headers(text));
        assertEquals("1", text.element("body").element("order").attributeValue("id"));
        receive.run("toXML=false");
        X4Document bytes = receive.run("execute");
        assertEquals("application/octet-stream", bytes.getMimeType());
        assertArrayEquals("bytes \u00e4".getBytes("UTF-8"), bytes.getAsByteArray());
        assertEquals("stream", receive.run("execute").getAsString());
        List<String> entries = new ArrayList<>();
        receive.run("execute").getAsDocument().getRootElement().elements("Entry").forEach(e -> entries.add(e.asXML()));
        entries.sort(null);
        assertEquals(List.of("<Entry name=\"b\" encoding=\"base64\" type=\"ByteArray\">AQI=</Entry>",
                "<Entry name=\"n\" type=\"Integer\">5</Entry>", "<Entry name=\"s\" type=\"String\">x</Entry>"), entries);
        X4Document object = receive.run("execute");
        assertEquals("application/octet-stream", object.getMimeType());
        assertTrue(object.getAsString().contains("<string>b</string>"), object.getAsString());
        assertNull(receive.run("execute"));
        assertEquals(0, receive.status());
    }

    @Test
    void sendsOneMessagePerElementWithHeadersFromXml() throws Exception {
        Host send = queue("q2", "action=send", "msg_type=text", "headers_from_XML=true");
        X4Document ids = send.run("execute", "<messages>"
                + "<message><headers><header><name>JMSCorrelationID</name><value>k1</value></header></headers><body><a>1</a></body></message>"
                + "<message type=\"bytes\"><body base64=\"true\">" + Base64.getEncoder().encodeToString("raw".getBytes()) + "</body></message>"
                + "<message type=\"map\"><body><Entry name=\"n\" type=\"Long\">7</Entry></body></message></messages>");
        assertEquals(3, ids.getAsDocument().getRootElement().elements("id").size());

        Host receive = queue("q2", "action=receive", "toXML=true", "base64=true");
        Element first = receive.run("execute").getAsDocument().getRootElement();
        assertTrue(headers(first).contains("JMSCorrelationID=k1"));
        assertEquals("<a>1</a>", new String(Base64.getMimeDecoder().decode(first.elementText("body"))));
        receive.run("toXML=false");
        assertEquals("raw", receive.run("execute").getAsString());
        assertTrue(receive.run("execute").getAsString().contains("<Entry name=\"n\" type=\"Long\">7</Entry>"));

        send.run("execute", "<messages><message type=\"object\"><body>x</body></message></messages>");
        assertEquals(-1, send.status());
    }

    @Test
    void readsAStreamOfBytesAndAStringAsSerializedFields() throws Exception {
        StreamMessage stream = session.createStreamMessage();
        stream.writeBytes(new byte[] {1, 2});
        stream.writeString("s");
        put("q6", stream);
        Element received = queue("q6", "action=receive", "toXML=true", "base64=true").run("execute").getAsDocument().getRootElement();
        ObjectInputStream fields = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(received.elementText("body"))));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) fields.readObject());
        assertEquals("s", fields.readObject());
    }

    @Test
    void browsesCountsAndHeadersAndAcknowledgesOnRequest() throws Exception {
        Host send = queue("q3", "action=send", "msg_type=text");
        String first = sendText(send, "one");
        sendText(send, "two");
        Host browse = queue("q3", "action=browse");
        assertEquals("2", browse.run("execute").getAsDocument().getRootElement().getText());
        browse.run("toXML=true");
        List<Element> documents = browse.run("execute").getAsDocument().getRootElement().elements("document");
        assertEquals(List.of("JMSMessageID=" + first), headers(documents.get(0)));

        Host receive = queue("q3", "action=receive", "ack_mode=CLIENT_ACKNOWLEDGE");
        assertEquals("one", receive.run("execute").getAsString());
        assertEquals("1", queue("q3", "action=browse").run("execute").getAsDocument().getRootElement().getText());
    }

    @Test
    void publishesToATopicAndReceivesThroughADurableSubscription() throws Exception {
        String[] topic = {"approach=topic", "object_name=news", "subscription_name=sub1"};
        Host subscriber = queue("news", "ClientID=client1", "durable_subscription=true", "action=receive");
        subscriber.set(topic);
        assertNull(subscriber.run("execute"));
        Host publisher = queue("news", "action=send", "msg_type=text");
        publisher.set(topic);
        sendText(publisher, "headline");
        assertEquals("headline", subscriber.run("execute").getAsString());

        Host browse = queue("news", "action=browse");
        browse.set(topic);
        assertNull(browse.run("execute"));
        assertEquals(-1, browse.status());
    }

    @Test
    void transactedWorkFollowsCommitOrRollback() throws Exception {
        sendText(queue("q4", "action=send", "msg_type=text", "transacted=true"), "committed");
        Host receive = queue("q4", "action=receive", "transacted=true");
        assertEquals("committed", receive.run("execute").getAsString());
        assertNull(queue("q4", "action=receive").run("execute"));

        put("q4", session.createMessage());
        receive.run("execute");
        assertEquals(-1, receive.status());
        assertEquals("1", queue("q4", "action=browse").run("execute").getAsDocument().getRootElement().getText());
    }

    @Test
    void badSettingsFailAtConnectAndLeaveNoConnectionOpen() throws Exception {
        BrokerService broker = BrokerRegistry.getInstance().lookup("jmstest");
        int connections = broker.getBroker().getClients().length;
        for (String setting : new String[] {"approach=bus", "object_name=", "object_name=unknown", "connection_factory=none", "msg_type=object"}) {
            Host host = queue("q5", "action=send", "msg_type=text", setting);
            assertNull(host.run("execute", "x"), setting);
            assertEquals(-1, host.status(), setting);
        }
        Host badSelector = queue("q5", "action=receive", "filter=color =");
        assertNull(badSelector.run("execute"));
        assertEquals(-1, badSelector.status());
        assertEquals(connections, broker.getBroker().getClients().length);
    }
}
