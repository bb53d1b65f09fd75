/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util.dom4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public final class DOM4jUtils {
    private DOM4jUtils() {
    }

    public static Document createDocumentWithRootElement(String name) {
        Document document = DocumentHelper.createDocument();
        document.addElement(name);
        return document;
    }

    /** The child elements, in document order. */
    public static List<Element> elements(Element parent) {
        return parent.elements();
    }

    public static List<Element> elements(Element parent, String name) {
        return parent.elements(name);
    }

    /** The elements reached from parent through child elements named by path, in order. */
    public static List<Element> elementsPath(Element parent, String... path) {
        List<Element> level = List.of(parent);
        for (String name : path) {
            List<Element> next = new ArrayList<>();
            for (Element e : level) {
                next.addAll(e.elements(name));
            }
            level = next;
        }
        return level;
    }

    /** The first child element, or null. */
    public static Element firstChildElement(Element parent) {
        List<Element> children = parent.elements();
        return children.isEmpty() ? null : children.get(0);
    }

    public static Document parseText(String text) throws DocumentException {
        return DocumentHelper.parseText(text);
    }

    public static Document readDocument(InputStream in) throws DocumentException {
        return new SAXReader().read(in);
    }

    public static void writeDocument(OutputStream out, Document document) throws IOException {
        XMLWriter writer = new XMLWriter(out);
        writer.write(document);
        writer.flush();
    }
}
