package de.lanritro.integration.adapter.jmeter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Host;
import de.lanritro.integration.util.x4documents.X4Document;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the JMeter home that jmeter/pom.xml assembles, named by the system property jmeter.home. */
class JMeterAdapterTest {
    private static HttpServer server;
    private static String plan;

    @BeforeAll
    static void startServer() throws Exception {
        System.setProperty("x4.temporaryDir", Files.createTempDirectory("x4").toString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "hello".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        plan = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jmeterTestPlan version=\"1.2\" properties=\"5.0\"><hashTree>"
                + "<TestPlan guiclass=\"TestPlanGui\" testclass=\"TestPlan\" testname=\"plan\"/><hashTree>"
                + "<ThreadGroup guiclass=\"ThreadGroupGui\" testclass=\"ThreadGroup\" testname=\"group\">"
                + "<intProp name=\"ThreadGroup.num_threads\">1</intProp><intProp name=\"ThreadGroup.ramp_time\">0</intProp>"
                + "<elementProp name=\"ThreadGroup.main_controller\" elementType=\"LoopController\" guiclass=\"LoopControlPanel\" testclass=\"LoopController\">"
                + "<intProp name=\"LoopController.loops\">1</intProp><boolProp name=\"LoopController.continue_forever\">false</boolProp>"
                + "</elementProp></ThreadGroup><hashTree>"
                + "<HTTPSamplerProxy guiclass=\"HttpTestSampleGui\" testclass=\"HTTPSamplerProxy\" testname=\"hello\">"
                + "<stringProp name=\"HTTPSampler.domain\">127.0.0.1</stringProp>"
                + "<stringProp name=\"HTTPSampler.port\">" + server.getAddress().getPort() + "</stringProp>"
                + "<stringProp name=\"HTTPSampler.path\">/hello</stringProp><stringProp name=\"HTTPSampler.method\">GET</stringProp>"
                + "</HTTPSamplerProxy><hashTree/></hashTree></hashTree></hashTree></jmeterTestPlan>";
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static Host jmeter(String... settings) throws Exception {
        Host host = new Host("jmeter.JMeterAdapter", "jmeterHome=" + System.getProperty("jmeter.home"));
        host.set(settings);
        return host;
    }

    @Test
    void executesAPlanWithXmlAndCsvResults() throws Exception {
        Host host = jmeter("label=true", "responseCode=true", "successful=true");
        X4Document xml = host.run("Execute", plan);
        assertEquals("text/xml", xml.getMimeType(), xml.getAsString());
        Element sample = xml.getAsDocument().getRootElement().element("httpSample");
        assertEquals("hello", sample.attributeValue("lb"));
        assertEquals("200", sample.attributeValue("rc"));
        assertEquals("true", sample.attributeValue("s"));
        assertNull(sample.attributeValue("tn"), "threadName was not asked for");

        host.run("outputFormat=csv");
        host.run("printFieldNames=true");
        host.run("defaultDelimiter=;");
        X4Document csv = host.run("Execute", plan);
        assertEquals("text/plain", csv.getMimeType());
        String[] lines = csv.getAsString().split("\\R");
        assertTrue(lines[0].startsWith("timeStamp;elapsed;label;responseCode;success"), lines[0]);
        assertTrue(lines[1].contains(";hello;200;true"), lines[1]);
        assertEquals(1, host.status());
        try (Stream<Path> files = Files.list(Path.of(System.getProperty("x4.temporaryDir"), "jmeter"))) {
            assertEquals(List.of(), files.filter(f -> f.toString().matches(".*\\.(jmx|jtl)")).collect(Collectors.toList()), "plan and result files are removed");
        }
    }

    @Test
    void noInputAndNoJmeterHomeAreErrors() throws Exception {
        Host host = jmeter();
        assertEquals("Input is null.", host.run("Execute").getAsString());
        assertEquals(-1, host.status());
        host = new Host("jmeter.JMeterAdapter");
        assertTrue(host.run("Execute", plan).getAsString().startsWith("java.lang.NullPointerException"));
        assertEquals(-1, host.status());
    }
}
