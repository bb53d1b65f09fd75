package de.lanritro.integration.adapter.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Host;

import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** Runs against Debian's snmpd on 127.0.0.1, and an SNMP4J listener that receives the traps. */
class SNMPAdapterTest {
    private static final String V3 = "version=version3 securityLevel=3 securityName=v3user authenticationProtocol=SHA "
            + "authenticationPass=authpass123 privacyProtocol=AES privacyPass=privpass123";
    private static final String SYS_OR_ID = "1.3.6.1.2.1.1.9.1.2";

    @TempDir
    static Path folder;
    private static Process snmpd;
    private static int agentPort;

    @BeforeAll
    static void startAgent() throws Exception {
        agentPort = freePort();
        Files.writeString(folder.resolve("snmpd.conf"), "rocommunity public 127.0.0.1\n"
                + "createUser v3user SHA authpass123 AES privpass123\nrouser v3user priv\nsysName x4test\nsysLocation lab\n");
        ProcessBuilder builder = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", folder.resolve("snmpd.conf").toString(),
                "-M", "/dev/null", "udp:127.0.0.1:" + agentPort).redirectErrorStream(true).redirectOutput(folder.resolve("snmpd.log").toFile());
        builder.environment().put("SNMP_PERSISTENT_DIR", folder.toString());
        snmpd = builder.start();
        for (int i = 0; i < 100 && !Files.readString(folder.resolve("snmpd.log")).contains("NET-SNMP version"); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopAgent() throws Exception {
        snmpd.destroy();
        snmpd.waitFor();
    }

    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Host agent(String settings) throws Exception {
        return new Host("snmp.SNMPAdapter", ("port=" + agentPort + " timeout=2 " + settings).split(" "));
    }

    private static List<String> pdus(Host host, String operation, String input) throws Exception {
        Element root = host.run(operation, input).getAsDocument().getRootElement();
        assertEquals(1, host.status());
        return root.elements("pdu").stream().map(p -> p.attributeValue("oid") + "=" + p.getText()).collect(Collectors.toList());
    }

    @Test
    void getsWithVersion2cAndVersion3AuthPriv() throws Exception {
        String input = "<root><pdu oid=\"1.3.6.1.2.1.1.5.0\"/><pdu oid=\"1.3.6.1.2.1.1.6.0\"/></root>";
        List<String> expected = List.of("1.3.6.1.2.1.1.5.0=x4test", "1.3.6.1.2.1.1.6.0=lab");
        assertEquals(expected, pdus(agent("version=version2c community=public"), "Get", input));
        assertEquals(expected, pdus(agent(V3), "Get", input));
    }

    @Test
    void getNextAndGetBulkSingleAndWalk() throws Exception {
        for (String operation : List.of("GetNext", "GetBulk")) {
            Host host = agent("version=version2c community=public");
            assertEquals(List.of("1.3.6.1.2.1.1.5.0=x4test"), pdus(host, operation, "<root><pdu oid=\"1.3.6.1.2.1.1.5\"/></root>"));
            List<String> walked = pdus(host, operation, "<root><pdu oid=\"" + SYS_OR_ID + "\" walk=\"true\"/></root>");
            assertTrue(walked.size() > 2, walked.toString());
            assertTrue(walked.stream().allMatch(p -> p.startsWith(SYS_OR_ID + ".")), walked.toString());
            assertEquals(walked, pdus(agent("version=version2c community=public walk=true"), operation,
                    "<root><pdu oid=\"" + SYS_OR_ID + "\"/></root>"));
        }
        assertTrue(pdus(agent(V3 + " walk=true"), "GetNext", "<root><pdu oid=\"" + SYS_OR_ID + "\"/></root>").size() > 2);
    }

    @Test
    void sendsAVersion2cInformAndAVersion1Trap() throws Exception {
        BlockingQueue<PDU> received = new LinkedBlockingQueue<>();
        int port = freePort();
        Snmp listener = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
        listener.addCommandResponder(event -> received.add(event.getPDU()));
        listener.listen();
        try {
            Host host = new Host("snmp.SNMPAdapter", "port=" + port, "timeout=1", "version=version2c", "community=public");
            assertNotNull(host.run("Send Trap", "<root><pdu oid=\"1.3.6.1.4.1.99.1.0\">hello</pdu></root>"));
            PDU inform = received.poll(5, TimeUnit.SECONDS);
            assertEquals(PDU.INFORM, inform.getType());
            assertEquals("hello", inform.getVariable(new OID("1.3.6.1.4.1.99.1.0")).toString());

            host.run("version=version1");
            host.run("Send Trap", "<root><pdu oid=\"linkDown\">eth0</pdu></root>");
            PDUv1 trap = (PDUv1) received.poll(5, TimeUnit.SECONDS);
            assertEquals(PDUv1.LINKDOWN, trap.getGenericTrap());
            assertEquals("eth0", trap.get(0).getVariable().toString());
            assertEquals(1, host.status());
        } finally {
            listener.close();
        }
    }

    @Test
    void anUnreachableAgentIsAnError() throws Exception {
        Host host = new Host("snmp.SNMPAdapter", "port=" + freePort(), "timeout=1", "version=version2c", "community=public");
        assertNull(host.run("Get", "<root><pdu oid=\"1.3.6.1.2.1.1.5.0\"/></root>"));
        assertEquals(-1, host.status());
    }
}
