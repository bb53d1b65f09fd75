/*
 * Tests SzfReader's Read, which turns line-based text into XML under a Data element. A line
 * "X-START" opens an element X that the matching "X-END" closes, "NAME value" makes a leaf element
 * whose text is the rest of the line with surrounding quotes removed, and a bare word makes an
 * empty element. KTBA_TE with a number takes the following lines as one text block.
 */
package de.lanritro.integration.adapter.szfreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.Host;

import org.junit.jupiter.api.Test;

class SzfReaderTest {
    @Test
    void readsBlocksQuotedValuesAndTextBlocks() throws Exception {
        Host host = new Host("szfreader.SzfReader");
        // The 10 after KTBA_TE matches the five plus five letters of the next two lines, and the
        // block keeps their line breaks.
        String xml = host.run("Read", "HEAD-START\nNAME \"Mueller\"\nCOUNT 1 2\nCAR-START\nKTBA_TE 10\nabcde\nfghij\n"
                + "CAR-END\nEMPTY\nHEAD-END\n").getAsString();
        assertTrue(xml.endsWith("<Data><HEAD><NAME>Mueller</NAME><COUNT>1 2</COUNT>"
                + "<CAR><KTBA_TE>abcde\nfghij\n</KTBA_TE></CAR><EMPTY/></HEAD></Data>"), xml);
        assertEquals(1, host.status());
    }

    @Test
    void flagsErrors() throws Exception {
        Host host = new Host("szfreader.SzfReader");
        // B-END does not close A; the output still ends with A closed, but the status is -1.
        assertTrue(host.run("Read", "A-START\nX 1\nB-END\n").getAsString().endsWith("<Data><A><X>1</X></A></Data>"));
        assertEquals(-1, host.status());
        // A quote that is opened but never closed also gives status -1.
        host.run("Read", "X \"open\n");
        assertEquals(-1, host.status());
        // KTBA_TE 50 asks for more text than the five letters that follow, so the document holds
        // the exception text instead of XML.
        assertTrue(host.run("Read", "KTBA_TE 50\nshort\n").getAsString().startsWith("java.lang.IllegalArgumentException"));
        assertEquals(-1, host.status());
    }
}
