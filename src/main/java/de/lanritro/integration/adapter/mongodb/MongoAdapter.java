/*
 * Runs a batch of MongoDB operations described in an XML input document and returns their results
 * as one XML document. doExecute gets the DB for the configured connection name from Connections,
 * then walks the root's child elements in order. For each one it picks a Handler by element name
 * from a static table and collects the handler's output elements under a MongoDB root. Write
 * concern and read preference come from the Configuration bean through its string setters, and
 * init must run before doExecute because doExecute reports through the stored Status.
 */
package de.lanritro.integration.adapter.mongodb;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.annotations.ConnectorIcon;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
			displayName = "MongoDB Connector",
			category = "Databases",
			description = "MongoDB Connector",
			configurationBeanClass = MongoAdapter.Configuration.class,
			version = "1.0.0")
@ConnectorIcon
public class MongoAdapter implements Adapter {
	private static Logger LOGGER = LoggerFactory.getLogger(MongoAdapter.class);
	
	/**
	 * Keyed by operation element name. The handlers are shared by every adapter instance, so they
	 * must not keep per-call state.
	 */
	private static Map<String, Handler> HANDLER_MAP = new HashMap<>();
	
	private Configuration config = new Configuration();

	private Status status;
	
	static {
		HANDLER_MAP.put("copy", new CopyHandler());
		HANDLER_MAP.put("find", new FindHandler());
		HANDLER_MAP.put("findOne", new FindOneHandler());
		HANDLER_MAP.put("insert", new InsertHandler());
		HANDLER_MAP.put("remove", new RemoveHandler());
		HANDLER_MAP.put("save", new SaveHandler());
		HANDLER_MAP.put("update", new UpdateHandler());
	}
	
	/**
	 * Holds the adapter settings; the setters turn configured strings into driver objects and fall
	 * back to defaults with a warning.
	 */
	public static class Configuration {
		@AdapterParameterIdOverride("WriteConcern")
		@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName="writeConcern",
				description="WriteConcern", optional=false, defaultValue="SAFE")
		@AllowedPropertiesValue({
			@AllowedPropertyValue(displayName="ERRORS_IGNORED", value="ERRORS_IGNORED"),
			@AllowedPropertyValue(displayName="ACKNOWLEDGED", value="ACKNOWLEDGED"),
			@AllowedPropertyValue(displayName="UNACKNOWLEDGED", value="UNACKNOWLEDGED"),
			@AllowedPropertyValue(displayName="FSYNCED", value="FSYNCED"),
			@AllowedPropertyValue(displayName="JOURNALED", value="JOURNALED"),
			@AllowedPropertyValue(displayName="REPLICA_ACKNOWLEDGED", value="REPLICA_ACKNOWLEDGED"),
			@AllowedPropertyValue(displayName="NONE", value="NONE"),
			@AllowedPropertyValue(displayName="NORMAL", value="NORMAL"),
			@AllowedPropertyValue(displayName="SAFE", value="SAFE"),
			@AllowedPropertyValue(displayName="MAJORITY", value="MAJORITY"),
			@AllowedPropertyValue(displayName="FSYNC_SAFE", value="FSYNC_SAFE"),
			@AllowedPropertyValue(displayName="JOURNAL_SAFE", value="JOURNAL_SAFE"),
			@AllowedPropertyValue(displayName="REPLICAS_SAFE", value="REPLICAS_SAFE"),
		})
		WriteConcern writeConcern = WriteConcern.SAFE;
		
