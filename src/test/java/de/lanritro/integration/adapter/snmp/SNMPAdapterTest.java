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
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against Debian's snmpd and snmptrapd on 127.0.0.1. */
class SNMPAdapterTest {
    /**
     * Holds the same user, protocols and passwords as USER, so both daemons accept the adapter's
     * v3 requests; it is split on single spaces, so no value may contain a space.
     */
    private static final String V3 = "version=version3 securityLevel=3 securityName=v3user authenticationProtocol=SHA "
            + "authenticationPass=authpass123 privacyProtocol=AES privacyPass=privpass123";
    private static final String USER = "createUser v3user SHA authpass123 AES privpass123\n";
    /**
     * A table column under the system group, so walking it returns several rows that all share
     * this prefix.
     */
    private static final String SYS_OR_ID = "1.3.6.1.2.1.1.9.1.2";

    @TempDir
    static Path folder;
    private static Process snmpd;
    private static Process snmptrapd;
    private static int agentPort;
    private static int trapPort;

    @BeforeAll
    static void startDaemons() throws Exception {
        // freePort closes its socket before the daemon binds the port, so the port is only free as
        // long as nothing else takes it in between.
        agentPort = freePort();
        snmpd = start("snmpd", agentPort, "rocommunity public 127.0.0.1\n"
                + USER + "rouser v3user priv\nsysName x4test\nsysLocation lab\n");
        trapPort = freePort();
        snmptrapd = start("snmptrapd", trapPort, "authCommunity log public\n"
                + USER + "authUser log v3user priv\n");
    }

    /**
     * Each daemon runs in the foreground with -f so the Process is the daemon itself; -Lo logs to
     * standard output, which goes into the directory's log file. -C with -c reads only the
     * generated configuration, and SNMP_PERSISTENT_DIR keeps the daemon's persistent state inside
     * the temporary directory.
     */
    private static Process start(String daemon, int port, String configuration) throws Exception {
        Path directory = Files.createDirectory(folder.resolve(daemon));
        Path conf = Files.writeString(directory.resolve(daemon + ".conf"), configuration);
        ProcessBuilder builder = new ProcessBuilder("/usr/sbin/" + daemon, "-f", "-Lo", "-C", "-c", conf.toString(),
                "-M", "/dev/null", "udp:127.0.0.1:" + port).redirectErrorStream(true).redirectOutput(directory.resolve("log").toFile());
        builder.environment().put("SNMP_PERSISTENT_DIR", directory.toString());
        Process process = builder.start();
        // Waits for the version banner before the port is used; await stops after 10 s without
        // failing, so a daemon that never starts shows up as failures in the tests.
        await(daemon, "NET-SNMP version");
        return process;
    }

    /** Waits up to 10 s for the text in what the daemon logged, and gives the log. */
    private static String await(String daemon, String text) throws Exception {
        String log = "";
        // The log is reread on each of at most 100 passes, 100 ms apart, and the last read is
        // returned whether or not the text was found.
        for (int i = 0; i < 100 && !(log = Files.readString(folder.resolve(daemon).resolve("log"))).contains(text); i++) {
            Thread.sleep(100);
        }
        return log;
    }

    @AfterAll
    static void stopDaemons() throws Exception {
        // waitFor after destroy holds the test run until each daemon has exited.
        for (Process daemon : List.of(snmpd, snmptrapd)) {
            daemon.destroy();
            daemon.waitFor();
        }
    }

    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Host agent(String settings) throws Exception {
        // Settings are split on single spaces into separate key=value arguments, with the agent's
        // port and a 2 s timeout in front.
        return new Host("snmp.SNMPAdapter", ("port=" + agentPort + " timeout=2 " + settings).split(" "));
    }

    private static List<String> pdus(Host host, String operation, String input) throws Exception {
        Element root = host.run(operation, input).getAsDocument().getRootElement();
        // Status 1 is asserted before the pdu elements are read.
        assertEquals(1, host.status());
        return root.elements("pdu").stream().map(p -> p.attributeValue("oid") + "=" + p.getText()).collect(Collectors.toList());
    }

    @Test
    void getsWithVersion2cAndVersion3AuthPriv() throws Exception {
        // sysName.0 and sysLocation.0, whose values x4test and lab come from the generated snmpd
        // configuration.
        String input = "<root><pdu oid=\"1.3.6.1.2.1.1.5.0\"/><pdu oid=\"1.3.6.1.2.1.1.6.0\"/></root>";
        List<String> expected = List.of("1.3.6.1.2.1.1.5.0=x4test", "1.3.6.1.2.1.1.6.0=lab");
        assertEquals(expected, pdus(agent("version=version2c community=public"), "Get", input));
        assertEquals(expected, pdus(agent(V3), "Get", input));
    }

