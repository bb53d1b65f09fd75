/*
 * Tests ConvertXml, which splits an XML input around the elements named Stream in the namespace
 * x4feature:reststream. Each such Stream becomes a Stream child of a Content element with its
 * attributes and children kept, and the text before and after it becomes Base64 text nodes in
 * Content. The test decodes those text nodes to check the split points.
 */
package de.lanritro.integration.adapter.reststreamsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lanritro.integration.adapter.Host;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.junit.jupiter.api.Test;

class RestStreamSupportAdapterTest {
    /**
     * The MIME decoder accepts Base64 broken into lines as well as unbroken Base64.
     */
    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @Test
    void copiesTheStreamWithoutPrefixAndEncodesTheRest() throws Exception {
        Host host = new Host("reststreamsupport.RestStreamSupportAdapter");
        Element content = host.run("ConvertXml", "<r xmlns:s=\"x4feature:reststream\"><a>1</a>"
                + "<s:Stream id=\"1\"><b>x</b></s:Stream><s:Other/></r>").getAsDocument().getRootElement().element("Content");
        assertEquals(1, host.status());
        // The copy is found by the plain name "Stream", so it no longer carries the s prefix of
        // the input.
        Element stream = content.element("Stream");
        assertEquals("1", stream.attributeValue("id"));
        assertEquals("x", stream.elementText("b"));
        // The text nodes come in document order: first the part before the stream, then the part
        // after it.
        List<String> encoded = content.content().stream().filter(n -> n instanceof Text).map(Node::getText)
                .collect(Collectors.toList());
        assertEquals("<r xmlns:s=\"x4feature:reststream\"><a>1</a>", decode(encoded.get(0)));
        // s:Other shares the namespace but is no Stream, so it stays inside the encoded remainder.
        assertEquals("<s:Other/></r>", decode(encoded.get(1)));
    }

    @Test
    void badInputGivesErrorAndNoInputNothing() throws Exception {
        Host host = new Host("reststreamsupport.RestStreamSupportAdapter");
        // No input gives no document and status 0, while unparsable input such as "<a><b></a>"
        // gives status -1.
        assertNull(host.run("ConvertXml"));
        assertEquals(0, host.status());
        host.run("ConvertXml", "<a><b></a>");
        assertEquals(-1, host.status());
    }
}
