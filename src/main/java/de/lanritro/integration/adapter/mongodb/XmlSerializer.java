/*
 * Writes MongoDB driver values as dom4j XML in the shape XmlParser reads. Lists become Array
 * children, DBObjects become named children built from toMap, and every other value becomes text
 * plus a type attribute on the element itself. serializeInto recurses, and elementNameFor names
 * each child before it is filled.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.dom4j.Element;

public class XmlSerializer {

    /**
     * The caller supplies the container. For a scalar, the attributes and text are added to that
     * container directly, so a scalar passed at top level lands on the container itself.
     */
    public static void serializeInto(Element container, Object source, SimpleDateFormat datetime) {
        if(source instanceof List) {
            List<?> list = (List<?>) source;
            for(Object value : list) {
                String name = elementNameFor(value);
                Element child = container.addElement(name);
                serializeInto(child, value, datetime);
            }
        } else if(source instanceof DBObject) {
            DBObject obj = (DBObject) source;
            Map<String, Object> map = obj.toMap();
            for(Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                String name = elementNameFor(value);
                Element child = container.addElement(name);
                child.addAttribute("name", key);
                serializeInto(child, value, datetime);
            }
        } else {
            // The instanceof checks run in sequence, and each match overwrites type. A value of no
            // listed class keeps an empty type and its toString text, which XmlParser reads back
            // as a string. Null gets type null and empty text.
            String type = "";
            String stringValue;
            if(source == null) {
                stringValue = "";
                type = "null";
            } else {
                stringValue = source.toString();
            }
            if(source instanceof ObjectId) {
                type = "ObjectId";
            }
            if(source instanceof UUID) {
                type = "UUID";
            }
            if(source instanceof String) {
                type = "String";
            }
            if(source instanceof Boolean) {
                type = "Boolean";
            }
            if(source instanceof Long) {
                type = "Long";
            }
            if(source instanceof Integer) {
                type = "Int";
            }
            if(source instanceof Double) {
                type = "Double";
            }
            // Dates are written with the shared format so that the same SimpleDateFormat can parse
            // them back.
            if(source instanceof Date) {
                type = "DateTime";
                stringValue = datetime.format((Date) source);
            }
            // Flags become the letters XmlParser decodes; for example, CASE_INSENSITIVE|MULTILINE
            // gives "im". The pattern source is written as text through toString.
            if(source instanceof Pattern) {
                Pattern regex = (Pattern) source;
                type = "RegEx";
                int flags = regex.flags();
                StringBuilder sb = new StringBuilder(10);
                sb.append(checkFlag(flags, Pattern.CANON_EQ, "c"));
                sb.append(checkFlag(flags, Pattern.CASE_INSENSITIVE, "i"));
                sb.append(checkFlag(flags, Pattern.MULTILINE, "m"));
                sb.append(checkFlag(flags, Pattern.DOTALL, "s"));
                sb.append(checkFlag(flags, Pattern.UNICODE_CASE, "u"));
                sb.append(checkFlag(flags, Pattern.LITERAL, "L"));
                sb.append(checkFlag(flags, Pattern.UNIX_LINES, "N"));
                sb.append(checkFlag(flags, Pattern.UNICODE_CHARACTER_CLASS, "U"));
                sb.append(checkFlag(flags, Pattern.COMMENTS, "Z"));
                container.addAttribute("flags", sb.toString());
            }
            container.addAttribute("type", type);
            container.addText(stringValue);
        }
    }

    private static String elementNameFor(Object o) {
        if(o instanceof List) {
            return "Array";
        } else if(o instanceof DBObject) {
            return "Object";
        } else {
            return "Value";
        }
    }

    /**
     * True only when every bit of check is set in flags.
     */
    private static String checkFlag(int flags, int check, String out) {
        if((flags & check) == check) {
            return out;
        } else {
            return "";
        }
    }

}
