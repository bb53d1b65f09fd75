package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class XrouteSMSTest {
    @Test
    void sendWritesTheMessageToThePort() throws Exception {
        Path port = Host.file(".port", "");
        Host host = new Host("XrouteSMS", "action=send", "port=" + port, "baud=9600", "to=+49123", "text=Hello");
        assertNull(host.run("execute"));
        assertEquals(1, host.status());
        assertEquals("AT\rAT+CMGF=1\rAT+CMGS=\"+49123\"\rHello\u001a", Files.readString(port));
    }

    @Test
    void missingSettingsClosedPortAndOtherActionsFail() throws Exception {
        String port = "port=" + Host.file(".port", "");
        for (String[] settings : new String[][] {{"baud=9600", "to=1"}, {port, "to=1"}, {"port=/no/such/dir/port", "baud=9600", "to=1"}}) {
            Host host = new Host("XrouteSMS", "action=send");
            host.set(settings);
            host.run("execute");
            assertEquals(-1, host.status(), String.join(" ", settings));
        }
        Host host = new Host("XrouteSMS", "action=receive");
        assertEquals("Unsupported operation.", host.run("execute").getAsString());
        assertEquals(-1, host.status());
    }
}
