/*
 * Reads one message entry of the input XML: its type, its headers and its body, as text or as
 * Base64-decoded bytes.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;
import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.dom4j.Element;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class InputDocProcessor {
    
    private Element nd = null;
        
    public InputDocProcessor(Element nd)
    {
    	this.nd = nd;
    }

    /**
     * Defaults to "text" only when the attribute is absent. An empty attribute comes back as "".
     */
    public String getType() {
        String type = nd.attributeValue("type");
        if (type == null)
            type = "text";
        return type;
    }
    
    /**
     * A header without a name or value element throws NullPointerException with that reason. A
     * repeated name keeps its last value.
     */
    public Map<String,String> getHeaders() {
        Map<String,String> ht = new HashMap<>();
        for( var header : DOM4jUtils.elementsPath(nd, "headers", "header") ) {
            var nameElement = Objects.requireNonNull(header.element("name"),"no name element found");
            var valueElement = Objects.requireNonNull(header.element("value"),"no value element found");
            String name = nameElement.getText();
            String value = valueElement.getText();
            ht.put(name, value);
        }
        return ht;
    }
    
    /**
     * Returns "" when there is no body element.
     */
    public String getTextContent() {
        String body = null;
        
        Element bnd = nd.element("body");
        if (bnd != null) {
            body = getContent(bnd);
        }
        return (body == null ? "" : body);
    }

    /**
     * True only when the body has a base64 attribute equal to "true" in any case. A missing body
     * or attribute gives false.
     */
    public boolean isBinContent() {
        return Optional.of(nd)
                       .map(e->e.element("body"))
                       .map(e->e.attributeValue("base64"))
                       .map(Boolean::valueOf)
                       .orElse(Boolean.FALSE);
    }
    
    public byte[] decodeBinContent() {
        String body = getTextContent();
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, but
        // throws IllegalArgumentException on bad padding.
        return Base64.getMimeDecoder().decode(body);
    }

    /**
     * A body holding markup returns only its first child element as XML, and later sibling
     * elements are dropped. Otherwise the text is returned.
     */
    private static String getContent(Element bodyNode) {
        Element firstChildElement = DOM4jUtils.firstChildElement(bodyNode);
        if (firstChildElement != null)
            return firstChildElement.asXML();
        return bodyNode.getText();
    }
    
}
