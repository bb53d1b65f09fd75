/*
 * Exposes GlobalContext, a store of documents by key that outlives a single process, as adapter
 * operations, so one process can leave an X4Document under a key and another can read, replace or
 * remove it later. Each operation reads its key or regular-expression filter from the shared
 * Configuration bean, calls GlobalContext and reports through the Status handed to init. init must
 * therefore run before any operation. The list-style operations answer with a GlobalContext
 * element holding one Key element per key.
 */
package de.lanritro.integration.adapter.globalcontext;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.urlhandlers.globalcontext.GlobalContext;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
	    displayName = "Global Context Manipulation",
	    category = "X4 Tools",
	    description =
	    	"Stores, similar to context variables, any document within a process temporarily" +
	    	" into a global hash table in order to provide this context also for other processes." +
	    	" The documents stored in the global context will be saved under a key," +
	    	" and are available at the runtime of the X4 Server." +
	    	" The function adapter is able to create entries in the hash table," +
	    	" and to overwrite and delete selected keys." +
	    	" In addition it can list all or only selected keys from the hash table.",
	    configurationBeanClass = GlobalContextAdapter.Configuration.class,
	    version="1.0.0"
	)
public class GlobalContextAdapter implements Adapter{

	/**
	 * getConfigurationBean hands out this same object, so values set on it through the setters are
	 * the ones the operations read.
	 */
	private final Configuration conf = new Configuration();
	
	private Status status;

	/**
	 * Nothing is held here that needs releasing; entries stay in GlobalContext after cleanup.
	 */
	public void cleanup() throws AdapterException {
		
	}

	@Override
	public Object getConfigurationBean() {
		return conf;
	}

	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	/**
	 * Shared by Get, Put, Put Get and Remove. It sets status 1 when obj is non-null and 0
	 * otherwise, then returns obj cast to X4Document.
	 */
	private X4Document result(Object obj) {
		setStatus(obj != null);
		return (X4Document) obj;
	}
	
	@AdapterOperation(name = "Get")
	public X4Document doGet( X4Document input) {
		return result(GlobalContext.get(conf.getKey()));
	}
	
	@AdapterOperation(name = "Put")
	public X4Document doPut( X4Document input) {
		// The input itself is passed on, so status is 0 only when the input is null.
		GlobalContext.put(conf.getKey(), input);
		return result(input);
	}
	
	@AdapterOperation(name = "Put Get")
	public X4Document doPutGet( X4Document input) {
		// Unlike Put, the answer is whatever GlobalContext.put returns rather than the input.
		return result(GlobalContext.put(conf.getKey(), input));
	}
	
	@AdapterOperation(name = "Remove")
	public X4Document doRemove( X4Document input) {
		return result(GlobalContext.remove(conf.getKey()));
	}
	
	@AdapterOperation(name = "Remove All Matching")
	public X4Document doRemoveAllMatching( X4Document input) {
		// After pruning, the answer is the full list of remaining keys, so status 0 means no
		// non-null keys remain.
		GlobalContext.removeAllMatching(conf.getFilter());
		return doList(input);
	}

	@AdapterOperation(name = "Keep All Matching")
	public X4Document doKeepAllMatching( X4Document input) {
		GlobalContext.keepAllMatching(conf.getFilter());
		return doList(input);
	}
	@AdapterOperation(name = "List")
	public X4Document doList( X4Document input) {
		// Null keys are skipped and do not count towards filled. For example, keys "a" and "b"
		// give <GlobalContext><Key>a</Key><Key>b</Key></GlobalContext> with status 1, and an empty
		// store gives an empty root with status 0.
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("GlobalContext");
		boolean filled = false;
		for ( String key : GlobalContext.listKeys() ) {
			if ( key != null ) {
				root.addElement("Key").addText( key );
				filled = true;
			}
		}
		setStatus(filled); 
		return X4DocumentFactory.createX4Document(doc);
	}
	
	/**
	 * Relies on init having stored status first.
	 */
	private void setStatus(boolean ok) {
		if ( ok ) {
			status.setStatus(1);
		} else {
			status.setStatus(0);
		}
	}
	
	@AdapterOperation(name = "List All Matching Keys")
	public X4Document doListAllMatchingKeys( X4Document input) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("GlobalContext");
		boolean filled = false;
		// Uses the same layout as List, limited to the keys GlobalContext reports as matching the
		// configured filter.
		for ( String key : GlobalContext.listAllMatchingKeys(conf.getFilter()) ) {
			if ( key != null ) {
				root.addElement("Key").addText( key );
				filled = true;
			}
		}
		setStatus(filled); 
		return X4DocumentFactory.createX4Document(doc);
	}
	
	@AdapterOperation(name = "List All Not Matching Keys")
	public X4Document doListAllNotMatchingKeys( X4Document input) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("GlobalContext");
		boolean filled = false;
		// Lists the keys GlobalContext reports as not matching the same filter that List All
		// Matching Keys uses.
		for ( String key : GlobalContext.listAllNotMatchingKeys(conf.getFilter()) ) {
			if ( key != null ) {
				root.addElement("Key").addText( key );
				filled = true;
			}
		}
		setStatus(filled); 
		return X4DocumentFactory.createX4Document(doc);
	}

	
	/**
	 * Holds the two optional settings. Each operation reads at most one of them: key for Get, Put,
	 * Put Get and Remove, filter for the matching operations, and List reads neither.
	 */
	public static class Configuration {
	
		@AdapterParameterIdOverride("Key")
		@AdapterParameter(
    			dataType = AdapterParameterDataType.STRING, 
    			displayName = "key", 
    			description = "Key under which the entry is stored in the global context",
    			optional = true
    	)
		private String key;

		@AdapterParameterIdOverride("Filter")
		@AdapterParameter(
    			dataType = AdapterParameterDataType.STRING, 
    			displayName = "filter", 
    			description = "Regular expression (Regex) to filter keys in the global context," +
    					" according to java.util.Pattern",
    			optional = true
    	)
		private String filter;

		public void setKey(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return key;
		}
		
		public void setFilter(String filter) {
			this.filter = filter;
		}
		
		public String getFilter() {
			return filter;
		}
		
	}
	
}