    @Test
    void getNextAndGetBulkSingleAndWalk() throws Exception {
        for (String operation : List.of("GetNext", "GetBulk")) {
            Host host = agent("version=version2c community=public");
            // 1.3.6.1.2.1.1.5 has no instance itself, so the next OID, 1.3.6.1.2.1.1.5.0, is the
            // single answer for both operations.
            assertEquals(List.of("1.3.6.1.2.1.1.5.0=x4test"), pdus(host, operation, "<root><pdu oid=\"1.3.6.1.2.1.1.5\"/></root>"));
            List<String> walked = pdus(host, operation, "<root><pdu oid=\"" + SYS_OR_ID + "\" walk=\"true\"/></root>");
            assertTrue(walked.size() > 2, walked.toString());
            assertTrue(walked.stream().allMatch(p -> p.startsWith(SYS_OR_ID + ".")), walked.toString());
            // The walk attribute on the pdu and the walk=true setting must return the same list of
            // rows.
            assertEquals(walked, pdus(agent("version=version2c community=public walk=true"), operation,
                    "<root><pdu oid=\"" + SYS_OR_ID + "\"/></root>"));
        }
        assertTrue(pdus(agent(V3 + " walk=true"), "GetNext", "<root><pdu oid=\"" + SYS_OR_ID + "\"/></root>").size() > 2);

        Host version1 = agent("version=version1 community=public walk=true");
        assertTrue(pdus(version1, "GetNext", "<root><pdu oid=\"" + SYS_OR_ID + "\"/></root>").size() > 2);
        version1.run("GetBulk", "<root><pdu oid=\"" + SYS_OR_ID + "\"/></root>");
        // The same version1 host that walks with GetNext fails GetBulk with status -1.
        assertEquals(-1, version1.status(), "SNMPv1 has no GETBULK");
    }

    @Test
    void sendsVersion2cAndVersion3InformsAndAVersion1TrapToSnmptrapd() throws Exception {
        // Sends to snmptrapd's port; host.set then changes the settings of this same host between
        // sends.
        Host host = new Host("snmp.SNMPAdapter", "port=" + trapPort, "timeout=2", "version=version2c", "community=public");
        String inform = "<root><pdu oid=\"1.3.6.1.4.1.99.1.0\">hello</pdu></root>";
        assertNotNull(host.run("Send Trap", inform));
        host.set(V3.split(" "));
        assertNotNull(host.run("Send Trap", inform));
        host.set("version=version1");
        host.run("Send Trap", "<root><pdu oid=\"linkDown\">eth0</pdu></root>");
        assertEquals(1, host.status());

        // Waits for "eth0" because the version1 trap is sent last.
        String log = await("snmptrapd", "eth0");
        // Splitting with limit -1 keeps trailing empty strings, so the length minus one counts
        // every occurrence of the trap OID line followed by the "hello" binding: one each from the
        // version2c and version3 sends.
        assertEquals(2, log.split("iso.3.6.1.6.3.1.1.4.1.0 = OID: iso.3.6.1.4.1.99.1.0\tiso.3.6.1.4.1.99.1.0 = STRING: \"hello\"", -1).length - 1, log);
        // The version1 trap is sent with the OID name linkDown, and snmptrapd logs it as a Link
        // Down trap.
        assertTrue(log.contains("Link Down Trap"), log);
    }

    @Test
    void anUnreachableAgentIsAnErrorAndLeavesNoSessionOpen() throws Exception {
        // Nothing listens on the fresh port; timeout 1 with retries 0 keeps each failing call
        // short.
        Host host = new Host("snmp.SNMPAdapter", "port=" + freePort(), "timeout=1", "retries=0", "version=version2c", "community=public");
        for (String operation : List.of("Get", "GetNext", "GetBulk")) {
            assertNull(host.run(operation, "<root><pdu oid=\"1.3.6.1.2.1.1.5.0\"/></root>"), operation);
            assertEquals(-1, host.status(), operation);
        }
        List<String> listeners = List.of();
        // Polls up to 20 times, 100 ms apart, until no thread named with the prefix
        // "DefaultUDPTransportMapping" is left, then asserts that none remains.
        for (int i = 0; i < 20 && !(listeners = Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .filter(n -> n.startsWith("DefaultUDPTransportMapping")).collect(Collectors.toList())).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(), listeners);
    }
}
