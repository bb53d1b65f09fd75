/*
 * Converts dom4j XML into MongoDB driver values. Object elements become BasicDBObject entries
 * keyed by each child's name attribute, Array elements become BasicDBList, and Value elements
 * become typed scalars chosen by their type attribute. Decoding recurses through
 * decodeGenericEntry, which dispatches on the lower-cased element name. Sort and projection
 * containers use the same walk but first map their own keywords to 1, -1 or 0. Every method is
 * static and takes the caller's SimpleDateFormat for datetime values.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlParser {

    private static Logger LOGGER = LoggerFactory.getLogger(XmlParser.class);

    /**
     * Shared boxed 1, -1 and 0 for ascending/include, descending and exclude.
     */
    private static Integer POS_ONE = Integer.valueOf(1);
    private static Integer NEG_ONE = Integer.valueOf(-1);
    private static Integer ZERO = Integer.valueOf(0);

    /**
     * Returns null for a null container. Otherwise it decodes each child in document order, so the
     * list keeps child order and holds null for any unsupported child.
     */
    public static List<Object> arrayFromGenericElement(Element container, SimpleDateFormat datetime) {
        if(container == null) {
            return null;
        } else {
            BasicDBList list = new BasicDBList();
            for(Element child : DOM4jUtils.elements(container)) {
                Object value = decodeGenericEntry(child, datetime);
                list.add(value);
            }
            return list;
        }
    }

    /**
     * Children without a name attribute are logged and skipped. A later child with the same name
     * replaces the earlier value, because put overwrites it.
     */
    public static DBObject objectFromGenericElement(Element container, SimpleDateFormat datetime) {
        if(container == null) {
            return null;
        } else {
            BasicDBObject object = new BasicDBObject();
            for(Element child : DOM4jUtils.elements(container)) {
                String key = child.attributeValue("name");
                if(key == null) {
                    LOGGER.warn("Entry under an Object does not have a name. The entry will be ignored");
                    continue;
                }
                Object value = decodeGenericEntry(child, datetime);
                object.put(key, value);
            }
            return object;
        }
    }

    /**
     * Same walk as objectFromGenericElement, except that Ascending and Descending children become
     * 1 and -1; for example, <Descending name="ts"/> yields {ts: -1}.
     */
    public static DBObject objectFromSortElement(Element container, SimpleDateFormat datetime) {
        if(container == null) {
            return null;
        } else {
            BasicDBObject object = new BasicDBObject();
            for(Element child : DOM4jUtils.elements(container)) {
                String key = child.attributeValue("name");
                if(key == null) {
                    LOGGER.warn("Entry under a sort element does not have a name. The entry will be ignored");
                    continue;
                }
                Object value = decodeSortEntry(child, datetime);
                object.put(key, value);
            }
            return object;
        }
    }

    /**
     * Include and Exclude children map to 1 and 0. Any other child is decoded as a generic entry.
     */
    public static DBObject objectFromProjectionElement(Element container, SimpleDateFormat datetime) {
        if(container == null) {
            return null;
        } else {
            BasicDBObject object = new BasicDBObject();
            for(Element child : DOM4jUtils.elements(container)) {
                String key = child.attributeValue("name");
                if(key == null) {
                    LOGGER.warn("Entry under a projection element does not have a name. The entry will be ignored");
                    continue;
                }
                Object value = decodeProjectionEntry(child, datetime);
                object.put(key, value);
            }
            return object;
        }
    }

    /**
     * Decodes the first child called name as a generic object, or returns null when there is none.
     * UpdateHandler's query part depends on this null case.
     */
    public static DBObject documentForPart(Element container, String name, SimpleDateFormat datetime) {
        Element part = container.element(name);
        if(part != null) {
            return objectFromGenericElement(part, datetime);
        } else {
            return null;
        }
    }

    /**
     * Decodes every child called name, in order. When DOM4jUtils yields null, an empty list is
     * returned instead, so callers always get a list.
     */
    public static List<DBObject> documentsForPart(Element container, String name, SimpleDateFormat datetime) {
        List<Element> parts = DOM4jUtils.elements(container, name);
        if(parts != null) {
            List<DBObject> ret = new ArrayList<>(parts.size());
            for(Element part : parts) {
                ret.add(objectFromGenericElement(part, datetime));
            }
            return ret;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Element names are compared in lower case, so Object, OBJECT and object are treated alike.
     * Any other name is logged and decodes to null.
     */
    private static Object decodeGenericEntry(Element element, SimpleDateFormat datetime) {
        String name = element.getName().toLowerCase();
        switch(name) {
            case "object":
                return objectFromGenericElement(element, datetime);
            case "array":
                return arrayFromGenericElement(element, datetime);
            case "value":
                return valueFromGenericElement(element, datetime);
        }
        LOGGER.warn("Using NULL instead of unsupported structure element " + name);
        return null;
    }

    private static Object decodeSortEntry(Element element, SimpleDateFormat datetime) {
        String name = element.getName().toLowerCase();
        switch(name) {
            case "ascending":
                return POS_ONE;
            case "descending":
                return NEG_ONE;
        }
        return decodeGenericEntry(element, datetime);
    }

    private static Object decodeProjectionEntry(Element element, SimpleDateFormat datetime) {
        String name = element.getName().toLowerCase();
        switch(name) {
            case "include":
                return POS_ONE;
            case "exclude":
                return ZERO;
        }
        return decodeGenericEntry(element, datetime);
    }

    /**
     * A missing type attribute becomes the empty string and so takes the string case. Parse
     * failures in the numeric, ObjectId and datetime cases propagate as unchecked exceptions, and
     * datetime wraps its ParseException in RuntimeException.
     */
    private static Object valueFromGenericElement(Element element, SimpleDateFormat datetime) {
        String type = element.attributeValue("type");
        if(type != null) {
            type = type.toLowerCase();
        } else {
            type = "";
        }
        String value = element.getText();
        switch(type) {
            case "null":
                return null;
            case "objectid":
                return new ObjectId(value);
            case "boolean":
                return Boolean.valueOf(value);
            case "long":
                return Long.valueOf(value);
            case "int":
                return Integer.valueOf(value);
            case "double":
                return Double.valueOf(value);
            // integer and decimal accept text of any size but narrow it: BigInteger.longValue
            // keeps only the low 64 bits, and BigDecimal.doubleValue rounds to the nearest double.
            case "integer":
                return new BigInteger(value).longValue();
            case "decimal":
                return new BigDecimal(value).doubleValue();
            // The presence of a dot picks the type: "3.50" becomes the double 3.5, and "42"
            // becomes the long 42.
            case "numeric":
                if(value.contains(".")) {
                    return new BigDecimal(value).doubleValue();
                } else {
                    return new BigInteger(value).longValue();
                }
            case "":
            case "string":
                return value;
            case "datetime":
                try {
                    return datetime.parse(value);
                } catch(ParseException e) {
                    throw new RuntimeException(e);
                }
            // Each letter found anywhere in the flags attribute adds its Pattern constant. Letters
            // are case-sensitive, so "u" is UNICODE_CASE and "U" is UNICODE_CHARACTER_CLASS. For
            // "im" the sum is CASE_INSENSITIVE + MULTILINE. Adding works like OR here because each
            // constant is a distinct bit and is added at most once. XmlSerializer writes the same
            // letters.
            case "regex":
                String flagString = element.attributeValue("flags");
                if(flagString == null) {
                    flagString = "";
                }
                int flags = 0;
                flags += checkFlag(flagString, "c", Pattern.CANON_EQ);
                flags += checkFlag(flagString, "i", Pattern.CASE_INSENSITIVE);
                flags += checkFlag(flagString, "m", Pattern.MULTILINE);
                flags += checkFlag(flagString, "s", Pattern.DOTALL);
                flags += checkFlag(flagString, "u", Pattern.UNICODE_CASE);
                flags += checkFlag(flagString, "L", Pattern.LITERAL);
                flags += checkFlag(flagString, "N", Pattern.UNIX_LINES);
                flags += checkFlag(flagString, "U", Pattern.UNICODE_CHARACTER_CLASS);
                flags += checkFlag(flagString, "Z", Pattern.COMMENTS);
                return Pattern.compile(value, flags);
        }
        // An unknown type is logged, and its raw text is returned as a string.
        LOGGER.warn("Unrecognized value type " + type);
        return value;
    }

    /**
     * Returns the flag value when the letter occurs in flags, otherwise 0.
     */
    private static int checkFlag(String flags, String match, int value) {
        if(flags.contains(match)) {
            return value;
        } else {
            return 0;
        }
    }

}
