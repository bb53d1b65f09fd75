/*
 * Exercises the X4Management adapter through Host against the in-memory process table, seeded with
 * orders (two running instances) and billing (none). Operations are run by name, their results are
 * read as plain strings or XML documents, and the status is checked after a failing call. Both
 * tests use the same static process table, so an instance stopped in one test stays stopped for
 * the other.
 */
package de.lanritro.integration.adapter.x4management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lanritro.integration.adapter.Host;

import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class X4ManagementTest {
    static {
        // Set in a static block so the property is in place before the process table reads it when
        // first built.
        System.setProperty("x4.processes", "orders=2,billing=0");
    }

    /**
     * Flattens each Process element to its inService attribute (empty when absent) followed by its
     * text, e.g. "falseorders" for an out-of-service orders row.
     */
    private static List<String> processes(Host host, String operation) throws Exception {
        return host.run(operation).getAsDocument().getRootElement().elements("Process").stream()
                .map(p -> p.attributeValue("inService", "") + p.getText()).collect(Collectors.toList());
    }

    @Test
    void switchesServiceAndStopsInstances() throws Exception {
        Host host = new Host("x4management.X4Management");
        assertEquals("ok", host.run("Set All Out Of Service").getAsString());
        // Rows come back in seed order, orders before billing, each with the service flag just
        // set.
        assertEquals(List.of("falseorders", "falsebilling"), processes(host, "ListProcessTable"));
        host.run("Set All In Service");
        assertEquals(List.of("trueorders", "truebilling"), processes(host, "ListProcessTable"));
        assertEquals("ok", host.run("Reset Cache").getAsString());
        // Only orders has instances, so exactly its two are listed, in seed order.
        List<String> running = processes(host, "ListRunningInstances");
        assertEquals(2, running.size());
        // The first listed entry is passed unchanged as the instance to stop.
        assertEquals("ok", host.run("ShutdownProcess", running.get(0)).getAsString());
        assertEquals(running.subList(1, 2), processes(host, "ListRunningInstances"));
        Element orders = host.run("ListProcessTable").getAsDocument().getRootElement().element("Process");
        // Orders is the first Process element; its running count falls from 2 to 1.
        assertEquals("1", orders.attributeValue("running"));
    }

    @Test
    void malformedUuidIsAnError() throws Exception {
        Host host = new Host("x4management.X4Management");
        // A parameter that does not parse as a UUID yields no document and leaves status -1.
        assertNull(host.run("ShutdownProcess", "no-uuid"));
        assertEquals(-1, host.status());
        // Checked for emptiness rather than a count, because the other test may already have
        // stopped one of the two instances.
        assertFalse(processes(host, "ListRunningInstances").isEmpty());
    }
}
