/*
 * Deletes the documents matching the operation's query child element, using the configured write
 * concern, and returns the driver's WriteResult to its caller.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;

import java.text.SimpleDateFormat;

import org.dom4j.Element;

public class RemoveHandler extends WriteResultBasedHandler {

	@Override
	protected WriteResult createWriteResult(DBCollection collection,
			Element operation, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
		DBObject input = XmlParser.objectFromGenericElement(operation.element("query"), datetime);
		return collection.remove(input, writeConcern);
	}

}
