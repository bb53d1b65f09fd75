/*
 * Tests GetProperties, which reports the encoding, MIME type and size of its input document.
 */
package de.lanritro.integration.adapter.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lanritro.integration.adapter.Host;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class DocumentPropertiesTest {
    @Test
    void describesTheInput() throws Exception {
        Host host = new Host("utility.DocumentProperties");
        Element root = host.run("GetProperties", "<a>\u00e4</a>").getAsDocument().getRootElement();
        assertEquals("UTF-8", root.elementText("Encoding"));
        assertEquals("text/xml", root.elementText("MimeType"));
        // Size counts bytes: 3 for "<a>", 2 for ä in UTF-8 and 4 for "</a>" make 9.
        assertEquals("9", root.elementText("Size"));
        assertEquals(1, host.status());
    }
}
