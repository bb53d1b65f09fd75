/*
 * Runs a find with the operation's query and projection child elements and then applies the shared
 * cursor options from modifyCursor. query and projection are protected so subclasses can change
 * where the filter and the field selection come from without repeating the cursor setup.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;

import java.text.SimpleDateFormat;

import org.dom4j.Element;

public class FindHandler extends CursorBasedHandler {

	@Override
	protected DBCursor createCursor(DBCollection collection, Element operation, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
		DBObject query = query(operation, datetime);
		DBObject projection = projection(operation, datetime);
		DBCursor cursor = collection.find(query, projection);
		return modifyCursor(operation, cursor, readPreference, datetime);
	}

	protected DBObject projection(Element operation, SimpleDateFormat datetime) {
		return XmlParser.objectFromProjectionElement(operation.element("projection"), datetime);
	}

	protected DBObject query(Element operation, SimpleDateFormat datetime) {
		return XmlParser.objectFromGenericElement(operation.element("query"), datetime);
	}

}