		@AdapterParameterIdOverride("ReadPreference")
		@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName="readPreference",
				description="ReadPreference", optional=false, defaultValue="PRIMARY_PREFERRED")
		@AllowedPropertiesValue({
			@AllowedPropertyValue(displayName="PRIMARY", value="PRIMARY"),
			@AllowedPropertyValue(displayName="PRIMARY_PREFERRED", value="PRIMARY_PREFERRED"),
			@AllowedPropertyValue(displayName="SECONDARY", value="SECONDARY"),
			@AllowedPropertyValue(displayName="SECONDARY_PREFERRED", value="SECONDARY_PREFERRED"),
			@AllowedPropertyValue(displayName="NEAREST", value="NEAREST"),
		})
		ReadPreference readPreference = ReadPreference.primaryPreferred();
		
		@AdapterParameterIdOverride("ConnectionName")
		@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName="connectionName",
				description="Name of the connection from x4db:/0/mongodb-connections.xml",
				optional=false, defaultValue="#default")
		String connectionName;
		
		public void setConnectionName(String name) {
			this.connectionName = name;
		}
		
		/**
		 * WriteConcern.valueOf looks the name up among the driver's named concerns; when it yields
		 * null, the concern falls back to SAFE with a warning.
		 */
		public void setWriteConcern(String concern) {
			WriteConcern wc = WriteConcern.valueOf(concern);
			if(wc != null)
				this.writeConcern = wc;
			else {
				this.writeConcern = WriteConcern.SAFE;
				LOGGER.warn("unsupported writeConcern: " + concern + " will use SAFE instead.");
			}
		}
		
		public void setReadPreference(String prefered) {
			if(prefered == null) {
				this.readPreference = ReadPreference.primaryPreferred();
				LOGGER.warn("ReadPreference is null, falling back to PRIMARY_PREFERRED");
				return;
			}
			// Matching ignores case, so "Secondary" and "SECONDARY" both select secondary(). Any
			// unlisted value falls back to primaryPreferred().
			switch(prefered.toLowerCase()) {
			case "primary":
				this.readPreference = ReadPreference.primary();
				return;
			case "primary_preferred":
				this.readPreference = ReadPreference.primaryPreferred();
				return;
			case "secondary":
				this.readPreference = ReadPreference.secondary();
				return;
			case "secondary_preferred":
				this.readPreference = ReadPreference.secondaryPreferred();
				return;
			case "nearest":
				this.readPreference = ReadPreference.nearest();
				return;
			default:
				LOGGER.warn("unsupported ReadPreference " + prefered + ", falling back to PRIMARY_PREFERRED");
				this.readPreference = ReadPreference.primaryPreferred();
				return;
			}
		}
		
	}
	
	@Override
	public Object getConfigurationBean() {
		return this.config;
	}

	/**
	 * Only stores the status; doExecute uses it, so this must be called first.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public void cleanup() throws AdapterException {
		// intentionally left blank
	}
	
	@AdapterOperation(name="Execute")
	public X4Document doExecute(X4Document input) throws DocumentException {
		// A null DB means the name is unknown or its connection failed while loading. The status
		// is then set to error and a plain-text message is returned instead of XML.
		DB db = Connections.getInstance().getConnection(this.config.connectionName);
		if(db == null) {
			this.status.setError();
			String message = "Was unable to get connection to MongoDB " + this.config.connectionName + 
					". Either the connection you seek has a different name/spelling or the creation of the connection failed.";
			LOGGER.error(message);
			return X4DocumentFactory.createX4Document(message, "UTF-8", "text/plain");
		}
		Element root = input.getAsDocument().getRootElement();
		long totalCount = 0;
		Document output = DocumentFactory.getInstance().createDocument();
		Element outputRoot = output.addElement("MongoDB");
		SimpleDateFormat datetime = MongoTools.createDateTimeFormat();
		// Numbers operations from 1 for the default tags, counting every child element including
		// unknown ones, so a third child without a resulttag gets statement3.
		int i = 1;
		for(Element operation : DOM4jUtils.elements(root)) {
			String opName = operation.getName();
			String collectionName = operation.attributeValue("collection");
			String defaultTag = "statement" + i;
			String attribValue = operation.attributeValue("resulttag", defaultTag);
			String tag;
			// An explicitly empty resulttag is treated like a missing one and also gets the
			// default tag.
			if("".equals(attribValue)) {
				tag = defaultTag;
			} else {
				tag = attribValue;
			}
			LOGGER.info("Starting with statement: " + tag);
			Handler handler = HANDLER_MAP.get(opName);
			if(handler != null) {
				DBCollection collection = null;
				// Handlers that need no collection, such as copy, receive null; the collection
				// attribute is used only for the others.
				if(handler.requiresCollection()) {
					collection = db.getCollection(collectionName);
				}
				// Each handler gets a fresh list, and its elements are appended to the output root
				// in the order produced, so the output follows the input order.
				List<Element> results = new ArrayList<>(200);
				long count = handler.handle(collection, operation, tag, results, this.config.writeConcern, this.config.readPreference, datetime);
				for(Element result : results)
					outputRoot.add(result);
				totalCount += count;
			} else {
				// Unknown operations are skipped with a warning; they produce no output but still
				// use up a statement number.
				LOGGER.warn("No such operation: " + opName);
			}
		
			++i;
		}
		
		// If the handlers' counts sum to zero, for example a request made only of copy operations
		// or a find that matched nothing, setTimeoutExceed is called on the status and the
		// document is still returned.
		if(totalCount == 0L) {
			this.status.setTimeoutExceed();
		}
		return X4DocumentFactory.createX4Document(output);
	}
	
}
