/*
 * Walks every message element that is a child of any messages element in the document, in document
 * order. This gives InputFormatInterpreter the entries one by one as an Enumeration.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

import java.util.Enumeration;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class InputDocEnumeration 
    implements Enumeration<Element> {
    
    private Iterator<Node> it = null;
    
    public InputDocEnumeration(Document doc)
    {
    	// The path matches elements only, so the cast in nextElement always holds. A document
    	// without such elements gives an empty enumeration.
    	it = doc.selectNodes("//messages/message").iterator();
    }
    
    public boolean hasMoreElements() {
        return it.hasNext();
    }

    public Element nextElement() {
        return (Element) it.next();
    }


}
