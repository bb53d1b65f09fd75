/*
 * Base for operations that read through a cursor. Subclasses build the cursor in createCursor, and
 * handle then turns each document it yields into an output element via MongoTools.processDbCursor,
 * returning the document count. modifyCursor applies optional child elements of the operation to
 * the cursor, and this has to happen before iteration starts, which is why handle builds and
 * modifies the cursor before processing it.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public abstract class CursorBasedHandler implements Handler {

	@Override
	public boolean requiresCollection() {
		return true;
	}

	@Override
	public long handle(DBCollection collection, Element operation, String tag, List<Element> results,
			WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
		DBCursor cursor = createCursor(collection, operation, writeConcern, readPreference, datetime);
		return MongoTools.processDbCursor(tag, results, cursor, datetime);
	}

	protected abstract DBCursor createCursor(DBCollection collection, Element operation,
			WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime);

	/**
	 * Each option is applied only when its element is present and parses to a non-null object.
	 * hint is read with the sort parser, so it takes the same format as sort.
	 */
	protected DBCursor modifyCursor(Element container, DBCursor cursor, ReadPreference readPreference, SimpleDateFormat datetime) {
		// handles: ReadPreference
		cursor = cursor.setReadPreference(readPreference);
		
		// handles: Sort
		DBObject sort = XmlParser.objectFromSortElement(container.element("sort"), datetime);
		if(sort != null)
			cursor = cursor.sort(sort);
		
		// handles: Hint
		DBObject hint = XmlParser.objectFromSortElement(container.element("hint"), datetime);
		if(hint != null)
			cursor = cursor.hint(hint);

		// handles: min
		DBObject min = XmlParser.objectFromGenericElement(container.element("min"), datetime);
		if(min != null)
			cursor = cursor.min(min);
		
		// handles: max
		DBObject max = XmlParser.objectFromGenericElement(container.element("max"), datetime);
		if(max != null)
			cursor = cursor.max(max);

		// handles: $-arguments
		DBObject special = XmlParser.objectFromGenericElement(container.element("special"), datetime);
		if(special != null) {
			Map<String, Object> map = special.toMap();
			for(Map.Entry<String, Object> entry : map.entrySet()) {
				cursor = cursor.addSpecial(entry.getKey(), entry.getValue());
			}
		}
		// handles: skip, limit, batchSize
		Element c = container.element("cursor");
		if(c != null) {
			// skip, limit and batchSize come from attributes of a cursor child element, and a
			// non-numeric value throws NumberFormatException out of handle. For example, skip="20"
			// limit="10" yields documents 21 to 30 in sort order.
			Attribute aSkip = c.attribute("skip");
			if(aSkip != null) {
				int skip = Integer.parseInt(aSkip.getText());
				cursor = cursor.skip(skip);
			}
			Attribute aLimit = c.attribute("limit");
			if(aLimit != null) {
				int limit = Integer.parseInt(aLimit.getText());
				cursor = cursor.limit(limit);
			}
			Attribute aBatchSize = c.attribute("batchSize");
			if(aBatchSize != null) {
				int batchSize = Integer.parseInt(aBatchSize.getText());
				cursor = cursor.batchSize(batchSize);
			} 
		}
		return cursor;
	}
}
