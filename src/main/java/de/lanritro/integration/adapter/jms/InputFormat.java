/*
 * Gives the send path its two inputs from the XML message format: whether headers come from the
 * document, and an enumeration over its message elements.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

import java.util.Enumeration;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class InputFormat 
{
    public static boolean getHeadersFromXMLFlag(Map<String, Object> params)
    {
        // Boolean.parseBoolean neither trims nor accepts null as true, so only "true" in any case
        // enables this, and " true" does not.
        String flag = (String) params.get("headers_from_XML");
        return Boolean.parseBoolean(flag);
    }

    public static Enumeration<Element> enumeration(Document doc)
    {
        return new InputDocEnumeration(doc);
    }

} //class
