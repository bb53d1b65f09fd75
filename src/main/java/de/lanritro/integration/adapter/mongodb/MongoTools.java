/*
 * Helpers that turn driver results into output elements under a given tag and report how much each
 * result counts toward the total.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteResult;

import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class MongoTools {

	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * Returns a new formatter on each call, since SimpleDateFormat is not thread-safe; doExecute
	 * creates one per run and passes it down.
	 */
	public static SimpleDateFormat createDateTimeFormat() {
		return new SimpleDateFormat(DATETIME);
	}
	
	public static long processWriteResult(String tag, List<Element> results, WriteResult wr,
			SimpleDateFormat datetime) {
		// Counts the documents the write affected, as the driver reports them, while the element
		// holds the serialized last-error document.
		int affected = wr.getN();
		Element out = DocumentFactory.getInstance().createElement(tag);
		XmlSerializer.serializeInto(out, wr.getLastError(), datetime);
		results.add(out);
		return affected;
	}

	public static long processDbObject(String tag, List<Element> results, DBObject obj, SimpleDateFormat datetime) {
		Element out = DocumentFactory.getInstance().createElement(tag);
		XmlSerializer.serializeInto(out, obj, datetime);
		results.add(out);
		return 1;
	}
	
	
	/**
	 * Each document becomes its own element with the same tag, so three matches under statement1
	 * give three statement1 elements and a count of 3.
	 */
	public static long processDbCursor(String tag, List<Element> results, DBCursor cursor, SimpleDateFormat datetime) {
		int i = 0;
		for(DBObject obj : cursor) {
			processDbObject(tag, results, obj, datetime);
			++i;
		}
		return i;
	}
}
