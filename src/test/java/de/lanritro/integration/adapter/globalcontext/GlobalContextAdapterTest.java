package de.lanritro.integration.adapter.globalcontext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lanritro.integration.adapter.Host;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GlobalContextAdapterTest {
    private static List<String> keys(Host host, String operation) throws Exception {
        return host.run(operation).getAsDocument().getRootElement().elements("Key").stream()
                .map(e -> e.getText()).sorted().collect(Collectors.toList());
    }

    @Test
    void storesListsAndRemovesDocuments() throws Exception {
        Host host = new Host("globalcontext.GlobalContextAdapter", "filter=gc\\.a.*");
        for (String key : List.of("gc.a1", "gc.a2", "gc.b")) {
            host.run("key=" + key);
            assertEquals(key, host.run("Put", key).getAsString());
        }
        host.run("key=gc.a1");
        assertEquals("gc.a1", host.run("Get").getAsString());
        assertEquals("gc.a1", host.run("Put Get", "new").getAsString());
        assertEquals("new", host.run("Get").getAsString());
        assertEquals(List.of("gc.a1", "gc.a2"), keys(host, "ListAllMatchingKeys"));
        assertEquals(List.of("gc.b"), keys(host, "ListAllNotMatchingKeys").stream()
                .filter(k -> k.startsWith("gc.")).collect(Collectors.toList()));
        assertEquals("new", host.run("Remove").getAsString());
        assertNull(host.run("Remove"));
        assertEquals(0, host.status());
        host.run("filter=gc\\..*|other");
        host.run("filter=gc\\.a.*");
        assertEquals(List.of("gc.a2"), keys(host, "KeepAllMatching"));
        assertEquals(List.of(), keys(host, "RemoveAllMatching"));
        assertEquals(0, host.status());
        assertEquals(List.of(), keys(host, "List"));
    }
}
