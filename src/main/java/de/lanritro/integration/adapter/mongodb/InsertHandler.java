/*
 * Inserts one document built from the operation element itself, not from a child element, using
 * the configured write concern, and returns the driver's WriteResult to its caller.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;

import java.text.SimpleDateFormat;

import org.dom4j.Element;

public class InsertHandler extends WriteResultBasedHandler {

	@Override
	protected WriteResult createWriteResult(DBCollection collection,
			Element operation, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
		DBObject input = XmlParser.objectFromGenericElement(operation, datetime);
		return collection.insert(input, writeConcern);
	}

}
