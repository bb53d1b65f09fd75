/*
 * Checks that the Null operation returns no document and the Empty operation returns a zero-byte
 * application/octet-stream document, both with status 1 for the same input.
 */
package de.lanritro.integration.adapter.sink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lanritro.integration.adapter.Host;
import de.lanritro.integration.util.x4documents.X4Document;

import org.junit.jupiter.api.Test;

class SinkTest {
    @Test
    void nullDiscardsAndEmptyGivesZeroBytes() throws Exception {
        Host host = new Host("sink.Sink");
        assertNull(host.run("Null", "<a/>"));
        assertEquals(1, host.status());
        X4Document empty = host.run("Empty", "<a/>");
        assertEquals(1, host.status());
        assertEquals(0, empty.getAsByteArray().length);
        assertEquals("application/octet-stream", empty.getMimeType());
    }
}
