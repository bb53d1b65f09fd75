/*
 * Echoes part of the request into the output by wrapping copies of the operation element's child
 * elements in a new element named by the tag. It needs no collection and returns 0, so it adds
 * nothing to the adapter's total count.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;

import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CopyHandler implements Handler {

	@Override
	public boolean requiresCollection() {
		return false;
	}

	@Override
	public long handle(DBCollection collection, Element operation, String tag, List<Element> results, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
		Element container = DocumentHelper.createElement(tag);
		results.add(container);
		for(Element child : DOM4jUtils.elements(operation)) {
			container.add(child.createCopy());
		}
		return 0L;
	}

}
