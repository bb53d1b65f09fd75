/*
 * Updates documents in a collection from an XML operation element. The query part and the update
 * element become BSON documents through XmlParser, and the driver's WriteResult goes back to the
 * base class for reporting.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;

import java.text.SimpleDateFormat;

import org.dom4j.Element;

public class UpdateHandler extends WriteResultBasedHandler {

    @Override
    protected WriteResult createWriteResult(DBCollection collection, Element operation, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
        DBObject query = XmlParser.documentForPart(operation, "query", datetime);
        Element eUpdate = operation.element("update");
        DBObject update = XmlParser.objectFromGenericElement(eUpdate, datetime);
        // Boolean.parseBoolean gives false for a missing attribute and for any text other than
        // "true" in any letter case.
        boolean upsert = Boolean.parseBoolean(eUpdate.attributeValue("upsert"));
        boolean multi = Boolean.parseBoolean(eUpdate.attributeValue("multi"));
        return collection.update(query, update, upsert, multi, writeConcern);
    }
    
}
