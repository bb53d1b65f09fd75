/*
 * Contract for one operation type. requiresCollection tells the caller whether to resolve a
 * collection (otherwise null is passed), and handle appends output elements to results and returns
 * a count.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;

import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.Element;

public interface Handler {

	boolean requiresCollection();

	long handle(DBCollection collection, Element operation, String tag,
			List<Element> results, WriteConcern writeConcern,
			ReadPreference readPreference, SimpleDateFormat datetime);

}
