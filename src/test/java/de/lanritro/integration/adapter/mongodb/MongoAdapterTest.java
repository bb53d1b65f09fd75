/*
 * Runs the MongoDB adapter against an in-memory MongoDB server started once for the whole class on
 * a free port of 127.0.0.1. The server is registered as connection "test" with database "x4" in a
 * connections file, and a system property points at that file's folder. Each test builds a Host
 * for the adapter and sends batches of XML operations wrapped in one ops element through execute,
 * then reads the result elements under the returned root. The server and its data are shared by
 * all tests, so the tests use separate collections or no collection at all.
 */
package de.lanritro.integration.adapter.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.lanritro.integration.adapter.Host;
import de.lanritro.integration.util.x4documents.X4Document;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongoAdapterTest {
    /**
     * Static and shared by every test: started in startServer and shut down in stopServer.
     */
    private static MongoServer server;

    /**
     * A static TempDir gives one folder for the whole class, so it already exists when the static
     * startServer writes into it.
     */
    @TempDir
    static Path repository;

    @BeforeAll
    static void startServer() throws Exception {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port; getLocalAddress reads it back so the
        // connections file names the real port.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Files.writeString(repository.resolve("mongodb-connections.xml"), "<Connections><Connection name=\"test\" db=\"x4\">"
                + "<Server host=\"127.0.0.1\" port=\"" + address.getPort() + "\"/></Connection></Connections>");
        // Set before any Host is built, so "connectionName=test" resolves to the file written just
        // above.
        System.setProperty("x4.xstore.repositoryPath", repository.toString());
    }

    @AfterAll
    static void stopServer() {
        server.shutdown();
    }

    /**
     * Passing the result text as the assertion message shows an adapter error in the failure
     * report, since an error does not come back as text/xml.
     */
    private static Element execute(Host host, String operations) throws Exception {
        X4Document result = host.run("Execute", "<ops>" + operations + "</ops>");
        assertEquals("text/xml", result.getMimeType(), result.getAsString());
        return result.getAsDocument().getRootElement();
    }

    /**
     * Reads the name Value of each direct child with the given tag, in document order; a child
     * with no such Value throws a NullPointerException.
     */
    private static List<String> names(Element root, String tag) {
        return root.elements(tag).stream().map(e -> e.selectSingleNode("Value[@name='name']").getText())
                .collect(Collectors.toList());
    }

    /**
     * The age is typed Int so that the $gt and $lt queries below compare numbers; the name is sent
     * without a type.
     */
    private static String person(String name, int age) {
        return "<insert collection=\"people\"><Value name=\"name\">" + name + "</Value>"
                + "<Value name=\"age\" type=\"Int\">" + age + "</Value></insert>";
    }

    @Test
    void insertsFindsUpdatesAndRemoves() throws Exception {
        Host host = new Host("mongodb.MongoAdapter", "connectionName=test");
        // Leaves four people in the collection: Ann 30, Bob 40 and Cid 50 from inserts and Dan 60
        // from save; copy only echoes its content into a note element.
        Element root = execute(host, person("Ann", 30) + person("Bob", 40) + person("Cid", 50)
                + "<save collection=\"people\"><Value name=\"name\">Dan</Value><Value name=\"age\" type=\"Int\">60</Value></save>"
                + "<copy resulttag=\"note\"><hello/></copy>");
        assertEquals("MongoDB", root.getName());
        assertNotNull(root.element("note").element("hello"));
        assertEquals(0, host.status(), "inserts count no affected documents");

        // All four ages are above 20; sorted by age descending they are Dan, Cid, Bob, Ann, skip 1
        // drops Dan and limit 2 keeps Cid and Bob, and the projection keeps name but drops _id.
        root = execute(host, "<find collection=\"people\" resulttag=\"p\"><query><Object name=\"age\"><Value name=\"$gt\" type=\"Int\">20</Value></Object></query>"
                + "<projection><Include name=\"name\"/><Exclude name=\"_id\"/></projection>"
                + "<sort><Descending name=\"age\"/></sort><cursor skip=\"1\" limit=\"2\"/></find>"
                + "<findOne collection=\"people\" resulttag=\"one\"><query><Value name=\"name\">Bob</Value></query></findOne>");
        assertEquals(List.of("Cid", "Bob"), names(root, "p"), "the limit cuts the result");
        assertEquals(1, host.status(), "each operation starts as ok");
        assertNull(root.element("p").selectSingleNode("Value[@name='_id']"));
        assertEquals("40", root.element("one").selectSingleNode("Value[@name='age']").getText());

        // Ann 30 and Bob 40 are under 45, so multi marks both young; the upsert creates Eve
        // because no Eve exists, and Ann is then removed. That leaves Bob as the only young
        // person, and Bob, Cid, Dan and Eve sorted by name, all four returned despite batchSize 2.
        root = execute(host, "<update collection=\"people\"><query><Object name=\"age\"><Value name=\"$lt\" type=\"Int\">45</Value></Object></query>"
                + "<update multi=\"true\"><Object name=\"$set\"><Value name=\"young\" type=\"Boolean\">true</Value></Object></update></update>"
                + "<update collection=\"people\"><query><Value name=\"name\">Eve</Value></query>"
                + "<update upsert=\"true\"><Value name=\"name\">Eve</Value></update></update>"
                + "<remove collection=\"people\"><query><Value name=\"name\">Ann</Value></query></remove>"
                + "<find collection=\"people\" resulttag=\"young\"><query><Value name=\"young\" type=\"Boolean\">true</Value></query></find>"
                + "<find collection=\"people\" resulttag=\"all\"><sort><Ascending name=\"name\"/></sort><cursor batchSize=\"2\"/></find>");
        assertEquals(List.of("Bob"), names(root, "young"));
        assertEquals(List.of("Bob", "Cid", "Dan", "Eve"), names(root, "all"));
    }

    @Test
    void typedValuesRoundTrip() throws Exception {
        Host host = new Host("mongodb.MongoAdapter", "connectionName=test");
        // One value of each type the test round-trips; 8000000000 is above the largest int, so it
        // needs the Long type.
        String values = "<Value name=\"i\" type=\"Int\">7</Value><Value name=\"l\" type=\"Long\">8000000000</Value>"
                + "<Value name=\"d\" type=\"Double\">1.5</Value><Value name=\"b\" type=\"Boolean\">true</Value>"
                + "<Value name=\"t\" type=\"DateTime\">2026-12-16 10:20:30.400</Value>"
                + "<Value name=\"_id\" type=\"ObjectId\">5f1d7a2b9c3e4d5f6a7b8c9d</Value>"
                + "<Value name=\"r\" type=\"RegEx\" flags=\"i\">^a.c$</Value>"
                + "<Array name=\"a\"><Value type=\"String\">x</Value><Object><Value name=\"n\">y</Value></Object></Array>";
        execute(host, "<insert collection=\"typed\">" + values + "</insert>");
        // Without a resulttag the result element is named after the statement's position, here
        // statement1.
        Element found = execute(host, "<findOne collection=\"typed\"/>").element("statement1");
        // copy echoes the same XML back, so its elements serve as the expected form of each stored
        // value.
        for (Element expected : execute(host, "<copy>" + values + "</copy>").element("statement1").elements()) {
            // The XPath matches any element by its name attribute, so it finds Value and Array
            // elements alike.
            Element actual = (Element) found.selectSingleNode("*[@name='" + expected.attributeValue("name") + "']");
            assertEquals(expected.getText(), actual.getText());
            // Every attribute of the expected element, such as type and flags, must appear with
            // the same value; extra attributes on the actual element are not checked.
            expected.attributes().forEach(a -> assertEquals(a.getValue(), actual.attributeValue(a.getName()), actual.asXML()));
        }
    }

    @Test
    void unknownConnectionIsAnErrorAndUnknownOperationsAreSkipped() throws Exception {
        // "none" is not in the connections file, so the adapter answers with a text/plain document
        // and status -1.
        Host host = new Host("mongodb.MongoAdapter", "connectionName=none");
        X4Document result = host.run("Execute", "<ops/>");
        assertEquals("text/plain", result.getMimeType());
        assertEquals(-1, host.status());

        host = new Host("mongodb.MongoAdapter", "connectionName=test");
        // drop yields no element, yet the copy result is still named statement2, so statements are
        // numbered by position in the input even when skipped.
        Element root = execute(host, "<drop collection=\"people\"/><copy><a/></copy>");
        assertEquals("statement2", root.elements().get(0).getName());
        assertEquals(0, host.status());
    }
}
