/*
 * Tests URLReader's Read, which returns the content found at the url setting; a missing file gives
 * a document holding the exception text and status -1.
 */
package de.lanritro.integration.adapter.urlReader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Host;

import org.junit.jupiter.api.Test;

class URLReaderTest {
    @Test
    void readsTheDocumentAtTheUrl() throws Exception {
        // Host.file returns a path to a file with the given content, and toUri turns it into a
        // file: URL.
        Host host = new Host("urlReader.URLReader", "url=" + Host.file(".txt", "from a file").toUri());
        assertEquals("from a file", host.run("Read").getAsString());
        assertEquals(1, host.status());
    }

    @Test
    void missingFileGivesTheErrorDocument() throws Exception {
        Host host = new Host("urlReader.URLReader", "url=file:///no/such/file");
        assertTrue(host.run("Read").getAsString().startsWith("java.io.FileNotFoundException"));
        assertEquals(-1, host.status());
    }
}
