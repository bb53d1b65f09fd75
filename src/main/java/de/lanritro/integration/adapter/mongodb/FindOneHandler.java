/*
 * Fetches a single document using the query, projection and sort child elements plus the
 * configured read preference, and serializes it under the tag. No cursor options apply here, and
 * the returned count is always 1 because processDbObject returns 1 for every call.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;

import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.Element;

public class FindOneHandler implements Handler {

	@Override
	public boolean requiresCollection() {
		return true;
	}

	@Override
	public long handle(DBCollection collection, Element operation, String tag, List<Element> results,
			WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
		DBObject query = XmlParser.objectFromGenericElement(operation.element("query"), datetime);
		DBObject projection = XmlParser.objectFromProjectionElement(operation.element("projection"), datetime);
		DBObject sort = XmlParser.objectFromSortElement(operation.element("sort"), datetime);
		DBObject result = collection.findOne(query, projection, sort, readPreference);
		return MongoTools.processDbObject(tag, results, result, datetime);
	}

}
