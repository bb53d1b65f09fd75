/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.sax.serializationfw;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** Writes an object as XML (java.beans.XMLEncoder) into a SAX content handler. */
public final class SerializatorFacade {
    private SerializatorFacade() {
    }

    public static void serialize(Object object, ContentHandler handler) throws SAXException {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        try (XMLEncoder encoder = new XMLEncoder(xml)) {
            encoder.writeObject(object);
        }
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new ByteArrayInputStream(xml.toByteArray())));
        } catch (ParserConfigurationException | IOException e) {
            throw new SAXException(e);
        }
    }
}
