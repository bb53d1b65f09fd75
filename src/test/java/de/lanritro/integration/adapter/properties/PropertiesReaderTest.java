/*
 * Writes a temporary properties file and reads it through PropertiesReader, which keeps only keys
 * matching one of the semicolon-separated filterRegex patterns and stores them under the fileKey
 * prefix. "Read From Map" then returns those entries as elements named prefix, dot and key.
 */
package de.lanritro.integration.adapter.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.lanritro.integration.adapter.Host;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class PropertiesReaderTest {
    @Test
    void readsFilteredPropertiesIntoTheMap() throws Exception {
        // The content mixes LF and CRLF line endings, a comment, a line with no separator and
        // spaces around an equals sign.
        String file = Host.file(".properties", "# comment\ndb.host=localhost\r\ndb.port=5432\nother=x\nno value\napp.name=shop\ndb.user = admin\n").toString();
        Host host = new Host("properties.PropertiesReader", "file=" + file, "fileKey=prt", "filterRegex=db\\..*;app\\..*");
        assertNull(host.run("Read From File"));
        assertEquals(1, host.status());
        Element map = host.run("Read From Map").getAsDocument().getRootElement();
        assertEquals("localhost", map.elementText("prt.db.host"));
        assertEquals("5432", map.elementText("prt.db.port"));
        assertEquals("shop", map.elementText("prt.app.name"));
        // "other" matches neither "db\..*" nor "app\..*", so no element is made for it.
        assertNull(map.element("prt.other"));
    }

    @Test
    void aPathThatIsNoFileReadsNothing() throws Exception {
        // The temp directory exists but is no file, so nothing is read and the status is 0 rather
        // than 1.
        Host host = new Host("properties.PropertiesReader", "file=" + System.getProperty("java.io.tmpdir"), "fileKey=none");
        assertNull(host.run("Read From File"));
        assertEquals(0, host.status());
    }
}
