/*
 * Turns an input XML document into a list of JMS messages, one per message element, without
 * sending any. The type of each entry picks the factory: map bodies go to MapMessageFactory as an
 * element, and Base64 bodies are decoded to bytes. Other bodies stay text, and the byte or text
 * overload of getMessage then chooses the text, bytes or stream factory. Any failure throws, and
 * no partial list is returned.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.jms.fw.BytesMessageFactory;
import de.lanritro.integration.adapter.jms.fw.Context;
import de.lanritro.integration.adapter.jms.fw.MapMessageFactory;
import de.lanritro.integration.adapter.jms.fw.StreamMessageFactory;
import de.lanritro.integration.adapter.jms.fw.TextMessageFactory;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.NamingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class InputFormatInterpreter {
    private InputFormatInterpreter() {}

    public static Collection<Message> interpretInputXML(Context jctx, Map<String,Object> params, X4Document x4doc) 
            throws DocumentException, UnknownMessageTypeException, IOException, JMSException, NamingException {

        Collection<Message> coll = new ArrayList<>();
        
        Document doc = x4doc.getAsDocument();
        
        Enumeration<Element> en = InputFormat.enumeration(doc);
        while (en.hasMoreElements()) {
            Element nd = en.nextElement();
            InputDocProcessor idp = new InputDocProcessor(nd);
            // A blank type attribute is treated as "text" here, as well as a missing one.
            String type = (idp.getType() != null && idp.getType().trim().length() > 0) 
                    ? idp.getType() : "text";
            Map<String,String> headers = idp.getHeaders();

            // "map" is matched case-sensitively, unlike the other types, so "MAP" falls through
            // and ends in UnknownMessageTypeException.
            if (type.equals("map")) {
                Element body = nd.element("body");
                coll.add(MapMessageFactory.createMessage(jctx, headers, body));
            } else {
                if (idp.isBinContent()) {
                    byte[] bin = null;
                    try {
                        bin = idp.decodeBinContent();
                    } catch( IllegalArgumentException e ) {
                        // Malformed Base64 is reported as a document error, like other faults in
                        // the input XML.
                        throw new DocumentException(e);
                    }
                    coll.add(getMessage(jctx, type, headers, bin));
                } else {
                    String txt = idp.getTextContent(); 
                    coll.add(getMessage(jctx, type, headers, txt));
                }
            }
        }
        return coll;
    }

    private static Message getMessage(Context jctx, String type, Map<String,String> headers, byte[] content)
            throws UnknownMessageTypeException, JMSException, NamingException {
        if (type.equalsIgnoreCase("text"))
            return TextMessageFactory.createMessage(jctx, headers, new String(content));
        if (type.equalsIgnoreCase("bytes"))
            return BytesMessageFactory.createMessage(jctx, headers, content);
        if (type.equalsIgnoreCase("stream"))
            return StreamMessageFactory.createMessage(jctx, headers, content);
        throw new UnknownMessageTypeException(type);
    }

    private static Message getMessage(Context jctx, String type, Map<String,String> headers, String content)
            throws UnknownMessageTypeException, IOException, JMSException, NamingException {
        if (type.equalsIgnoreCase("text"))
            return TextMessageFactory.createMessage(jctx, headers, content);
        if (type.equalsIgnoreCase("bytes"))
            return BytesMessageFactory.createMessage(jctx, headers, new ByteArrayInputStream(content.getBytes()));
        if (type.equalsIgnoreCase("stream"))
            return StreamMessageFactory.createMessage(jctx, headers, new ByteArrayInputStream(content.getBytes()));
        throw new UnknownMessageTypeException(type);
    }

}
