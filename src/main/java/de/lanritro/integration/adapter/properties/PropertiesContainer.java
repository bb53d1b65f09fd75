/*
 * Holds a process-wide key/value map in a static Hashtable and renders it as an XML document.
 * Every method is synchronized on the class, so getAsXML walks the keys without add or remove
 * calls through these methods interleaving with it.
 */
package de.lanritro.integration.adapter.properties;

import de.lanritro.integration.util.XML10Support;

import java.util.Hashtable;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class PropertiesContainer {

    private static Hashtable<Object, Object> properties = new Hashtable<Object, Object>();

    public synchronized static void addProperty(Object key, Object value) {
        properties.put(key, value);
    }

    public synchronized static void removeProperty(Object key) {
        properties.remove(key);
    }

    public synchronized static Object getProperty(Object key) {
        return properties.get(key);
    }

    public synchronized static String getPropertyAsString(Object key) {
        // Throws ClassCastException when the stored value is not a String. A missing key gives
        // null.
        return (String) properties.get(key);
    }

    public synchronized static Document getAsXML() {
        try {
            DocumentFactory factory = DocumentFactory.getInstance();
            Document doc = factory.createDocument();
            // Each entry becomes a child element named by its key, with the filtered value as
            // text. Hashtable key order is unspecified, so the order of the children may vary.
            Element root = factory.createElement("properties");
            Iterator<Object> it = properties.keySet().iterator();
            while(it.hasNext()) {
                try {
                    // Every key and value is cast to String. A non-String entry, or a key that is
                    // no element name such as "cfg.host " with its space, is printed and left out.
                    String key = (String) it.next();
                    String value = (String) properties.get(key);
                    Element elem = factory.createElement(key);
                    elem.setText(XML10Support.filterToValidXmlString(value));
                    root.add(elem);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            doc.add(root);
            return doc;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
