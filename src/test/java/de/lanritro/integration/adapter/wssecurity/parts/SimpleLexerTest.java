/*
 * Checks that SimpleParser, reading tokens from SimpleLexer, turns semicolon-separated groups of
 * quoted, comma-separated strings into Part objects, and that malformed input makes parts() throw
 * TokenStreamException.
 */
package de.lanritro.integration.adapter.wssecurity.parts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import antlr.TokenStreamException;

import org.junit.jupiter.api.Test;

class SimpleLexerTest {
    @Test
    void partsAreReadWithEscapesAndWhitespace() throws Exception {
        // The input mixes leading spaces, a space before a comma, a newline and a
        // backslash-escaped quote, and its last group has only two strings: element name and
        // encryption method.
        SimpleParser parser = new SimpleParser(new SimpleLexer(new StringReader(
                " \"Body\" ,\"http://schemas.xmlsoap.org/soap/envelope/\",\"Content\";\n\"a\\\"b\",\"urn:x\",\"Element\";\"note\",\"Content\"")));
        parser.parts();
        Part[] parts = parser.getParts();
        assertEquals(3, parts.length);
        assertArrayEquals(new String[] {"Body", "http://schemas.xmlsoap.org/soap/envelope/", "Content"},
                new String[] {parts[0].getElementName(), parts[0].getNamespace(), parts[0].getEncryptionmethod()});
        // The escape is resolved: the stored name holds a bare quote character, not the backslash.
        assertEquals("a\"b", parts[1].getElementName());
        assertArrayEquals(new String[] {"note", "Content"}, new String[] {parts[2].getElementName(), parts[2].getEncryptionmethod()});
    }

    @Test
    void otherCharactersAndOpenQuotesAreRefused() {
        // Both an unquoted word and a quote that is never closed are refused outright rather than
        // yielding an empty or partial part list.
        assertThrows(TokenStreamException.class, () -> new SimpleParser(new SimpleLexer(new StringReader("Body"))).parts());
        assertThrows(TokenStreamException.class, () -> new SimpleParser(new SimpleLexer(new StringReader("\"Body"))).parts());
    }
}
