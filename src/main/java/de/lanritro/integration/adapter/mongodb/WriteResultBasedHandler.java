/*
 * Base for handlers whose operation produces a driver WriteResult. handle has the subclass perform
 * the write through createWriteResult, then passes the result, tag and results list to
 * MongoTools.processWriteResult and returns that long. requiresCollection reports true, so each
 * such handler is given a collection.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;

import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.Element;

public abstract class WriteResultBasedHandler implements Handler {

    @Override
    public boolean requiresCollection() {
        return true;
    }

    @Override
    public long handle(DBCollection collection, Element operation, String tag, List<Element> results, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime) {
        WriteResult wr = createWriteResult(collection, operation, writeConcern, readPreference, datetime);
        return MongoTools.processWriteResult(tag, results, wr, datetime);
    }

    /**
     * Performs the write for the given operation element and returns the driver's result
     * unprocessed.
     */
    protected abstract WriteResult createWriteResult(DBCollection collection, Element operation, WriteConcern writeConcern, ReadPreference readPreference, SimpleDateFormat datetime);

}
